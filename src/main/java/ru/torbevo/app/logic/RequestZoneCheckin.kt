/*
 * Wraps the zone id in a KidZoneAction, passes it to repo.api.kidZoneAction, and returns the
 * resulting ApiMessage.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiMessage
import ru.torbevo.app.data.model.KidZoneAction

internal suspend fun KidViewModel.requestZoneCheckin(zoneId: Int): ApiMessage {
    return repo.api.kidZoneAction(KidZoneAction(zoneId))
}
