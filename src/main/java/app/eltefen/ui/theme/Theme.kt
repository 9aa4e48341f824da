/*
 * Defines a dark palette and a three-colour gradient, maps the palette into a Material 3 dark
 * colour scheme, and gives ElteFenTheme to wrap composable content in MaterialTheme with that
 * scheme and default typography.
 */
package app.eltefen.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// Brand palette — deep dark + blue/violet/teal
val Bg        = Color(0xFF070A14)
val Bg2       = Color(0xFF0B1020)
val Surface   = Color(0xFF11182E)
val Blue      = Color(0xFF5B8CFF)
val Violet    = Color(0xFF7C5BFF)
val Teal      = Color(0xFF33E0C4)
val TextSoft  = Color(0xFFAAB3CF)
val TextDim   = Color(0xFF7A85A6)
val Border    = Color(0xFF223056)
val Gold      = Color(0xFFFFC94D)

/**
 * Without offsets the gradient runs from top-left to bottom-right of the drawn area, spreading
 * Blue, Violet and Teal evenly.
 */
val BrandGradient = Brush.linearGradient(listOf(Blue, Violet, Teal))

/**
 * Roles not set here keep darkColorScheme's defaults.
 */
private val ElteFenColors: ColorScheme = darkColorScheme(
    primary = Blue,
    onPrimary = Color(0xFF06122E),
    secondary = Violet,
    tertiary = Teal,
    background = Bg,
    onBackground = Color(0xFFEEF1FB),
    surface = Surface,
    onSurface = Color(0xFFEEF1FB),
)

@Composable
fun ElteFenTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = ElteFenColors, typography = Typography(), content = content)
}
