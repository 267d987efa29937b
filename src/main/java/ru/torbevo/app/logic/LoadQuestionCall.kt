package ru.torbevo.app.logic

import ru.torbevo.app.data.model.KidQuestionResponse

/** kidQuestion(). */
internal suspend fun loadQuestionCall(model: KidViewModel): KidQuestionResponse =
    model.repo.api.kidQuestion()
