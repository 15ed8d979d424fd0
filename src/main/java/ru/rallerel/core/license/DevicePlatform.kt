/*
 * With one constant, every binding here names WINDOWS.
 */
package ru.rallerel.core.license

/** Platforms the licence server tells apart; a licence is bound to one. */
enum class DevicePlatform {
    WINDOWS,
}
