package ru.torbevo.app.ui.screens.chat

class ChatItemsKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {

    /**
     * Index must lie within items; the caller's key function decides key uniqueness.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
