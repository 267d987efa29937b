/*
 * Runs a suspending call and wraps its value in ApiResult.Ok, turning HTTP errors, I/O failures
 * and other exceptions into ApiResult.Err with a user-facing Russian message, while cancellation
 * is rethrown.
 */
@file:JvmName("TorbevoRepositoryKt")

package ru.torbevo.app.data.repo

import java.io.IOException
import kotlinx.coroutines.CancellationException

import retrofit2.HttpException

import ru.torbevo.app.data.model.ApiResult

suspend fun <T> apiCall(block: suspend () -> T): ApiResult<T> = try {
    ApiResult.Ok(block())
} catch (e: HttpException) {
    // Status codes map to fixed texts; for example, 503 falls in 500..599, while 418 gets the
    // generic text with its code.
    val msg = when (e.code()) {
        400 -> "Проверьте правильность заполнения"
        401 -> "Неверный логин, пароль или PIN"
        403 -> "Недостаточно прав"
        404 -> "Не найдено"
        409 -> "Действие уже выполнено"
        in 500..599 -> "Сервер временно недоступен"
        else -> "Ошибка ${e.code()}"
    }
    ApiResult.Err(msg)
} catch (e: IOException) {
    ApiResult.Err("Нет соединения с сервером")
} catch (e: CancellationException) {
    // A cancelled coroutine stays cancelled instead of going on with an error result.
    throw e
} catch (e: Exception) {
    ApiResult.Err("Что-то пошло не так")
}
