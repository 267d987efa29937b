/*
 * Fetches the OverviewResponse that loadOverview wraps in apiCall and publishes.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.OverviewResponse

suspend fun loadOverviewRequest(model: ParentViewModel): OverviewResponse =
    model.repo.api.overview()
