/*
 * Shows a poster preview for one template, lets the user edit the wish message and an optional
 * quote, and shares the rendered image. The template id is looked up once, and a suspend render
 * step turns the template, profile and current text into a Bitmap held in local state. That bitmap
 * feeds both the preview and the share button, so sharing is only possible after a render has
 * finished. Editing text does not re-render by itself; the user presses the refresh button, which
 * runs the same render step again. Two flags, rendering and sharing, drive the spinner and the
 * share button's state and label.
 */
package app.eltefen.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.eltefen.data.Api
import app.eltefen.ui.ElteFenViewModel
import app.eltefen.ui.render.PosterRenderer
import app.eltefen.ui.render.ShareUtil
import app.eltefen.ui.theme.Bg
import app.eltefen.ui.theme.TextDim
import kotlinx.coroutines.launch

/** Editor: poster preview + message/quote edit + share. Real render via PosterRenderer. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditorScreen(vm: ElteFenViewModel, templateId: Int, onBack: () -> Unit) {
    // The context is captured by the render and share calls below.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on templateId, so the lookup only runs again when the id changes; tpl may be null,
    // which the title and render step handle.
    val tpl = remember(templateId) { vm.templateById(templateId) }

    // Starts from the default of the first layer whose type is "message", else "Good Morning";
    // this remember has no key, so the value is set only on first composition.
    var message by remember { mutableStateOf(tpl?.layers?.firstOrNull { it.type == "message" }?.default ?: "Good Morning") }
    var quote by remember { mutableStateOf("") }
    // Stays null until the first render completes; while null the preview is empty and the share
    // button is disabled.
    var bmp by remember { mutableStateOf<Bitmap?>(null) }
    var rendering by remember { mutableStateOf(false) }
    var sharing by remember { mutableStateOf(false) }

    // Returns early when the template is missing, leaving bmp null. Otherwise it raises rendering
    // for the spinner, stores the result of the suspend render and lowers the flag, so the spinner
    // shows only while a render is running.
    suspend fun rerender() {
        if (tpl == null) return
        rendering = true
        bmp = PosterRenderer.render(
            ctx = ctx,
            template = tpl,
            bgUrl = Api.assetUrl(tpl.bgUrl),
            name = vm.profile.name,
            photoUri = vm.profile.photoUri.takeIf { it.isNotBlank() },
            message = message,
            quote = quote,
            isPro = vm.profile.isPro,
            // Business card sirf Business mode me hi poster pr lagta hai
            biz = if (vm.mode == "business" && vm.business.setup) vm.business else null,
        )
        rendering = false
    }

    // Renders once when the screen enters and again only if templateId changes; changes to message
    // or quote wait for the refresh button.
    LaunchedEffect(templateId) { rerender() }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text(tpl?.title ?: "Editor") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Bg))
        }, containerColor = Bg
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Poster preview (real rendered bitmap)
            Box(Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(20.dp)), contentAlignment = Alignment.Center) {
                // The image comes first and the spinner is drawn over it, so the previous poster
                // stays visible during a re-render.
                bmp?.let { Image(it.asImageBitmap(), contentDescription = "Preview", modifier = Modifier.fillMaxSize()) }
                if (rendering) CircularProgressIndicator()
            }

            Spacer(Modifier.height(18.dp))
            // Typing only updates state; the preview keeps the last rendered text until refresh.
            OutlinedTextField(value = message, onValueChange = { message = it },
                label = { Text("Wish message") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            Spacer(Modifier.height(10.dp))
            OutlinedTextField(value = quote, onValueChange = { quote = it },
                label = { Text("Quote (optional)") }, modifier = Modifier.fillMaxWidth(), minLines = 2)
            Spacer(Modifier.height(12.dp))

            // Launched in the composition's scope, so the render is cancelled if the screen leaves
            // composition.
            OutlinedButton(onClick = { scope.launch { rerender() } }, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Default.Refresh, null); Spacer(Modifier.width(8.dp)); Text("Preview update")
            }

            Spacer(Modifier.height(10.dp))
            // The click reads bmp at that moment and exits with no action when it is null, so the
            // bitmap shared is the one currently shown.
            Button(
                onClick = {
                    val b = bmp ?: return@Button
                    scope.launch {
                        // While true the button is disabled and its label reads "Preparing…",
                        // which stops a second share until ShareUtil.share returns.
                        sharing = true
                        ShareUtil.share(ctx, b, message)
                        sharing = false
                    }
                },
                modifier = Modifier.fillMaxWidth().height(52.dp), enabled = bmp != null && !sharing,
                shape = RoundedCornerShape(100),
            ) {
                Icon(Icons.Default.Send, null); Spacer(Modifier.width(8.dp))
                Text(if (sharing) "Preparing…" else "Share on WhatsApp")
            }
            // The same isPro flag is passed to render, so this note appears only for
            // non-Pro users.
            if (!vm.profile.isPro) Text("Free me chhota watermark lagta hai · Pro me hata do",
                color = TextDim, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            // Bottom space so the last element is not flush with the scroll end.
            Spacer(Modifier.height(20.dp))
        }
    }
}
