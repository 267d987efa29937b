package ru.torbevo.app.logic

import ru.torbevo.app.data.model.AnswerWrite
import ru.torbevo.app.data.model.KidQuestionResponse

/** kidAnswerQuestion(AnswerWrite(answer)). */
internal suspend fun answerQuestionCall(model: KidViewModel, text: String): KidQuestionResponse =
    model.repo.api.kidAnswerQuestion(AnswerWrite(answer = text.trim()))
