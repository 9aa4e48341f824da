/*
 * Calls PosterRenderer.render directly, with no UI, and checks single pixels of the 1080x1080
 * poster against colors from the CardApiStub assets and templates. Templates and background images
 * are fetched over HTTP from that server, so it must run before Api is first used. The render
 * helper fixes the name to Ravi and the quote to empty, so each test varies only what it checks.
 */
package app.eltefen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import app.eltefen.data.Api
import app.eltefen.data.BusinessProfile
import app.eltefen.data.Template
import app.eltefen.ui.render.PosterRenderer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PosterRendererTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Only the first two constructor arguments are set; everything else keeps its default, for
     * tests where only the background or the watermark matters.
     */
    private val plain = Template(1, 1)

    // started before anything touches Api, which reads the setting once
    init { AppStart.stub }

    private fun template(category: String, title: String) =
        runBlocking { Api.service.templates(category, "en") }.first { it.title == title }

    private fun render(t: Template, bg: String = Api.assetUrl(t.bgUrl), message: String = "", isPro: Boolean = false,
                       biz: BusinessProfile? = null, photo: String? = null): Bitmap =
        runBlocking { PosterRenderer.render(ctx, t, bg, "Ravi", photo, message, "", isPro, biz) }

    @Test fun backgroundIsTheSvgOrTheRasterOrElseTheDarkFill() {
        assertEquals(Color.parseColor("#F59E0B"), render(plain, Api.assetUrl("/assets/sunrise.svg")).getPixel(5, 5))
        assertEquals(Color.parseColor("#FFC94D"), render(plain, Api.assetUrl("/assets/gold.png")).getPixel(5, 5))
        // none.svg is expected to fail to load, which leaves the dark fill.
        assertEquals(Color.parseColor("#0B1020"), render(plain, Api.assetUrl("/assets/none.svg")).getPixel(5, 5))
    }

    @Test fun watermarkIsDrawnAtTheBottomUnlessPro() {
        val free = IntArray(SIZE * SIZE).also { render(plain).getPixels(it, 0, SIZE, 0, 0, SIZE, SIZE) }
        val pro = IntArray(SIZE * SIZE).also { render(plain, isPro = true).getPixels(it, 0, SIZE, 0, 0, SIZE, SIZE) }
        // getPixels copies the poster row by row into 1080*1080 ints, so index / SIZE is the row.
        // For example, index 1,100,000 is row 1018.
        val changedRows = free.indices.filter { free[it] != pro[it] }.map { it / SIZE }.toSet()
        assertTrue(changedRows.isNotEmpty())
        // Every pixel that differs between free and pro must lie in rows 1015 to 1060. That band
        // is where the watermark is drawn.
        assertTrue(changedRows.all { it in 1015..1060 })
    }

    @Test fun businessLayersComeFromTheBusinessAndTheMessageFromItsDefault() {
        val sale = template("offers", "Mega sale")
        val biz = BusinessProfile("Sharma Sweets", "98765 43210", AppStart.solidPng(ctx, Color.BLUE).toString(), brandColor = "#ef4444", setup = true)
        val branded = render(sale, biz = biz)
        // With a business, (20, 1000) takes the brand color and (929, 130) shows the blue logo.
        // Without one, the template's own colors appear at both points.
        assertEquals(Color.parseColor("#ef4444"), branded.getPixel(20, 1000))
        assertEquals(Color.BLUE, branded.getPixel(929, 130))
        val personal = render(sale)
        assertEquals(Color.parseColor("#5b8cff"), personal.getPixel(20, 1000))
        assertEquals(Color.parseColor("#B91C1C"), personal.getPixel(929, 130))
        // The template's default message is "Mega Sale", so passing it gives an identical poster,
        // while "Other" changes pixels.
        assertTrue(personal.sameAs(render(sale, message = "Mega Sale")))
        assertFalse(personal.sameAs(render(sale, message = "Other")))
    }

    @Test fun photoIsACircleWithAWhiteRing() {
        val glow = template("good-morning", "Morning glow")
        val layer = glow.layers.first { it.type == "photo" }
        // the data leaves out x, so the layer keeps its default centre
        val (cx, cy, r) = Triple(SIZE / 2, (layer.y * SIZE).toInt(), (layer.scale * SIZE).toInt())
        val poster = render(glow, photo = AppStart.solidPng(ctx, Color.RED).toString())
        assertEquals(Color.RED, poster.getPixel(cx, cy))
        // Four pixels inside the circle's top edge lies on the white ring, not the photo.
        assertEquals(Color.WHITE, poster.getPixel(cx, cy - r + 4))
        // The bounding square's corner lies outside the circle, so the background shows there.
        assertEquals(Color.parseColor("#F59E0B"), poster.getPixel(cx - r + 10, cy - r + 10))
    }

    private companion object { const val SIZE = 1080 }
}
