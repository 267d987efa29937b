/*
 * Wraps title, kind and cost in a RewardWrite for createReward; only title is trimmed.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.Reward
import ru.torbevo.app.data.model.RewardWrite

suspend fun createRewardRequest(model: ParentViewModel, title: String, kind: String, cost: Int): Reward =
    model.repo.api.createReward(
        RewardWrite(title.trim(), kind = kind, cost = cost)
    )
