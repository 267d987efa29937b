/*
 * Sends a child's new PIN, wrapped in a PinUpdate, through the repository API.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiMessage
import ru.torbevo.app.data.model.PinUpdate

internal suspend fun setPinCall(model: ParentViewModel, childId: Int, pin: String): ApiMessage =
    model.repo.api.setChildPin(childId, PinUpdate(pin))
