/*
 * Shows one screen at a time: the onboarding form until the view model's profile is marked
 * onboarded, and after that the top of a back stack of Screen values that starts at Home. Every
 * screen gets the shared ElteFenViewModel plus two callbacks: open pushes a Screen and back pops
 * one. Navigation state lives only in this composable, and app data lives in the view model.
 */
package app.eltefen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import app.eltefen.ui.ElteFenViewModel
import app.eltefen.ui.screens.BusinessProfileScreen
import app.eltefen.ui.screens.CategoryScreen
import app.eltefen.ui.screens.EditorScreen
import app.eltefen.ui.screens.HomeScreen
import app.eltefen.ui.screens.OnboardingScreen
import app.eltefen.ui.theme.ElteFenTheme

/** The screens App shows, one at a time. */
private sealed interface Screen {
    data object Home : Screen
    /**
     * The title travels with the slug, so the category screen can show it without looking the
     * category up again.
     */
    data class Category(val slug: String, val title: String) : Screen
    data object Business : Screen
    data class Editor(val templateId: Int) : Screen
}

/**
 * The app's start: onboarding until the profile is stored, then Home and the screens it opens.
 * ElteFenTheme is always dark, so isDark picks nothing.
 */
@Composable
fun App(isDark: Boolean) {
    ElteFenTheme {
        val vm: ElteFenViewModel = viewModel()
        // Screens opened from Home; Back (a screen's own or the system's) returns to the one before.
        var stack by remember { mutableStateOf(listOf<Screen>(Screen.Home)) }
        val open = { s: Screen -> stack = stack + s }
        // dropLast on the only entry would empty the stack, and stack.last() below would then
        // throw. Home is never given back, and the system handler is disabled at size 1.
        val back = { stack = stack.dropLast(1) }
        Surface(Modifier.fillMaxSize().safeDrawingPadding(), color = MaterialTheme.colorScheme.background) {
            // This check runs before the BackHandler is registered, so system Back is not
            // intercepted during onboarding. When the profile turns onboarded, this branch is
            // skipped and the untouched stack, still just Home, is shown.
            if (!vm.profile.onboarded) {
                OnboardingScreen { name, photoUri, lang -> vm.saveProfile(name, photoUri, lang) }
                return@Surface
            }
            BackHandler(enabled = stack.size > 1, onBack = back)
            when (val s = stack.last()) {
                // A category's title is its nameHi when that isn't blank, otherwise its name.
                Screen.Home -> HomeScreen(
                    vm,
                    onCategory = { open(Screen.Category(it.slug, it.nameHi.ifBlank { it.name })) },
                    onOpenBusinessProfile = { open(Screen.Business) },
                )
                is Screen.Category -> CategoryScreen(vm, s.slug, s.title, onBack = back) { open(Screen.Editor(it.id)) }
                Screen.Business -> BusinessProfileScreen(vm, onDone = back, onBack = back)
                is Screen.Editor -> EditorScreen(vm, s.templateId, onBack = back)
            }
        }
    }
}
