/*
 * Supplies the app's Material 3 theme. KaskoTheme picks the dark or light color scheme from the
 * system setting unless a caller passes darkTheme, tints the status bar to match, and wraps
 * content in MaterialTheme. The two schemes share one primary color and differ in containers,
 * surfaces and text colors.
 */
package com.example.updater

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Light palette; each on-prefixed color is the content color drawn on top of its matching role, so
 * pairs must be changed together to stay readable.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = Color(0xFFC21D28),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFFDAD5),
    onPrimaryContainer = Color(0xFF410005),
    secondary = Color(0xFF464957),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFDCE1F2),
    onSecondaryContainer = Color(0xFF191B23),
    tertiary = Color(0xFF5D5F6B),
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFE3E1EC),
    onTertiaryContainer = Color(0xFF191A22),
    background = Color(0xFFFDFBFF),
    onBackground = Color(0xFF1A1C1E),
    surface = Color(0xFFFDFBFF),
    onSurface = Color(0xFF1A1C1E),
    surfaceVariant = Color(0xFFE2E2EC),
    onSurfaceVariant = Color(0xFF45474F),
    error = Color(0xFFBA1A1A),
    onError = Color.White,
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    outline = Color(0xFF757780)
)

/**
 * Dark palette; primary matches the light scheme so the accent stays constant while surfaces and
 * text invert.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = Color(0xFFC21D28),
    onPrimary = Color.White,
    primaryContainer = Color(0xFF93000A),
    onPrimaryContainer = Color(0xFFFFDAD5),
    secondary = Color(0xFFC4C6D6),
    onSecondary = Color(0xFF2D3040),
    secondaryContainer = Color(0xFF434656),
    onSecondaryContainer = Color(0xFFDCE1F2),
    tertiary = Color(0xFFC6C6D0),
    onTertiary = Color(0xFF2E3038),
    tertiaryContainer = Color(0xFF45464F),
    onTertiaryContainer = Color(0xFFE3E1EC),
    background = Color(0xFF1A1C1E),
    onBackground = Color(0xFFE3E2E6),
    surface = Color(0xFF1A1C1E),
    onSurface = Color(0xFFE3E2E6),
    surfaceVariant = Color(0xFF45474F),
    onSurfaceVariant = Color(0xFFC5C6D0),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF8F9099)
)

@Composable
fun KaskoTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    val scheme = if (darkTheme) DarkColors else LightColors
    val view = LocalView.current
    // Skipped in preview/edit mode, where there is no real Activity window to style.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bar colors follow darkTheme
        // whenever it changes.
        SideEffect {
            // Requires the view's context to be the Activity itself; any other context makes this
            // cast throw.
            val window = (view.context as Activity).window
            window.statusBarColor = (if (darkTheme) Color(0xFF1A1A1C) else Color(0xFFF3F4F6)).toArgb()
            // Light bar gets dark icons and dark bar gets light icons, keeping status text
            // readable.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }
    MaterialTheme(colorScheme = scheme, content = content)
}
