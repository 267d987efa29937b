/*
 * Returns the family notification list from the API's notifications call unchanged.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.FamilyNotification

suspend fun loadNotificationsRequest(model: ParentViewModel): List<FamilyNotification> =
    model.repo.api.notifications()
