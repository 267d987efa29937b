package ru.torbevo.app.ui.screens.chat

class ChatItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {

    /**
     * Index must lie within items; a null content type is passed through.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
