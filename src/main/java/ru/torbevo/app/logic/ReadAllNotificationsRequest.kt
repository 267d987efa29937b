/*
 * Calls the API's readAllNotifications and returns the ApiMessage it yields.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiMessage

suspend fun readAllNotificationsRequest(model: ParentViewModel): ApiMessage =
    model.repo.api.readAllNotifications()
