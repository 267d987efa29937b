/*
 * Drives parent login, parent registration followed by an automatic login, and child login by
 * family code and PIN, all through Compose-observable busy and error state. Each action launches a
 * coroutine in viewModelScope, clears error, sets busy, calls the API through apiCall and branches
 * on ApiResult. Success stores tokens in TokenStore and invokes onDone; failure puts a message in
 * error. Factory builds the view model from a repository and a token store.
 */
package ru.torbevo.app.logic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.torbevo.app.data.api.TokenStore
import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.model.KidLoginRequest
import ru.torbevo.app.data.model.LoginRequest
import ru.torbevo.app.data.model.RegisterRequest
import ru.torbevo.app.data.repo.TorbevoRepository
import ru.torbevo.app.data.repo.apiCall

/**
 * Экран входа. Одна VM покрывает родительский вход, регистрацию
 * (с автологином) и вход ребёнка по коду семьи + PIN.
 */
class AuthViewModel(
    private val repo: TorbevoRepository,
    private val tokens: TokenStore,
) : ViewModel() {

    /**
     * Compose state, so writes from the coroutines recompose observers; busy stays true from the
     * start of a call until its result is handled.
     */
    var busy by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)

    fun login(username: String, password: String, onDone: () -> Unit) {
        viewModelScope.launch {
            busy = true; error = null
            // The username is trimmed but the password is sent as typed, so spaces in a password
            // count.
            when (val r = apiCall { repo.api.login(LoginRequest(username.trim(), password)) }) {
                is ApiResult.Ok -> { tokens.saveParentTokens(r.data.access, r.data.refresh); onDone() }
                is ApiResult.Err -> error = r.message
            }
            busy = false
        }
    }

    fun register(
        username: String, password: String, firstName: String, lastName: String,
        email: String, onDone: () -> Unit,
    ) {
        viewModelScope.launch {
            busy = true; error = null
            // When registration succeeds but the follow-up login fails, no tokens are saved and
            // error holds a fixed account-created message instead of the server's.
            when (val r = apiCall {
                repo.api.register(
                    RegisterRequest(username.trim(), password, firstName.trim(), lastName.trim(), email.trim())
                )
            }) {
                is ApiResult.Ok -> {
                    // После регистрации сразу логинимся.
                    when (val loginResult = apiCall { repo.api.login(LoginRequest(username.trim(), password)) }) {
                        is ApiResult.Ok -> { tokens.saveParentTokens(loginResult.data.access, loginResult.data.refresh); onDone() }
                        is ApiResult.Err -> error = "Аккаунт создан, войдите вручную"
                    }
                }
                is ApiResult.Err -> error = r.message
            }
            busy = false
        }
    }

    /**
     * Saves a single kid token through saveKidToken, not the parent token pair.
     */
    fun kidLogin(familyCode: String, pin: String, onDone: () -> Unit) {
        viewModelScope.launch {
            busy = true; error = null
            when (val r = apiCall {
                // The family code is trimmed and uppercased, so "ab12 " is sent as "AB12"; the PIN
                // is only trimmed.
                repo.api.kidLogin(KidLoginRequest(familyCode.trim().uppercase(), pin.trim()))
            }) {
                is ApiResult.Ok -> { tokens.saveKidToken(r.data.token); onDone() }
                is ApiResult.Err -> error = r.message
            }
            busy = false
        }
    }

    class Factory(private val repo: TorbevoRepository, private val tokens: TokenStore) :
        ViewModelProvider.Factory {
        /**
         * create returns an AuthViewModel whatever modelClass is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AuthViewModel(repo, tokens) as T
    }
}
