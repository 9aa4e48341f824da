/*
 * A JUnit rule around createAndroidComposeRule. Before MainActivity launches, it makes sure
 * CardApiStub is running and the eltefen.api property is set, clears the preferences DataStore,
 * and runs the seed. The ExternalResource is the outer link of the RuleChain, so its before()
 * finishes before the compose rule starts the activity; that order is why the app sees the seeded
 * data on its first read. Tests then block on visible text with waitFor and answer the photo
 * picker's activity-for-result with answerPicker.
 */
package app.eltefen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModelProvider
import app.eltefen.data.dataStore
import app.eltefen.ui.ElteFenViewModel
import cardapi.CardApiStub
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * The app's start as Robolectric hosts it: the card API stand-in running with the "eltefen.api"
 * setting pointed at it, the stored preferences emptied and then [seed]ed, then MainActivity.
 */
class AppStart(private val seed: suspend (Context) -> Unit = {}) : TestRule {
    val compose = createAndroidComposeRule<MainActivity>()
    val activity: MainActivity get() = compose.activity
    // Each read looks the view model up in the current activity's store rather than creating one
    // with new state.
    val vm: ElteFenViewModel get() = ViewModelProvider(activity)[ElteFenViewModel::class.java]

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(object : ExternalResource() {
            override fun before() {
                val ctx = ApplicationProvider.getApplicationContext<Context>()
                // Reading the lazy property here starts the server and sets the property before
                // the activity exists.
                stub
                // FileProvider keeps the first test's cache folder in a static map; each test has its own
                (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
                // Storage is cleared first so each test starts empty whatever earlier tests wrote,
                // and then seed adds its values. runBlocking makes both finish before the activity
                // launches.
                runBlocking { ctx.dataStore.edit { it.clear() }; seed(ctx) }
            }
        }).around(compose).apply(base, description)

    fun waitFor(text: String) = waitFor(hasText(text))

    // Polls until at least one node matches and fails after timeoutMillis, 10 s by default.
    // Because it counts nodes with onAllNodes, several matches also satisfy it.
    fun waitFor(matcher: SemanticsMatcher, timeoutMillis: Long = 10_000) = compose.waitUntil(timeoutMillis) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Answers the photo picker that the app started with a PNG of [color], or cancels it when null. */
    fun answerPicker(color: Int?): Uri? {
        val shadow = shadowOf(activity)
        // Takes the launch the app made, so the test must have tapped the picker before calling
        // this.
        val started = shadow.nextStartedActivityForResult
        val uri = color?.let { solidPng(activity, it) }
        compose.runOnUiThread {
            // With a color the result is RESULT_OK and the intent carries the PNG's URI. With null
            // it is RESULT_CANCELED and the data is null.
            shadow.receiveResult(started.intent, if (uri != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent().setData(uri))
        }
        // Waiting for idle lets the caller assert on the UI after it has reacted to the result.
        compose.waitForIdle()
        return uri
    }

    companion object {
        /** One stand-in for the whole run, since Api reads the setting once. */
        val stub: CardApiStub by lazy { CardApiStub().start().also { System.setProperty("eltefen.api", it.url) } }

        /** A file:// picture of one [color] in the cache, as a picker hands back. */
        fun solidPng(ctx: Context, color: Int): Uri {
            // The file name comes from the color, so the same color always rewrites the same file.
            val file = File(ctx.cacheDir, "picked_$color.png")
            // A 64x64 ARGB_8888 bitmap filled with one color. Quality 100 makes no difference,
            // because PNG is lossless and Android ignores quality for it.
            val bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return Uri.fromFile(file)
        }
    }
}
