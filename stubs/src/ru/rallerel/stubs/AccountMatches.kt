// Stands in for: nothing real; the credential check every supplier stub makes.
package ru.rallerel.stubs

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** True when [request] has each of [keys] equal to the [supplier] account's; an empty account value never matches. */
internal fun JsonObject.accountMatches(supplier: String, request: JsonElement?, vararg keys: String) =
    keys.all { key -> field("accounts", supplier, key).let { !it.isNullOrEmpty() && it == request.field(key) } }
