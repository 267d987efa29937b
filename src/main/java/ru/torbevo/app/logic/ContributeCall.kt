package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiMessage
import ru.torbevo.app.data.model.KidAction

/** kidContribute(KidAction(goal, amount)). */
internal suspend fun contributeCall(model: KidViewModel, goalId: Int, amount: Int): ApiMessage =
    model.repo.api.kidContribute(KidAction(goal = goalId, amount = amount))
