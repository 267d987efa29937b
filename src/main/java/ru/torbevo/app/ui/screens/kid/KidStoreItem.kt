package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.torbevo.app.data.model.KidStoreResponse
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.logic.UiState

/**
 * Index must be below rewards.size. The redeem lambda is remembered per vm and reward, so
 * recomposition reuses it.
 */
internal fun KidStoreItem(
    state: UiState.Data<KidStoreResponse>,
    vm: KidViewModel,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val reward = state.value.rewards[index]
    val balance = state.value.balance
    val onRedeem = remember(vm, reward) { { vm.redeem(reward.id) } }
    KidRewardCard(reward, balance, onRedeem)
}
