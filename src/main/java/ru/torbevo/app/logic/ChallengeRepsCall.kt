package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiMessage
import ru.torbevo.app.data.model.KidAction

/** kidChallengeReps(KidAction(challengeId, amount = reps)). */
internal suspend fun challengeRepsCall(model: KidViewModel, challengeId: Int, reps: Int): ApiMessage =
    model.repo.api.kidChallengeReps(KidAction(challenge = challengeId, amount = reps))
