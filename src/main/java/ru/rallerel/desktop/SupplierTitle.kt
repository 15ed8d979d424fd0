package ru.rallerel.desktop

/** The supplier's name as users know it; an unknown id is shown as it is. */
internal fun supplierTitle(supplierID: String): String = when (supplierID) {
    "autoeuro" -> "AutoEuro"
    "autopiter" -> "Autopiter"
    "autoliga" -> "Autoliga"
    else -> supplierID
}
