package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiMessage
import ru.torbevo.app.data.model.WishWrite

/** kidAddWish(WishWrite(title, note)). */
internal suspend fun addWishCall(model: KidViewModel, title: String, note: String): ApiMessage =
    model.repo.api.kidAddWish(
        WishWrite(
            title = title.trim(),
            note = note.trim(),
        ),
    )
