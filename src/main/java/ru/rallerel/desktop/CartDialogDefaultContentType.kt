/*
 * CartDialog passes this as the default content type for its list.
 */
package ru.rallerel.desktop

/**
 * Gives every item a null content type.
 */
internal object CartDialogDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
