package app.eltefen

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlin.math.abs

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the content draws behind the system bars.
        enableEdgeToEdge()
        setContent {
            // Treat the theme as dark unless its background matches white
            val isDark = !MaterialTheme.colorScheme.background.isSameColorFamily(Color.White)
            Box(Modifier.fillMaxSize()) { App(isDark) }
        }
    }
}

/**
 * Matches when red and blue channels are within 0.05 of each other, so off-white counts as white;
 * green and alpha are never compared.
 */
private fun Color.isSameColorFamily(other: Color) = abs(red - other.red) < 0.05f && abs(blue - other.blue) < 0.05f
