/*
 * Stateless cards that lay out a Festival, the view model's daily quotes, or its business profile
 * as rows and columns. FestivalCard and AddBusinessProfileBanner report taps through lambdas, so
 * navigation stays with the caller. BusinessCard and the banner both switch on
 * BusinessProfile.setup: the card shows a prompt and the banner shows itself only while setup is
 * false.
 */
package app.eltefen.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.eltefen.data.Festival
import app.eltefen.ui.ElteFenViewModel
import app.eltefen.ui.theme.Blue
import app.eltefen.ui.theme.BrandGradient
import app.eltefen.ui.theme.Surface
import app.eltefen.ui.theme.TextSoft
import coil.compose.AsyncImage

/* Cards that HomeScreen and HomeScreenContent place above the categories. */

@Composable
fun FestivalCard(fest: Festival, onUseAi: () -> Unit) {
    // A bad festival color falls back to Blue, as in CategoryTile.
    val accent = runCatching { Color(android.graphics.Color.parseColor(fest.color)) }.getOrDefault(Blue)
    // The gradient runs from the accent at 55% opacity to the theme Surface color. The whole row
    // is a single click target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.linearGradient(listOf(accent.copy(alpha = 0.55f), Surface)))
            .clickable { onUseAi() }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The icon is a string drawn as text at 34sp, not an image.
        Text(fest.icon, fontSize = 34.sp)
        Column {
            // Uses nameHi unless it is blank, the same fallback App uses for category titles.
            // fdate is shown exactly as it arrives, without formatting.
            Text(fest.nameHi.ifBlank { fest.name }, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(fest.fdate, color = TextSoft, fontSize = 12.sp)
            if (fest.greeting.isNotBlank()) Text(fest.greeting, fontSize = 13.sp)
        }
    }
}

@Composable
fun DailyQuoteCard(vm: ElteFenViewModel) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Draws one quote line, plus an author line when the author is known, for each entry in
        // vm.daily. An empty list leaves only the padded, empty column.
        vm.daily.forEach { q ->
            Text("“${q.text}”", fontSize = 14.sp)
            if (q.author.isNotBlank()) Text("— ${q.author}", color = TextSoft, fontSize = 12.sp)
        }
    }
}

@Composable
fun BusinessCard(vm: ElteFenViewModel) {
    val b = vm.business
    Row(
        modifier = Modifier.padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Before setup only the prompt is drawn. return@Row ends the Row's content lambda, so no
        // field of an unfinished profile is shown.
        if (!b.setup) {
            Text("🏢  Business profile setup karo →", color = TextSoft)
            return@Row
        }
        // The logo appears only when a URI is stored. Coil loads it, clipped to a 44dp circle on a
        // white background, so transparent parts of the logo show as white.
        if (b.logoUri.isNotBlank()) {
            AsyncImage(b.logoUri, null, Modifier.size(44.dp).clip(CircleShape).background(Color.White),
                contentScale = ContentScale.Fit)
        }
        Column {
            // Name and phone are always drawn once setup is true; the tagline line is left out
            // when it is blank.
            Text(b.bizName, fontWeight = FontWeight.SemiBold)
            Text(b.bizPhone, color = TextSoft, fontSize = 12.sp)
            if (b.tagline.isNotBlank()) Text(b.tagline, color = TextSoft, fontSize = 12.sp)
        }
    }
}

/** Shown in business mode until the business profile is set up; nothing afterwards. */
@Composable
fun AddBusinessProfileBanner(vm: ElteFenViewModel, onClick: () -> Unit) {
    // Returning before emitting anything leaves no node at all, so the banner takes no space after
    // setup.
    if (vm.business.setup) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(BrandGradient)
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // HomeTest finds and clicks the banner by this exact text, so changing the wording breaks
        // those tests.
        Text("＋ Business profile add karo — logo, number, brand color",
            color = Color(0xFF06122E), fontWeight = FontWeight.SemiBold)
    }
}
