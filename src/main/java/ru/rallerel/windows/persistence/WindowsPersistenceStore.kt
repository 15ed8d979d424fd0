/*
 * Persists supplier booleans and doubles and one cart string in a java.util.prefs node, flushing
 * after each write. The cart is split into chunks stored under slot A or B, and each slot has a
 * metadata entry holding the chunk count and a SHA-256 checksum. write fills the slot the active
 * pointer does not name and moves the pointer only after flushing that slot, so read, which
 * follows the pointer and checks both values, returns either the old or the new cart. Without a
 * pointer, read returns the legacy single key.
 */
package ru.rallerel.windows.persistence

import java.security.MessageDigest
import java.util.prefs.Preferences
import ru.rallerel.core.cart.CartStore
import ru.rallerel.core.preferences.SupplierPreferencesStore

class WindowsPersistenceStore(
    private val preferences: Preferences = Preferences.userRoot().node(NODE_PATH)
) : SupplierPreferencesStore, CartStore {

    /**
     * Any other stored text, or a missing key, yields null.
     */
    override fun readBoolean(key: String): Boolean? =
        when (preferences.get(key, null)) {
            "true" -> true
            "false" -> false
            else -> null
        }

    override fun writeBoolean(key: String, value: Boolean) {
        preferences.putBoolean(key, value)
        preferences.flush()
    }

    fun readDouble(key: String): Double? =
        preferences.get(key, null)?.toDoubleOrNull()

    fun writeDouble(key: String, value: Double) {
        preferences.putDouble(key, value)
        preferences.flush()
    }

    override fun read(): String? {
        val active = preferences.get(CART_ACTIVE_KEY, null) ?: return preferences.get("RalleRel.Cart.v1", null)
        check(active == "A" || active == "B") {
            "Некорректный указатель корзины. Данные не изменены."
        }
        val slot = CART_SLOT_PREFIX + active + "."
        val metadata = preferences.get("${slot}meta", null)
            ?: error("Не найдены метаданные корзины. Данные не изменены.")
        // Metadata reads as "count:hexdigest", and the count must be from 1 to 256.
        val count = metadata.substringBefore(':').toIntOrNull()
            ?.takeIf { it in 1..CART_MAX_CHUNKS }
            ?: error("Некорректное количество частей корзины. Данные не изменены.")
        val value = buildString {
            repeat(count) { index ->
                append(preferences.get(slot + index, null) ?: error("Часть корзины отсутствует. Данные не изменены."))
            }
        }
        // A missing colon yields an empty string, which never matches the 64-character digest.
        check(metadata.substringAfter(':', missingDelimiterValue = "") == cartChecksum(value)) {
            "Проверка целостности корзины не пройдена. Данные не изменены."
        }
        return value
    }

    // Writes into the inactive slot first, then switches the active pointer to it.
    override fun write(value: String) {
        val chunks = cartChunks(value)
        require(chunks.size <= CART_MAX_CHUNKS) {
            "Корзина слишком велика для хранилища. Данные не изменены."
        }
        val current = preferences.get(CART_ACTIVE_KEY, null)
        check(current == null || current == "A" || current == "B") {
            "Некорректный указатель корзины. Данные не изменены."
        }
        // A missing pointer picks slot A.
        val next = if (current == "A") "B" else "A"
        val slot = CART_SLOT_PREFIX + next + "."
        // Chunks beyond the new count, left from a longer earlier cart, stay stored, but read
        // ignores them.
        preferences.remove("${slot}meta")
        chunks.forEachIndexed { index, chunk -> preferences.put(slot + index, chunk) }
        preferences.put("${slot}meta", "${chunks.size}:${cartChecksum(value)}")
        preferences.flush()
        preferences.put(CART_ACTIVE_KEY, next)
        preferences.flush()
        // Longer carts leave the legacy key holding an older value.
        if (value.length <= CART_LEGACY_LIMIT) {
            preferences.put("RalleRel.Cart.v1", value)
            preferences.flush()
        }
    }

    private fun cartChunks(value: String): List<String> {
        // One empty chunk keeps the count at 1, inside the range read accepts.
        if (value.isEmpty()) return listOf("")
        val result = mutableListOf<String>()
        var start = 0
        while (start < value.length) {
            var end = minOf(start + CART_CHUNK_LENGTH, value.length)
            // A boundary inside a surrogate pair moves back one, giving a 3,999-character chunk;
            // 8,001 plain characters give chunks of 4,000, 4,000 and 1.
            if (end < value.length && value[end - 1].isHighSurrogate() && value[end].isLowSurrogate()) {
                end--
            }
            result += value.substring(start, end)
            start = end
        }
        return result
    }

    /**
     * Lowercase hex, two digits per byte after masking the signed byte to 0..255.
     */
    private fun cartChecksum(value: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }

    companion object {
        const val NODE_PATH = "/ru/rallerel/RalleRel"
        private const val CART_ACTIVE_KEY = "RalleRel.Cart.v2.active"
        private const val CART_SLOT_PREFIX = "RalleRel.Cart.v2."
        
        private const val CART_CHUNK_LENGTH = 4_000
        private const val CART_MAX_CHUNKS = 256
        
        
        private const val CART_LEGACY_LIMIT = 7_000
    }
}
