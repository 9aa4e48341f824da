/*
 * Starts with empty preferences so onboarding shows. The test fills in the form, checks what Prefs
 * stores, and then checks that a second launch skips onboarding.
 */
package app.eltefen

import android.graphics.Color
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import app.eltefen.data.Api
import app.eltefen.data.Prefs
import app.eltefen.data.Profile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingTest {
    @get:Rule val app = AppStart()

    @Test fun firstRunStoresTheProfileAndOpensHome() {
        val button = app.compose.onNodeWithText("Shuru Karein ✦")
        app.compose.onNodeWithText("ElteFen").assertExists()
        button.assertIsNotEnabled()
        // A name of only spaces keeps the button disabled, so the name is checked after trimming.
        app.compose.onNodeWithText("Tumhara naam").performTextInput("   ")
        button.assertIsNotEnabled()

        app.compose.onNodeWithText("＋\nPhoto").performClick()
        val photo = app.answerPicker(Color.RED)
        // Once a photo is picked, the placeholder label is gone from the photo slot.
        app.compose.onNodeWithText("＋\nPhoto").assertDoesNotExist()
        // a cancelled second pick keeps the first photo
        app.compose.onAllNodes(hasClickAction()).onFirst().performClick()
        app.answerPicker(null)
        app.compose.onNodeWithText("English").performClick()
        // The padded name is stored trimmed, as the assertion on the saved profile shows.
        app.compose.onNodeWithText("Tumhara naam").performTextReplacement("  Asha ")
        button.assertIsEnabled().performClick()

        app.waitFor("Namaste, Asha 👋")
        runBlocking { Api.service.daily("en") }.forEach { app.waitFor("“${it.text}”") }
        val ctx = app.activity.applicationContext
        // The stored profile must hold the first photo's URI, because the cancelled second pick
        // changed nothing.
        assertEquals(Profile("Asha", photo.toString(), "en", onboarded = true), runBlocking { Prefs.profile(ctx).first() })

        // a second start goes straight to Home
        app.activity.finish()
        // The new launch reads the stored profile, so Home must appear with no onboarding button.
        ActivityScenario.launch(MainActivity::class.java).use {
            app.waitFor("Namaste, Asha 👋")
            app.compose.onNodeWithText("Shuru Karein ✦").assertDoesNotExist()
        }
    }
}
