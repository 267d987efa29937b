/*
 * Fetches the AppVersion from the API's appVersion call through the model's repository.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.AppVersion

suspend fun checkUpdateRequest(model: ParentViewModel): AppVersion = model.repo.api.appVersion()
