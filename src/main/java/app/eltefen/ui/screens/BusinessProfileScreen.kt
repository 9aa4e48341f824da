/*
 * Builds the business-profile editing screen: it copies the view model's current BusinessProfile
 * into local Compose state, lets the user edit it, and writes a new BusinessProfile back through
 * vm.saveBusiness. The logo comes from the system photo picker and is kept as a URI string, which
 * is shown with Coil's AsyncImage. The brand colour is picked from a fixed list of swatches.
 * Navigation is left to the caller through onBack and onDone, which this screen only invokes.
 */
package app.eltefen.ui.screens

import android.graphics.Color as AColor
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.eltefen.data.BusinessProfile
import app.eltefen.ui.ElteFenViewModel
import app.eltefen.ui.theme.Bg
import app.eltefen.ui.theme.TextSoft
import coil.compose.AsyncImage

/**
 * Hex strings given to android.graphics.Color.parseColor for each swatch. The same string is
 * stored as brandColor, so the saved value is always one of these entries unless the profile
 * already held another value.
 */
private val BRAND_COLORS = listOf(
    "#5b8cff", "#7c5bff", "#33e0c4",
    "#ef4444", "#f59e0b", "#10b981",
    "#ec4899", "#0ea5b7", "#111827"
)

/**
 * Shows the profile form. Edits stay in local state until Save is pressed, and only then reach
 * vm.saveBusiness. Back discards unsaved edits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BusinessProfileScreen(vm: ElteFenViewModel, onDone: () -> Unit, onBack: () -> Unit) {
    // Read once to seed the remembered fields below. Because remember has no keys, later changes
    // to vm.business do not reset the fields while this screen stays composed.
    val existing = vm.business
    var bizName by remember { mutableStateOf(existing.bizName) }
    var bizPhone by remember { mutableStateOf(existing.bizPhone) }
    var address by remember { mutableStateOf(existing.address) }
    var tagline by remember { mutableStateOf(existing.tagline) }
    // A blank stored URI becomes null, so the placeholder is drawn instead of an image load. On
    // save, null turns back into "".
    var logoUri by remember { mutableStateOf(existing.logoUri.takeIf { it.isNotBlank() }) }
    var brandColor by remember { mutableStateOf(existing.brandColor) }

    // The callback gets null when the user closes the picker without choosing an image. That case
    // is ignored, so the previously chosen logo stays.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> if (uri != null) logoUri = uri.toString() }

    Scaffold(
        containerColor = Bg,
        topBar = {
            TopAppBar(
                title = { Text("Business Profile (optional)") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("← Back", color = TextSoft) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Bg)
            )
        }
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "Apna logo + number daalo — har poster pe brand frame lagega 💼",
                color = TextSoft, modifier = Modifier.padding(bottom = 18.dp)
            )

            // Logo picker
            Box(
                modifier = Modifier
                    .size(110.dp).clip(CircleShape).background(Color.White)
                    .clickable { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                contentAlignment = Alignment.Center
            ) {
                // Copied into a local val so the null check smart-casts. A delegated var cannot be
                // smart-cast.
                val logo = logoUri
                if (logo != null) {
                    // The model is the URI string from the picker or from the saved profile. Coil
                    // resolves it when it loads the image.
                    AsyncImage(model = logo, contentDescription = null,
                        modifier = Modifier.fillMaxSize().padding(10.dp), contentScale = ContentScale.Fit)
                } else {
                    // Placeholder shown while no logo is chosen. The whole circle stays clickable
                    // either way.
                    Text("＋\nLogo", color = Color(0xFF06122E), fontWeight = FontWeight.SemiBold)
                }
            }
            Spacer(Modifier.height(22.dp))

            // Name and phone are the two required fields. Their blank checks drive canSave below.
            OutlinedTextField(value = bizName, onValueChange = { bizName = it },
                label = { Text("Business name *") }, singleLine = true,
                modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(value = bizPhone, onValueChange = { bizPhone = it },
                label = { Text("WhatsApp number *") }, singleLine = true,
                modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(value = tagline, onValueChange = { tagline = it },
                label = { Text("Tagline / service (e.g. 24×7 Delivery)") }, singleLine = true,
                modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(12.dp))
            // This field has no singleLine flag, unlike the three above it, so the address can
            // wrap over several lines.
            OutlinedTextField(value = address, onValueChange = { address = it },
                label = { Text("Address (kahin pe dikhega)") },
                modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(20.dp))

            // Alignment.Start overrides the Column's centred alignment for this label only.
            Text("Brand color", color = TextSoft, modifier = Modifier.align(Alignment.Start))
            Spacer(Modifier.height(10.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top)
            {
                // take(9) on the nine-entry list keeps every swatch.
                BRAND_COLORS.take(9).forEach { c ->
                    val sel = c == brandColor
                    // Each swatch is a 32 dp circle filled with its parsed colour. The selected
                    // one also gets a white border and a check icon.
                    Box(
                        modifier = Modifier
                            .size(32.dp).clip(CircleShape)
                            .background(Color(AColor.parseColor(c)))
                            .then(if (sel) Modifier.border(3.dp, Color.White, CircleShape) else Modifier)
                            .clickable { brandColor = c },
                        contentAlignment = Alignment.Center
                    ) {
                        if (sel) Icon(Icons.Default.Check, null,
                            tint = Color.White, modifier = Modifier.size(16.dp))
                    }
                }
            }
            Spacer(Modifier.height(28.dp))

            // Recomputed on every recomposition. isNotBlank rejects whitespace-only input, so a
            // name of "   " keeps the button disabled, even though trimming would have emptied it
            // anyway.
            val canSave = bizName.isNotBlank() && bizPhone.isNotBlank()
            // setup is always saved as true, and onDone runs right after saveBusiness in the
            // same click.
            Button(
                onClick = {
                    vm.saveBusiness(
                        BusinessProfile(
                            bizName = bizName.trim(),
                            bizPhone = bizPhone.trim(),
                            logoUri = logoUri ?: "",
                            address = address.trim(),
                            tagline = tagline.trim(),
                            brandColor = brandColor,
                            setup = true
                        )
                    )
                    onDone()
                },
                enabled = canSave,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(100)
            ) { Text("Save & Continue →", fontWeight = FontWeight.Bold) }
            // Bottom space inside the scrolling Column, so the button does not sit flush against
            // the screen edge when the form is scrolled to its end.
            Spacer(Modifier.height(20.dp))
        }
    }
}
