// Stands in for: nothing real; JSON lookup shared by the stub servers.
package ru.rallerel.stubs

import kotlinx.serialization.json.*

/** The text at [path] (e.g. "accounts", "autopiter", "userId"), or null if any step is missing. */
internal fun JsonElement?.field(vararg path: String): String? =
    (path.fold(this) { element, key -> (element as? JsonObject)?.get(key) } as? JsonPrimitive)?.contentOrNull
