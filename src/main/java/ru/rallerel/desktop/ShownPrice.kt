package ru.rallerel.desktop

import java.util.Locale

/** The price the user quotes: the supplier's price with the markup, in rubles and kopecks. */
internal fun shownPrice(price: Double, markupPercent: Double): String =
    String.format(Locale.ROOT, "%.2f", price * (1 + markupPercent / 100))
