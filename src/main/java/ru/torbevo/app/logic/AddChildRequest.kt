/*
 * Builds a ChildWrite and passes it to the API's createChild call; only firstName is trimmed, and
 * birthDate may be null.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.Child
import ru.torbevo.app.data.model.ChildWrite

suspend fun addChildRequest(model: ParentViewModel, firstName: String, birthDate: String?, color: String): Child =
    model.repo.api.createChild(
        ChildWrite(firstName.trim(), birth_date = birthDate, avatar_color = color)
    )
