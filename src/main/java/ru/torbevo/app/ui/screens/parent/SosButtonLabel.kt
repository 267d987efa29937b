package ru.torbevo.app.ui.screens.parent

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import ru.torbevo.app.logic.ParentViewModel

@Composable internal fun SosButtonLabel(vm: ParentViewModel) {
    Text(
        if (vm.sosAcking) "Сообщаю…" else "Принял, я рядом",
        fontWeight = FontWeight.Bold,
    )
}
