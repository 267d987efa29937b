/*
 * Maps approve to the status "approved" or "rejected" and sends it as a StatusUpdate for
 * completion id.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.StatusUpdate
import ru.torbevo.app.data.model.TaskCompletion

suspend fun reviewCompletionRequest(model: ParentViewModel, id: Int, approve: Boolean): TaskCompletion =
    model.repo.api.reviewCompletion(id, StatusUpdate(if (approve) "approved" else "rejected"))
