/*
 * Each constant keeps its key, default and label together. All values are Doubles: the scales
 * start at 1.0, meaning unscaled, and the markup starts at zero.
 */
package ru.rallerel.desktop

/** Keys of the window's settings in the persistence store, with the values used until one is saved and the field titles. */
internal enum class AppSettings(val key: String, val default: Double, val title: String) {
    MARKUP_PERCENT("RalleRel.MarkupPercent", 0.0, "Наценка, %"),
    TABLE_SCALE("RalleRel.TableScale", 1.0, "Масштаб таблицы"),
    TEXT_SCALE("RalleRel.TextScale", 1.0, "Масштаб текста"),
}
