/*
 * Collects a display name, an optional photo and a language choice on one screen and hands them to
 * the caller through onDone. The three values live in remembered Compose state inside
 * OnboardingScreen. The photo picker, the text field and the language chips each write one of
 * them, and recomposition redraws the circle, the chips and the button's enabled state. Nothing is
 * stored here: the caller gets the values only when the button is pressed.
 */
package app.eltefen.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.eltefen.ui.theme.Blue
import app.eltefen.ui.theme.Teal
import app.eltefen.ui.theme.TextSoft
import coil.compose.AsyncImage

/**
 * onDone receives the trimmed name, the photo URI as a string (or an empty string when none was
 * picked), and either "hi" or "en".
 */
@Composable
fun OnboardingScreen(onDone: (name: String, photoUri: String, lang: String) -> Unit) {
    var name by remember { mutableStateOf("") }
    // Null means no photo has been chosen yet, so the circle shows the placeholder text until the
    // picker returns a URI.
    var photo by remember { mutableStateOf<String?>(null) }
    // Starts as "hi", so the Hindi chip is selected before the user touches anything.
    var lang by remember { mutableStateOf("hi") }
    // A cancelled pick delivers a null uri, which is ignored, so a photo chosen earlier is kept
    // rather than cleared.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) photo = uri.toString()
    }
    Column(
        Modifier.fillMaxSize().padding(28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(40.dp))
        Text("ElteFen", fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Text(
            "Apna naam aur photo daalo — har wish me automatically lag jayega ✨",
            modifier = Modifier.padding(top = 8.dp),
            color = TextSoft,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(36.dp))

        // photo circle
        Box(
            Modifier.size(130.dp).clip(CircleShape)
                .background(Brush.linearGradient(listOf(Blue, Teal)))
                .clickable { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            contentAlignment = Alignment.Center
        ) {
            if (photo != null) {
                // The URI string is loaded asynchronously, and Crop fills the square box so the
                // clip above shows a full circle without empty bands.
                AsyncImage(photo, null, Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop)
            } else {
                Text("＋\nPhoto", color = Color.White, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center)
            }
        }
        Spacer(Modifier.height(28.dp))

        OutlinedTextField(
            value = name, onValueChange = { name = it },
            label = { Text("Tumhara naam") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words)
        )
        Spacer(Modifier.height(20.dp))
        // align(Start) overrides the column's centre alignment for this label only.
        Text("Bhasha / Language", modifier = Modifier.align(Alignment.Start), color = TextSoft)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Only one chip can show as selected, because both compare against the same lang value
            // and each click overwrites it.
            LangChip("हिंदी", lang == "hi") { lang = "hi" }
            LangChip("English", lang == "en") { lang = "en" }
        }
        // The weighted spacer takes all leftover height, pushing the button to the bottom of the
        // screen.
        Spacer(Modifier.weight(1f))
        // The button stays disabled while the name is empty or only spaces, and the name is
        // trimmed before it is passed on, so "  Asha " arrives as "Asha".
        Button(
            onClick = { onDone(name.trim().ifBlank { "Friend" }, photo ?: "", lang) },
            modifier = Modifier.fillMaxWidth().height(54.dp),
            enabled = name.isNotBlank(),
            shape = RoundedCornerShape(100)
        ) { Text("Shuru Karein ✦", fontWeight = FontWeight.Bold) }
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Draws a pill-shaped clickable surface that uses primary and onPrimary colours when selected, and
 * the surface colour with white text otherwise.
 */
@Composable
private fun LangChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(100),
        color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    ) {
        Text(label, Modifier.padding(horizontal = 22.dp, vertical = 11.dp),
            color = if (selected) MaterialTheme.colorScheme.onPrimary else Color.White,
            fontWeight = FontWeight.SemiBold)
    }
}
