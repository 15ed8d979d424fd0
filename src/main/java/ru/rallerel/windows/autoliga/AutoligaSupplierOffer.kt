package ru.rallerel.windows.autoliga

import ru.rallerel.core.offers.SupplierOffer

/**
 * The portal's offer as a supplier offer. The portal writes prices as text such as "1 234,50";
 * an offer without a readable price cannot be ordered and gives null.
 */
internal fun AutoligaPortalOffer.toSupplierOffer(): SupplierOffer? = SupplierOffer(
    supplierID = "autoliga",
    offerID = portalId,
    brand = brand,
    article = article,
    name = name,
    price = price?.filterNot(Char::isWhitespace)?.replace(',', '.')?.toDoubleOrNull() ?: return null,
    deliveryDays = deliveryDays,
    quantity = quantity,
    rejectPercent = null,
)
