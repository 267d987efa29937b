/*
 * Renders a form for adding a child with a name, an optional birth date, a 4–6 digit PIN and a
 * profile colour, then creates the child through the ParentViewModel. Creation happens in two
 * steps. The button calls addChild, whose callback stores the new id in createdId. The change to
 * createdId restarts the LaunchedEffect, which sets the PIN and then calls onDone. If the PIN step
 * has to be retried, the button skips addChild and only calls setPin for the stored id, so the
 * same child is not added twice.
 */
package ru.torbevo.app.ui.screens.parent

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.torbevo.app.data.model.Taxonomy
import ru.torbevo.app.logic.ParentViewModel
import ru.torbevo.app.ui.components.PrimaryButton
import ru.torbevo.app.ui.theme.danger
import ru.torbevo.app.ui.theme.ink
import ru.torbevo.app.ui.theme.muted
import ru.torbevo.app.ui.theme.parseColor

@Composable
fun AddChildScreen(
    vm: ParentViewModel,
    onDone: () -> Unit,
    onBack: () -> Unit,
) {
    var name by remember { mutableStateOf("") }
    var birthDate by remember { mutableStateOf("") }
    // first() throws on an empty list, so Taxonomy.childColors needs at least one entry; the first
    // colour is preselected.
    var color by remember { mutableStateOf(Taxonomy.childColors.first()) }
    var pin by remember { mutableStateOf("") }
    // Stays null until addChild reports an id, and it is the key that starts the LaunchedEffect
    // below.
    var createdId by remember { mutableStateOf<Int?>(null) }

    // Once a child id is known, store the PIN (if entered) before leaving the screen.
    LaunchedEffect(createdId) {
        val id = createdId
        // pin is read when createdId changes, not when the effect was first set up; a shorter PIN
        // skips setPin and the screen closes at once.
        if (id != null && pin.length >= 4) {
            vm.setPin(id, pin) { onDone() }
        } else if (id != null) {
            onDone()
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
    ) {
        Row(
            Modifier.padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
            Text(
                "Новый ребёнок",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
        }

        Spacer(Modifier.height(12.dp))

        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Имя") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )

        Spacer(Modifier.height(12.dp))

        OutlinedTextField(
            value = birthDate,
            onValueChange = { birthDate = it.filter { c -> c.isDigit() || c == '-' }.take(10) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Дата рождения (ГГГГ-ММ-ДД)") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )

        Spacer(Modifier.height(12.dp))

        OutlinedTextField(
            value = pin,
            onValueChange = { pin = it.filter { c -> c.isDigit() }.take(6) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("PIN") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )

        Spacer(Modifier.height(20.dp))

        Text(
            "Цвет профиля",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(10.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // The selected swatch gets a 3dp ink border, and the others a zero-width transparent
            // one, so every swatch keeps the same size.
            Taxonomy.childColors.forEach { hex ->
                Box(
                    Modifier
                        .size(44.dp)
                        .background(parseColor(hex), CircleShape)
                        .border(
                            width = if (color == hex) 3.dp else 0.dp,
                            color = if (color == hex) ink else Color.Transparent,
                            shape = CircleShape,
                        )
                        .clickable { color = hex },
                )
            }
        }

        // Messages from the view model, for example after a failed add or PIN call, are shown in
        // the danger colour above the button.
        vm.actionMessage?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = danger, style = MaterialTheme.typography.bodyMedium)
        }

        Spacer(Modifier.height(28.dp))

        PrimaryButton(
            text = "Добавить ребёнка",
            enabled = name.isNotBlank() && pin.length >= 4,
            onClick = {
                // Once the child exists, a retry only sets the PIN again.
                val id = createdId
                if (id != null) vm.setPin(id, pin) { onDone() }
                else vm.addChild(name, birthDate.takeIf { it.length == 10 }, color) { createdId = it }
            },
        )

        Spacer(Modifier.height(16.dp))
        Text(
            "PIN нужен ребёнку для входа в его приложение. Родители видят PIN в настройках профиля на сайте.",
            style = MaterialTheme.typography.bodyMedium,
            color = muted,
        )
        Spacer(Modifier.height(40.dp))
    }
}
