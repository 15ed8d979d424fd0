// Stands in for: nothing real; maps an offer onto a supplier's field names.
package ru.rallerel.stubs

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

/** The offer under a supplier's field names (wire name to file name), numbers kept as written. */
internal fun JsonObject.renamed(vararg names: Pair<String, String>) = JsonObject(names.associate { (wire, own) -> wire to (this[own] ?: JsonNull) })
