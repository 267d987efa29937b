package ru.torbevo.app.ui.theme

import androidx.compose.ui.graphics.Color

// The app palette. Each colour is defined once here; the lowercase spellings that some screens
// import (evergreen, amber2, okSoft …) are aliases in Theme.kt. A *Soft colour is the light tint
// of its colour, used as a chip or card background behind text in the strong colour.

/** Brand green, the same as `evergreen` in res/values/colors.xml. */
val Evergreen = Color(0xFF1F6B4F)
val evergreenSoft = Color(0xFFE3F0EA)

/** Accent amber for points, rewards and progress; Amber2 is the dark amber for text. */
val Amber = Color(0xFFEE9F2E)
val Amber2 = Color(0xFF9A5B00)
val AmberSoft = Color(0xFFFDF0D9)

val Ok = Color(0xFF23864A)
val OkSoft = Color(0xFFE2F4E8)

val Danger = Color(0xFFC62F2F)
val DangerSoft = Color(0xFFFBE4E4)

val Info = Color(0xFF2F6FD6)
val InfoSoft = Color(0xFFE3ECFB)

/** Grey for secondary text; faint is lighter, for dots and borders, not for text. */
val Muted = Color(0xFF6B7280)
val faint = Color(0xFFC9CCD1)

/** Near-black for body text. */
val ink = Color(0xFF1C1B19)
