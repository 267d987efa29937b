/*
 * Packs child id, kind and payload into a CommandWrite, then sends it through the repository API.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.CommandWrite
import ru.torbevo.app.data.model.RemoteCommand

internal suspend fun sendCommandCall(model: ParentViewModel, childId: Int, kind: String, payload: String): RemoteCommand =
    model.repo.api.sendCommand(CommandWrite(childId, kind, payload))
