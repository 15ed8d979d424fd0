/*
 * Nullable reads let callers apply their own default to switches that were never saved.
 */
package ru.rallerel.core.preferences

/** Keeps on/off switches between runs; null when the key was never written. */
interface SupplierPreferencesStore {
    fun readBoolean(key: String): Boolean?

    fun writeBoolean(key: String, value: Boolean)
}
