/*
 * Builds the top section of the home grid from view-model state: a mode toggle, then a header for
 * the personal or the business mode, then a loading spinner, any error text and the "Categories"
 * label. All content is read from vm. Only the toggle writes back, through switchMode, and tapping
 * the business card calls onOpenBusinessProfile.
 */
package app.eltefen.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.eltefen.ui.ElteFenViewModel
import app.eltefen.ui.theme.Surface
import app.eltefen.ui.theme.TextSoft

@Composable
fun LazyGridItemScope.HomeScreenContent(vm: ElteFenViewModel, business: Boolean, onOpenBusinessProfile: () -> Unit) {
        Column {
            Spacer(Modifier.height(8.dp))
            // mode toggle
            ModeToggle(vm.mode) { m -> vm.switchMode(m) }
            Spacer(Modifier.height(16.dp))

            if (!business) {
                // greeting
                Text("Namaste" + (if (vm.profile.name.isNotBlank()) ", ${vm.profile.name}" else "") + " 👋", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text("Aaj kya bhejna hai?", color = TextSoft)
                Spacer(Modifier.height(14.dp))
                // Only the first upcoming festival is shown. With an empty list, both the card and
                // its spacer are skipped.
                val fest = vm.upcoming.firstOrNull()
                if (fest != null) {
                    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = Color.Transparent) { FestivalCard(fest, onUseAi = {}) }
                    Spacer(Modifier.height(14.dp))
                }
                // An empty daily list hides the heading, the card and the spacer.
                if (vm.daily.isNotEmpty()) {
                    Text("Aaj ka", Modifier.padding(bottom = 6.dp), fontWeight = FontWeight.SemiBold)
                    // Here, Surface as a value is the theme color from app.eltefen.ui.theme. The
                    // call Surface(...) is the Material3 composable.
                    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = Surface) { DailyQuoteCard(vm) }
                    Spacer(Modifier.height(18.dp))
                }
            } else {
                Text("Business posters 💼", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                // When setup is done but bizName is blank, this shows "Your business · har poster
                // pe brand frame".
                Text(if (vm.business.setup) vm.business.bizName.ifBlank { "Your business" } + " · har poster pe brand frame" else "Pehle apna business profile setup karo", color = TextSoft)
                Spacer(Modifier.height(12.dp))
                Surface(modifier = Modifier.fillMaxWidth().clickable { onOpenBusinessProfile() }, shape = RoundedCornerShape(14.dp), color = Surface) { BusinessCard(vm) }
                Spacer(Modifier.height(18.dp))
            }

            // The spinner is drawn above the categories label and does not replace the content
            // above it.
            if (vm.loadingHome) { Box(Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
            // A null error draws nothing.
            vm.error?.let { Text(it, color = Color(0xFFFF6B6B)) }
            Text("Categories", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 4.dp, top = 4.dp))
        }
    }
