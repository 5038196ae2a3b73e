/*
 * Provides the frosted-glass look: a full-screen vertical gradient backdrop and translucent
 * rounded panels, both switching colors with the system dark-theme setting. A GlassCard's
 * translucent fill only shows a gradient when the card is drawn inside GlassBackground.
 */
package com.example.updater

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun GlassBackground(content: @Composable () -> Unit) {
    // This reads the system setting, not MaterialTheme, so an app-level theme override does not
    // change these colors.
    val dark = isSystemInDarkTheme()
    // The three stops are spread evenly from top to bottom.
    val colors = if (dark) {
        listOf(Color(0xFF1A1A1C), Color(0xFF121214), Color(0xFF0C0C0E))
    } else {
        listOf(Color(0xFFF3F4F6), Color(0xFFECEDEF), Color(0xFFF4F5F7))
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(colors)),
        contentAlignment = Alignment.TopStart,
    ) { content() }
}

/**
 * Frosted-glass panel: a translucent surface with a 1dp highlight border and
 * rounded corners.
 */
@Composable
fun GlassCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val dark = isSystemInDarkTheme()
    val shape = RoundedCornerShape(22.dp)
    // In dark mode the fill is 9% white, so most of the backdrop shows through; in light mode it
    // is 72% white, so it is nearly opaque.
    val fill = if (dark) Color.White.copy(alpha = 0.09f) else Color.White.copy(alpha = 0.72f)
    val edge = if (dark) Color.White.copy(alpha = 0.20f) else Color.Black.copy(alpha = 0.08f)
    Box(
        modifier = modifier.fillMaxWidth().clip(shape).background(fill).border(1.dp, edge, shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // Content inside defaults to onSurface, so text stays readable on the pale fill whatever
        // color the caller set outside.
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
            content()
        }
    }
}
