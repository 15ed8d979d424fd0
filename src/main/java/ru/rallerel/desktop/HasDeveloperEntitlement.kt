/*
 * Reports true only when the developer license returns a non-null valid entitlement.
 */
package ru.rallerel.desktop

import ru.rallerel.windows.WindowsApplication

internal suspend fun hasDeveloperEntitlement(
    app: WindowsApplication,
): Boolean = app.developerLicense.validEntitlement() != null
