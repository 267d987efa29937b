package ru.torbevo.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Lowercase spellings of the palette in Color.kt. They live in this file because a property
// and its capitalised twin in one file would get the same JVM getter name.
val evergreen = Evergreen
val amber = Amber
val amber2 = Amber2
val amberSoft = AmberSoft
val ok = Ok
val okSoft = OkSoft
val danger = Danger
val dangerSoft = DangerSoft
val muted = Muted

/**
 * Reads a "#RRGGBB" or "#AARRGGBB" colour such as a child's "#EE9F2E". A value that does not
 * parse gives Evergreen, so a bad colour from the server cannot break a screen.
 */
fun parseColor(hex: String): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(Evergreen)

/**
 * The app's Material theme. Primary and background are `evergreen` and `paper` from
 * res/values/colors.xml, which the window theme uses as well, so the first frame matches.
 */
@Composable
fun TorbevoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Evergreen,
            onPrimary = Color.White,
            primaryContainer = evergreenSoft,
            onPrimaryContainer = Evergreen,
            secondary = Amber,
            onSecondary = ink,
            secondaryContainer = AmberSoft,
            onSecondaryContainer = Amber2,
            tertiary = Info,
            onTertiary = Color.White,
            error = Danger,
            errorContainer = DangerSoft,
            background = Color(0xFFFAF7F0),
            onBackground = ink,
            surface = Color.White,
            onSurface = ink,
            surfaceVariant = Color(0xFFF1ECE1),
            onSurfaceVariant = Muted,
            outline = faint,
        ),
        content = content,
    )
}
