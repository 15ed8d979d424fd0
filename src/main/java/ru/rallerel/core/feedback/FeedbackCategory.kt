/*
 * The transport sends the constant's name, such as Supplier, not its Russian title.
 */
package ru.rallerel.core.feedback

/** What a message is about; Supplier asks for a new supplier and carries its details. */
enum class FeedbackCategory(val title: String) {
    Question("Вопрос"),
    Bug("Ошибка"),
    Idea("Предложение"),
    Supplier("Новый поставщик"),
}
