/*
 * Robolectric UI tests that start the app with Ravi's saved English profile and drive it through
 * Home, business mode, a category, the editor and sharing. Expected content is fetched from
 * Api.service, which CardApiStub answers, so the screen is compared with the same data the app
 * loads. A poster is checked by decoding the shared PNG and comparing it pixel for pixel with
 * PosterRenderer.render called on the same inputs. NATIVE graphics mode makes those bitmaps real,
 * so getPixel and sameAs compare actual pixels.
 */
package app.eltefen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.eltefen.data.Api
import app.eltefen.data.BusinessProfile
import app.eltefen.data.Prefs
import app.eltefen.ui.render.PosterRenderer
import coil.imageLoader
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A returning user ("Ravi", English) starts the app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    /**
     * The seed runs after storage is cleared and before launch, so the app starts past onboarding.
     */
    @get:Rule val app = AppStart { Prefs.save(it, "Ravi", "", "en") }
    private val ui get() = app.compose

    @Test fun personalHomeShowsFestivalDailyQuotesAndConsumerCategories() {
        // The test takes the first festival in a 45-day window, and expects Home to show it by
        // nameHi. If the server has no festival in that window, first() throws and the test fails
        // before any UI check.
        val festival = runBlocking { Api.service.upcomingFestivals(45) }.first()
        app.waitFor("Namaste, Ravi 👋")
        app.waitFor(festival.nameHi)
        // Each daily quote must appear wrapped in the curly quotes DailyQuoteCard adds.
        runBlocking { Api.service.daily("en") }.forEach { ui.onNodeWithText("“${it.text}”").assertExists() }
        ui.onNodeWithText("सुप्रभात").assertExists()
        // This category only appears in business mode, as the next test shows.
        ui.onNodeWithText("ऑफ़र").assertDoesNotExist()
    }

    @Test fun businessModeSetsUpTheBusinessProfile() {
        // Switching to business mode swaps the category list and shows the setup prompt and
        // banner.
        ui.onNodeWithText("Business").performClick()
        app.waitFor("ऑफ़र")
        ui.onNodeWithText("सुप्रभात").assertDoesNotExist()
        ui.onNodeWithText("Pehle apna business profile setup karo").assertExists()
        ui.onNodeWithText("＋ Business profile add karo — logo, number, brand color").performClick()

        // Save stays disabled until both required fields hold text. The name alone is not enough.
        val save = ui.onNodeWithText("Save & Continue →").assertIsNotEnabled()
        ui.onNodeWithText("Business name *").performTextInput("  Sharma Sweets ")
        save.assertIsNotEnabled()
        ui.onNodeWithText("WhatsApp number *").performTextInput(" 98765 43210 ")
        // The logo slot's label contains a line break, so the text must match it exactly.
        ui.onNodeWithText("＋\nLogo").performClick()
        val logo = app.answerPicker(Color.BLUE)
        save.assertIsEnabled().performClick()

        app.waitFor("Sharma Sweets · har poster pe brand frame")
        // The stored profile must hold the trimmed name and number, the picked logo's URI and
        // setup true, with every other field at its default.
        assertEquals(BusinessProfile("Sharma Sweets", "98765 43210", logo.toString(), setup = true),
            runBlocking { Prefs.business(app.activity).first() })
        ui.onNodeWithText("＋ Business profile add karo — logo, number, brand color").assertDoesNotExist()
        // the business card opens the stored profile again; Back returns without saving
        ui.onNodeWithText("98765 43210").performClick()
        // Finds the editable field by its current text and replaces it, so the Back below can be
        // shown to discard the edit.
        ui.onNode(hasSetTextAction() and hasText("Sharma Sweets")).performTextReplacement("Other")
        ui.onNodeWithText("← Back").performClick()
        // The card still shows the old name after Back, which proves the replaced text was never
        // saved.
        app.waitFor("Sharma Sweets · har poster pe brand frame")
        ui.onNodeWithText("Personal").performClick()
        ui.onNodeWithText("सुप्रभात").assertExists()
    }

    @Test fun categoryEditorAndShare() {
        // The template the test clicks is located by its title in the server's good-morning list.
        val template = runBlocking { Api.service.templates("good-morning", "en") }.first { it.title == "Morning glow" }
        app.waitFor("सुप्रभात")
        ui.onNodeWithText("सुप्रभात").performClick()
        app.waitFor(hasContentDescription("Golden morning"))
        // Exactly one template in this category carries the PRO badge.
        ui.onAllNodesWithText("PRO").assertCountEquals(1)
        // thumbnails decode through ElteFenApp's loader: the SVG bg_url for the one without a thumb, and the PNG
        val cache = app.activity.imageLoader.memoryCache!!
        // Memory-cache keys are the requested URLs, so both decoded images must have come through
        // this loader.
        ui.waitUntil(10_000) { cache.keys.map { it.key }.containsAll(listOf(Api.assetUrl(template.bgUrl), Api.assetUrl("/assets/gold.png"))) }

        ui.onNodeWithContentDescription("Morning glow").performClick()
        // The editor opens with the message layer's default text.
        app.waitFor(template.layers.first { it.type == "message" }.default)
        ui.onNodeWithText("Free me chhota watermark lagta hai · Pro me hata do").assertExists()
        ui.onNodeWithText("Wish message").performTextReplacement("Shubh prabhat")
        ui.onNodeWithText("Quote (optional)").performTextInput("Muskurate raho")
        ui.onNodeWithText("Preview update").performClick()
        // The shared poster must match a render of the edited texts, because Preview update was
        // tapped first.
        val (send, poster) = share()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        // EXTRA_TEXT carries the wish message that was typed, not the quote.
        assertEquals("Shubh prabhat", send.getStringExtra(Intent.EXTRA_TEXT))
        // The receiving app needs read permission on the content URI, so the grant flag must be
        // set.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Exactly one PNG is written under cache/shared for one share.
        assertTrue(File(app.activity.cacheDir, "shared").list()!!.single().endsWith(".png"))
        val expected = runBlocking {
            // Ravi's name, no photo, the edited message and quote, and isPro false reproduce the
            // free poster, watermark included.
            PosterRenderer.render(app.activity, template, Api.assetUrl(template.bgUrl), "Ravi", null, "Shubh prabhat", "Muskurate raho", isPro = false)
        }
        assertTrue(poster.sameAs(expected))

        // system back returns to the category, its Back to Home; an empty category says so
        ui.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        app.waitFor(hasContentDescription("Morning glow"))
        ui.onNodeWithContentDescription("Back").performClick()
        // a category left before its templates came keeps them out of the next one's list
        AppStart.stub.held["good-morning"] = CountDownLatch(1)
        ui.onNodeWithText("सुप्रभात").performClick()
        ui.onNodeWithContentDescription("Back").performClick()
        ui.onNodeWithText("प्रेरणा").performClick()
        // The empty-state text shows that the second category got its own, empty answer while the
        // first was still held.
        app.waitFor("Is category me abhi templates nahi")
        AppStart.stub.held.remove("good-morning")!!.countDown()
        // The 3-second wait must time out. runCatching turns that timeout into a failure result,
        // which proves the late answer never reached the newer list.
        assertTrue(runCatching { app.waitFor(hasContentDescription("Morning glow"), 3_000) }.isFailure)
    }

    @Test fun proProfileHasNoWatermarkOrNote() {
        // Pro is switched on in storage while the app is already running, and the view model must
        // pick it up.
        runBlocking { Prefs.setPro(app.activity, true) }
        ui.waitUntil(10_000) { app.vm.profile.isPro }
        val template = runBlocking { Api.service.templates("good-morning", "en") }.first()
        openEditor("सुप्रभात", template.title)
        val (_, poster) = share()
        ui.onNodeWithText("Free me chhota watermark lagta hai · Pro me hata do").assertDoesNotExist()
        val pro = runBlocking {
            // The expected poster uses the message layer's default text, an empty quote and isPro
            // true, so it has no watermark.
            PosterRenderer.render(app.activity, template, Api.assetUrl(template.bgUrl), "Ravi", null, template.layers.first { it.type == "message" }.default, "", isPro = true)
        }
        assertTrue(poster.sameAs(pro))
    }

    @Test fun businessPosterCarriesTheBrandOnlyAfterSetup() {
        val brand = Color.parseColor("#ef4444")
        ui.onNodeWithText("Business").performClick()
        openEditor("ऑफ़र", "Mega sale")
        // Pixel (20, 1000) lies where the brand frame would be drawn. Before setup it must not
        // carry the brand color.
        assertNotEquals(brand, share().second.getPixel(20, 1000))

        // setup is not passed here, yet the wait below expects vm.business.setup to become true
        // after this save.
        runBlocking { Prefs.saveBusiness(app.activity, BusinessProfile("Sharma Sweets", "98765 43210", brandColor = "#ef4444")) }
        ui.waitUntil(10_000) { app.vm.business.setup }
        // Preview update re-renders, so the next share carries the brand color.
        ui.onNodeWithText("Preview update").performClick()
        assertEquals(brand, share().second.getPixel(20, 1000))
    }

    /** Opens [category] from Home, then the card of [template]. */
    private fun openEditor(category: String, template: String) {
        app.waitFor(category)
        ui.onNodeWithText(category).performClick()
        app.waitFor(hasContentDescription(template))
        ui.onNodeWithContentDescription(template).performClick()
    }

    /** Waits for the preview, taps Share and returns the ACTION_SEND intent and the poster it carries. */
    private fun share(): Pair<Intent, Bitmap> {
        app.waitFor(hasContentDescription("Preview"))
        // Waits until no indeterminate progress indicator remains, so the preview has finished
        // rendering before Share is tapped.
        ui.waitUntil(10_000) { ui.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        ui.onNodeWithText("Share on WhatsApp").performClick()
        val shadow = shadowOf(app.activity)
        ui.waitUntil(10_000) { shadow.peekNextStartedActivity() != null }
        val chooser = shadow.nextStartedActivity
        // Share starts a chooser that wraps the real ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The authority and path prefix must match the FileProvider setup that maps cache/shared.
        assertTrue(uri.toString().startsWith("content://app.eltefen.fileprovider/shared/"))
        // The URI's last segment is the file name under cache/shared, so the poster can be read
        // straight from disk.
        val png = File(app.activity.cacheDir, "shared/${uri.lastPathSegment}").readBytes()
        return send to BitmapFactory.decodeByteArray(png, 0, png.size)
    }
}
