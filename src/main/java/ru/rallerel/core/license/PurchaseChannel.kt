/*
 * With one constant, every purchase goes through the website.
 */
package ru.rallerel.core.license

/** Where a purchase was paid; the server confirms each channel against its own records. */
enum class PurchaseChannel {
    WEBSITE,
}
