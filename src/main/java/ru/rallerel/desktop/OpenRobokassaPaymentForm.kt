package ru.rallerel.desktop

import ru.rallerel.core.license.WebsiteCheckoutResponse
import java.awt.Desktop
import java.io.File

/**
 * Robokassa takes the payment only as a posted form, which a browser cannot be told to send by
 * an address alone: the form is written into a page that posts itself, and the page is opened
 * with the program the system opens web pages with.
 */
internal fun openRobokassaPaymentForm(checkout: WebsiteCheckoutResponse) {
    fun escaped(value: String) = value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
    val inputs = checkout.formFields.entries.joinToString("\n") { (name, value) ->
        """<input type="hidden" name="${escaped(name)}" value="${escaped(value)}">"""
    }
    val page = File.createTempFile("rallerel-payment-", ".html").apply { deleteOnExit() }
    page.writeText(
        """<!DOCTYPE html><html><head><meta charset="utf-8"><title>Оплата RalleRel</title></head>
<body onload="document.forms[0].submit()"><form method="post" action="${escaped(checkout.formAction)}">
$inputs
<noscript><button type="submit">Перейти к оплате</button></noscript></form></body></html>""",
    )
    Desktop.getDesktop().open(page)
}
