/*
 * Fetches ParentLive from the model's repository API; any thrown exception reaches the caller.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ParentLive

internal suspend fun parentLiveCall(model: ParentViewModel): ParentLive = model.repo.api.parentLive()
