package ru.torbevo.app.ui.screens.auth

import androidx.compose.runtime.MutableState
import ru.torbevo.app.logic.AuthViewModel

class AuthScreensLambda8(
    private val model: AuthViewModel,
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val onClick: () -> Unit
) : Function0<Unit> {

    /**
     * Passes the model, all five states and the callback to lambdaEight by position, so reordering
     * constructor parameters reorders them there too.
     */
    override fun invoke() {
        lambdaEight(model, state, state1, state2, state3, state4, onClick)
    }
}
