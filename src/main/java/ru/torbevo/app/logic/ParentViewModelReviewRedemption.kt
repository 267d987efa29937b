/*
 * Sends a redemption review through the model's repository API, mapping approve to status
 * "approved", otherwise "rejected".
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.Redemption
import ru.torbevo.app.data.model.StatusUpdate

internal suspend fun reviewRedemptionCall(model: ParentViewModel, id: Int, approve: Boolean): Redemption =
    model.repo.api.reviewRedemption(id, StatusUpdate(if (approve) "approved" else "rejected"))
