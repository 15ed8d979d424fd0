/*
 * Pairs an offer with its count in the cart and converts both to and from the flat JSON row that
 * Cart saves.
 */
package ru.rallerel.core.cart

import kotlinx.serialization.json.*
import ru.rallerel.core.offers.SupplierOffer
import ru.rallerel.core.offers.toSupplierOffer

/**
 * An offer as it was when added, so the freshness check can compare it with the supplier's
 * current answer. The id names supplier and offer, so one offer is never in the cart twice.
 */
data class CartItem(
    val offer: SupplierOffer,
    val quantity: Int,
) {
    val id: String get() = idOf(offer)

    fun toJson(): JsonObject = buildJsonObject {
        put("supplierID", offer.supplierID)
        put("offerID", offer.offerID)
        put("brand", offer.brand)
        put("article", offer.article)
        put("name", offer.name)
        put("price", offer.price)
        put("deliveryDays", offer.deliveryDays)
        // This is the supplier's stock; the cart count is saved separately as cartQuantity.
        put("quantity", offer.quantity)
        put("rejectPercent", offer.rejectPercent)
        put("cartQuantity", quantity)
    }

    companion object {
        /**
         * Supplier autoeuro and offer k1 give autoeuro:k1.
         */
        fun idOf(offer: SupplierOffer): String = "${offer.supplierID}:${offer.offerID}"

        /**
         * Reads back the key names toJson writes, so renaming a key on one side alone breaks
         * loading; a row without offerID or price fails at the !!.
         */
        fun parse(value: JsonObject) = CartItem(
            offer = value.toSupplierOffer(value.getValue("supplierID").jsonPrimitive.content, "offerID", "article", "deliveryDays", "quantity", "rejectPercent")!!,
            quantity = value.getValue("cartQuantity").jsonPrimitive.int,
        )
    }
}
