package ru.torbevo.app.ui.screens.kid

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import ru.torbevo.app.data.model.KidZonesResponse
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.ui.theme.amber
import ru.torbevo.app.ui.theme.evergreen
import ru.torbevo.app.ui.theme.muted

private class KidZonesItemContent(
    private val s: KidZonesResponse,
    private val context: Context,
    private val vm: KidViewModel,
    private val locLauncher: ManagedActivityResultLauncher<Array<String>,
        Map<String, Boolean>>,
) {

    /**
     * Renders one zone card; it takes the LazyItemScope so it can be called from a lazy list item.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit {
        // A non-null current_zone switches the whole card to the in-zone look: evergreen
        // background and light text.
        val inZone = s.current_zone != null
        val cardShape = RoundedCornerShape(20.dp)

        val cardContainerColor =
            if (inZone) evergreen else MaterialTheme.colorScheme.surfaceVariant

        // Light green label tint, used only on the evergreen in-zone background.
        val inZoneDescColor = Color(0xFFB9D4C8)

        // Color.Unspecified lets the text take the card's default content color when the child is
        // not in a zone.
        val cardTextColor: Color =
            if (inZone) Color.White else Color.Unspecified

        Card(
            shape = cardShape,
            colors = CardDefaults.cardColors(containerColor = cardContainerColor),
            content = {
                Column(
                    modifier = Modifier
                        .padding(18.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    content = {
                        val isZoneSet = s.current_zone != null
                        if (isZoneSet) {
                            Text("📍 Ты сейчас здесь", color = inZoneDescColor,
                                fontWeight = FontWeight.Bold)
                            // The null check just above is what makes reading kind and name of
                            // current_zone valid here.
                            Text(zoneEmoji(s.current_zone.kind) + " " + s.current_zone.name,
                                color = cardTextColor,
                                fontWeight = FontWeight.ExtraBold,
                                style = MaterialTheme.typography.headlineMedium)
                        } else {
                            // No zone yet: the texts invite the child to mark a zone or send the
                            // location with the button below.
                            Text("Пока не ясно, где ты", fontWeight = FontWeight.Bold)
                            Text("Отметь зону вручную или отправь место",
                                color = muted,
                                style = MaterialTheme.typography.bodyMedium)
                        }

                        Spacer(Modifier.height(12.dp))

                        val actionsRowVerticalAlignment: Alignment.Vertical = Alignment.Top
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = actionsRowVerticalAlignment,
                            content = {
                                Button(
                                    onClick = {
                                        val hasFine = ContextCompat
                                            .checkSelfPermission(
                                                context,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                            ) == PackageManager.PERMISSION_GRANTED
                                        val hasCoarse = ContextCompat
                                            .checkSelfPermission(
                                                context,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                            ) == PackageManager.PERMISSION_GRANTED
                                        // Either precise or approximate access is enough to send the location
                                        if (!hasFine && !hasCoarse) {
                                            // Asks for both permissions so the user can grant
                                            // either precise or approximate access. This click
                                            // then ends without sending anything; the location
                                            // goes out only on a tap made after access is granted.
                                            locLauncher.launch(arrayOf(
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                            ))
                                            // Leaves only the onClick lambda, so the card keeps
                                            // rendering and the button stays usable.
                                            return@Button
                                        }
                                        val loc = fetchLastLocation(context)
                                        if (loc != null) {
                                            // The pair's two values are passed to the view model
                                            // in the order they come back.
                                            vm.sendLocation(loc.first, loc.second)
                                        } else {
                                            // A null location sends nothing to the server; the
                                            // user is told to turn on geolocation instead.
                                            vm.showFeedback(
                                                "Не удалось определить место — включи геолокацию"
                                            )
                                        }
                                    },
                                    modifier = Modifier.weight(1f).height(50.dp),
                                    shape = RoundedCornerShape(14.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = amber),
                                    content = {
                                        Text("Отправить место")
                                    },
                                )
                            },
                        )
                    },
                )
            },
        )
    }
}
