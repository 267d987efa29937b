package ru.torbevo.app.ui.screens.parent

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import ru.torbevo.app.logic.ParentViewModel

internal class StopLiveEffectResult(
    private val scope: LifecycleResumePauseEffectScope,
    private val vm: ParentViewModel,
) : LifecyclePauseOrDisposeEffectResult {

    /**
     * Called on lifecycle pause or when the effect leaves composition, so live stops either way.
     */
    override fun runPauseOrOnDisposeEffect() {
        vm.stopLive()
    }
}
