package ru.torbevo.app.logic

import ru.torbevo.app.data.model.KidGoalsResponse

/** kidGoals(). */
internal suspend fun loadGoalsCall(model: KidViewModel): KidGoalsResponse =
    model.repo.api.kidGoals()
