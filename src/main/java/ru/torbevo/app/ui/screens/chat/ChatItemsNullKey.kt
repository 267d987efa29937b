package ru.torbevo.app.ui.screens.chat

// Default lazy-list key: items get no explicit key.
object ChatItemsNullKey : Function1<Any?, Nothing?> {

    /**
     * The item is ignored, so every item, including null, gets a null key.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
