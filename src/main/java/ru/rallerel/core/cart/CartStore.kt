/*
 * Lets Cart load and save one JSON text, wherever it is kept.
 */
package ru.rallerel.core.cart

/** Keeps the cart's JSON between runs; null when nothing was written yet. */
interface CartStore {
    fun read(): String?

    fun write(value: String)
}
