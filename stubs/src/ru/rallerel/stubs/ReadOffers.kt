// Stands in for: nothing real; the offers file every supplier stub answers from.
package ru.rallerel.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import java.nio.file.Path
import kotlin.io.path.readText

/** Read on every request, so edits to the file show at once without a restart. */
internal fun readOffers(file: Path) = Json.parseToJsonElement(file.readText()).jsonObject
