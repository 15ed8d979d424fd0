/*
 * Keeps the cart as an immutable list that each change replaces whole: every mutator builds a new
 * list and passes it to update, which saves it as an object holding an items array, the same shape
 * the constructor parses back.
 */
package ru.rallerel.core.cart

import kotlinx.serialization.json.*
import ru.rallerel.core.offers.SupplierOffer

/**
 * The user's cart. It is read from the store once and written back after every change, so a
 * crash never loses more than the change under way.
 */
class Cart(private val store: CartStore) {
    /**
     * With nothing stored the cart starts empty; stored text without an items key makes getValue
     * throw while the cart is being constructed.
     */
    private var items: List<CartItem> = store.read()
        ?.let { stored -> Json.parseToJsonElement(stored).jsonObject.getValue("items").jsonArray }
        .orEmpty()
        .map { CartItem.parse(it.jsonObject) }

    /** Suppliers in the order their first item was added. */
    val groups: List<SupplierCartGroup>
        get() = items.groupBy { it.offer.supplierID }.map { (supplierID, group) -> SupplierCartGroup(supplierID, group) }

    fun contains(offer: SupplierOffer): Boolean = items.any { it.id == CartItem.idOf(offer) }

    /** Adding an offer that is already in the cart counts it up instead of listing it twice. */
    fun add(offer: SupplierOffer) {
        if (contains(offer)) increment(CartItem.idOf(offer)) else update(items + CartItem(offer, 1))
    }

    /**
     * An unknown id changes nothing but still rewrites the store.
     */
    fun increment(id: String) = update(items.map { if (it.id == id) it.copy(quantity = it.quantity + 1) else it })

    /** Never below one: taking an item out is the remove button's job. */
    fun decrement(id: String) = update(items.map { if (it.id == id) it.copy(quantity = maxOf(1, it.quantity - 1)) else it })

    fun remove(id: String) = update(items.filterNot { it.id == id })

    fun removeSupplier(supplierID: String) = update(items.filterNot { it.offer.supplierID == supplierID })

    /**
     * store.write runs before the assignment, so if it throws, the in-memory list still matches
     * what was last saved.
     */
    private fun update(changed: List<CartItem>) {
        val json: JsonObject = buildJsonObject { put("items", JsonArray(changed.map(CartItem::toJson))) }
        store.write(json.toString())
        items = changed
    }
}
