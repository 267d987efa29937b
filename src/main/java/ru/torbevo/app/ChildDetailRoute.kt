/*
 * Resolves a child from the "childId" route argument against the parent overview and opens that
 * child's detail screen. Until the overview has loaded, or if no child matches, it shows a default
 * name and color.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.torbevo.app.logic.ParentViewModel
import ru.torbevo.app.logic.UiState
import ru.torbevo.app.ui.screens.parent.ChildDetailScreen

/** Экран ребёнка. */
class ChildDetailRoute(
    private val parentVm: ParentViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing argument becomes an empty string, which toIntOrNull turns into 0 on the next
        // line.
        val cidStr = entry.arguments?.getString("childId").orEmpty()
        // For example, "12" gives 12, while "" or "abc" gives 0.
        val cid = cidStr.toIntOrNull() ?: 0
        // Collecting as state recomposes this route when the overview changes, so the real name
        // and color replace the defaults once data arrives.
        val ovState by parentVm.overview.collectAsState()
        // This is null while the state is not UiState.Data or when no child has the parsed id.
        val child = (ovState as? UiState.Data)?.value?.children?.find { it.id == cid }
        ChildDetailScreen(
            childId = cid,
            childName = child?.name ?: "Ребёнок",
            childColor = child?.color ?: "#5B8DEF",
            vm = parentVm,
            onBack = { nav.popBackStack() },
        )
    }
}
