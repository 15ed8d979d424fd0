// Stands in for: nothing real; query and form decoding shared by the stub servers.
package ru.rallerel.stubs

import java.net.URLDecoder

/** Decodes "a=1&b=2" (raw query or posted form), keeping order for the payment page. */
internal fun formFields(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
    .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) }
