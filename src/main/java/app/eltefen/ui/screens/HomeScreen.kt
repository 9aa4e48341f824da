/*
 * Builds the home screen as a three-column grid: a full-width search header, a full-width content
 * block, then one tappable tile per category. The view model supplies a mode string and two
 * category lists, and the mode "business" switches the list, the search hint and icon, and adds a
 * profile banner under the search bar. A pill-shaped toggle reports "personal" or "business"
 * through a callback, and each tile takes its tint from the category's colour string.
 */
package app.eltefen.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.eltefen.data.Category
import app.eltefen.ui.ElteFenViewModel
import app.eltefen.ui.theme.Bg
import app.eltefen.ui.theme.Blue
import app.eltefen.ui.theme.Border
import app.eltefen.ui.theme.BrandGradient
import app.eltefen.ui.theme.Surface
import app.eltefen.ui.theme.TextSoft

/* ═════════════  HOME  ═════════════ */

@Composable
fun HomeScreen(vm: ElteFenViewModel, onCategory: (Category) -> Unit, onOpenBusinessProfile: () -> Unit) {
    // Keyed on Unit, so it runs once when the screen enters composition. It only checks the
    // personal list, so loadHome is skipped whenever categories already has entries.
    LaunchedEffect(Unit) { if (vm.categories.isEmpty()) vm.loadHome() }
    // The comparison is exact, so any mode other than "business" shows the personal categories.
    val cats = if (vm.mode == "business") vm.businessCategories else vm.categories
    val isBusiness = vm.mode == "business"

    // With three fixed columns, the category tiles wrap in rows of three. Seven categories give
    // rows of 3, 3 and 1. The header items span all three columns, so each takes a whole row.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize().background(Bg),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // ─── Search bar ───
        item(span = { GridItemSpan(3) }) {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(Surface)
                        .border(1.dp, Border, RoundedCornerShape(20.dp))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(if (isBusiness) "🏢" else "🎁")
                    Text(
                        if (isBusiness) "Products, services موردين…" else "ابحث عن هدية, مكان, عطر…",
                        color = TextSoft, fontSize = 12.sp,
                    )
                }
                // The banner only appears in business mode. The spacer sits inside the same check
                // so personal mode gets no extra gap.
                if (isBusiness) {
                    Spacer(Modifier.height(8.dp))
                    AddBusinessProfileBanner(vm = vm, onClick = onOpenBusinessProfile)
                }
            }
        }

        // This block takes its own full-width row between the search header and the first row of
        // tiles.
        item(span = { GridItemSpan(3) }) { HomeScreenContent(vm, isBusiness, onOpenBusinessProfile) }

        // Each tile's click passes its own category back to the caller, so the screen holds no
        // selection state.
        items(cats) { c ->
            CategoryTile(c) { onCategory(c) }
        }
    }
}

@Composable
fun ModeToggle(mode: String, onChange: (String) -> Unit) {
    Surface(shape = RoundedCornerShape(100), color = Surface, modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(4.dp)) {
            // Both chips get equal weight and split the row in half. Selection comes from string
            // comparison, so a mode outside these two values highlights neither chip.
            ToggleChip("Personal", mode == "personal", Modifier.weight(1f)) { onChange("personal") }
            ToggleChip("Business", mode == "business", Modifier.weight(1f)) { onChange("business") }
        }
    }
}

@Composable
private fun ToggleChip(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Clip comes before the background so the gradient follows the pill shape. Clickable comes
    // before the padding so the padded area also responds to taps.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(100))
            .then(if (selected) Modifier.background(BrandGradient) else Modifier)
            .clickable { onClick() }
            .padding(vertical = 11.dp),
        contentAlignment = Alignment.Center,
    ) { Text(label, color = if (selected) Color(0xFF06122E) else TextSoft, fontWeight = FontWeight.SemiBold) }
}

@Composable
private fun CategoryTile(cat: Category, onClick: () -> Unit) {
    // parseColor throws on a string it cannot read. runCatching turns that failure into the Blue
    // fallback instead of crashing the grid.
    val accent = runCatching { Color(android.graphics.Color.parseColor(cat.color)) }.getOrDefault(Blue)
    // The tile fades from the accent at 25% opacity into the surface colour. As with the chips,
    // the clip precedes the background so the corners stay rounded.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(Brush.linearGradient(listOf(accent.copy(alpha = 0.25f), Surface)))
            .clickable { onClick() }
            .padding(horizontal = 8.dp, vertical = 18.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(cat.icon, fontSize = 30.sp)
        Spacer(Modifier.height(8.dp))
        // A name that is empty or only whitespace falls back to name.
        Text(
            cat.nameHi.ifBlank { cat.name },
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
