package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.torbevo.app.data.model.KidDashboard
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.logic.UiState

/**
 * Index must be below tasks.size. The submit lambda is remembered per vm and task, so
 * recomposition reuses it.
 */
internal fun KidTaskItem(
    state: UiState.Data<KidDashboard>,
    vm: KidViewModel,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val task = state.value.tasks[index]
    val onSubmit = remember(vm, task) { { vm.submitTask(task.id) } }
    KidTaskCard(task, onSubmit)
}
