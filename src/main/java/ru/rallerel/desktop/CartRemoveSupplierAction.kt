/*
 * Removes every cart entry of the captured group's supplier through cart.removeSupplier, then
 * calls onCartChanged.
 */
package ru.rallerel.desktop

import ru.rallerel.core.cart.SupplierCartGroup
import ru.rallerel.windows.WindowsApplication

internal class CartRemoveSupplierAction(
    private val app: WindowsApplication,
    private val group: SupplierCartGroup,
    private val onCartChanged: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        app.cart.removeSupplier(group.supplierID)
        onCartChanged()
    }
}
