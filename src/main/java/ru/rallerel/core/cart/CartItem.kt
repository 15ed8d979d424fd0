package ru.rallerel.core.cart

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import ru.rallerel.core.offers.SupplierOffer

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
        put("quantity", offer.quantity)
        put("rejectPercent", offer.rejectPercent)
        put("cartQuantity", quantity)
    }

    companion object {
        fun idOf(offer: SupplierOffer): String = "${offer.supplierID}:${offer.offerID}"

        fun parse(value: JsonObject) = CartItem(
            offer = SupplierOffer(
                supplierID = value.getValue("supplierID").jsonPrimitive.content,
                offerID = value.getValue("offerID").jsonPrimitive.content,
                brand = value.getValue("brand").jsonPrimitive.content,
                article = value.getValue("article").jsonPrimitive.content,
                name = value.getValue("name").jsonPrimitive.content,
                price = value.getValue("price").jsonPrimitive.double,
                deliveryDays = value["deliveryDays"]?.jsonPrimitive?.intOrNull,
                quantity = value["quantity"]?.jsonPrimitive?.intOrNull,
                rejectPercent = value["rejectPercent"]?.jsonPrimitive?.doubleOrNull,
            ),
            quantity = value.getValue("cartQuantity").jsonPrimitive.int,
        )
    }
}
