/*
 * Forwards an SOS id to the API's sosAck call, returning SosInfo.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.SosInfo

suspend fun ackSosRequest(model: ParentViewModel, id: Int): SosInfo =
    model.repo.api.sosAck(id)
