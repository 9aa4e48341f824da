/*
 * Shows the templates of one category as a two-column grid of square cards under a top bar with a
 * back button. On entry, and whenever the slug changes, it asks the view model to load that
 * category's templates. It then reads the view model's loading flag and template list to choose
 * between a spinner, an empty message and the grid. Tapping a card passes its Template to
 * onTemplate, and the back button calls onBack.
 */
package app.eltefen.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.eltefen.data.Api
import app.eltefen.data.Template
import app.eltefen.ui.ElteFenViewModel
import app.eltefen.ui.theme.Bg
import app.eltefen.ui.theme.Gold
import app.eltefen.ui.theme.Surface
import app.eltefen.ui.theme.TextSoft
import coil.compose.AsyncImage

/**
 * The title is shown as given and is not derived from categorySlug, so the caller must pass a
 * matching pair.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryScreen(
    vm: ElteFenViewModel,
    categorySlug: String,
    title: String,
    onBack: () -> Unit,
    onTemplate: (Template) -> Unit
) {
    // Because the effect is keyed on categorySlug, the load runs once when the screen enters
    // composition and again only when the slug changes, not on every recomposition.
    LaunchedEffect(categorySlug) { vm.loadTemplates(categorySlug) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Bg)
            )
        },
        containerColor = Bg
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            // Branch order matters here. The loading flag is checked first, so the spinner
            // replaces any list while a load is in progress. The empty message appears only once
            // loading is false and the list is empty.
            when {
                vm.loadingTemplates -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                vm.templates.isEmpty() -> Text("Is category me abhi templates nahi",
                    Modifier.align(Alignment.Center), color = TextSoft)
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // No key is given, so the grid tracks its items by their position in
                    // vm.templates.
                    items(vm.templates) { t ->
                        TemplateCard(t) { onTemplate(t) }
                    }
                }
            }
        }
    }
}

@Composable
private fun TemplateCard(t: Template, onClick: () -> Unit) {
    // Modifier order matters here. Clip comes before background and clickable, so both the fill
    // and the touch ripple follow the rounded corners. aspectRatio(1f) makes the card as tall as
    // the grid cell is wide.
    Box(
        Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(Surface)
            .aspectRatio(1f)
            .clickable(onClick = onClick)
    ) {
        // Fall back to the background image when no thumbnail is set
        AsyncImage(
            model = Api.assetUrl(t.thumbUrl.ifBlank { t.bgUrl }),
            contentDescription = t.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The badge is declared after the image inside the Box, so it is drawn on top of it in the
        // top-end corner.
        if (t.isPremium) {
            Surface(
                color = Color(0xCC000000),
                shape = RoundedCornerShape(100),
                modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)
            ) {
                Text(
                    "PRO",
                    color = Gold,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
                )
            }
        }
    }
}
