package ru.torbevo.app.ui.screens.auth

import androidx.compose.runtime.MutableState
import ru.torbevo.app.logic.AuthViewModel

class AuthScreensLambda15(
    private val text: String,
    private val model: AuthViewModel,
    private val state: MutableState<*>,
    private val second: MutableState<*>,
    private val onClick: () -> Unit
) : Function0<Unit> {

    /**
     * Forwards every captured value to lambdaFifteen unchanged, in constructor order.
     */
    override fun invoke() {
        lambdaFifteen(text, model, state, second, onClick)
    }
}
