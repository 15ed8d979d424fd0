/*
 * Removes the cart item with the given id, then calls onCartChanged to report the change.
 */
package ru.rallerel.desktop

import ru.rallerel.windows.WindowsApplication

internal class CartRemoveAction(
    private val app: WindowsApplication,
    private val onCartChanged: () -> Unit,
) : (String) -> Unit {
    override fun invoke(id: String) {
        app.cart.remove(id)
        onCartChanged()
    }
}
