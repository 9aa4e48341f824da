/*
 * Calls Api.service directly against CardApiStub and checks the filtering the server applies. It
 * also checks that ShareUtil.saveCopy writes a decodable PNG under a folder named shared.
 */
package app.eltefen

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import app.eltefen.data.AiReq
import app.eltefen.data.Api
import app.eltefen.ui.render.ShareUtil
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** ElteFenService's calls that no screen makes, and ShareUtil.saveCopy. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServiceCallsTest {
    @Test fun festivalsTodayQuotesAiAndTemplatePages() = runBlocking {
        // Reading stub starts the server and sets the API property before Api.service is first
        // used.
        AppStart.stub
        val api = Api.service
        // fdate is compared with today's ISO date string, so the today endpoint must return only
        // today's festivals.
        assertTrue(api.festivalsToday().all { it.fdate == LocalDate.now().toString() })

        val quotes = api.quotes("birthday", "en")
        assertTrue(quotes.isNotEmpty() && quotes.all { it.categorySlug == "birthday" && it.lang == "en" })

        val ai = api.aiGenerate(AiReq("birthday", "en", "Asha", 3))
        assertEquals(3, ai.items.size)
        // Each generated line must contain the topic and one of the category's English quotes.
        assertTrue(ai.items.all { "Asha" in it && quotes.any { q -> q.text in it } })

        val diwali = api.templates(lang = "en", festival = "diwali")
        assertTrue(diwali.isNotEmpty() && diwali.all { it.festivalSlug == "diwali" && it.lang == "en" })
        val second = api.templates(lang = "en", page = 2)
        // The default first page and page 2 must share no template, so paging does not repeat
        // items.
        assertTrue(second.isNotEmpty() && second.none { it in api.templates(lang = "en") })
    }

    @Test fun saveCopyWritesThePngUnderShared() = runBlocking {
        val bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        val file = ShareUtil.saveCopy(ApplicationProvider.getApplicationContext(), bmp)
        // The file's parent folder must be named shared, the folder that sharing serves.
        assertEquals("shared", file.parentFile!!.name)
        val png = file.readBytes()
        assertEquals(Color.GREEN, BitmapFactory.decodeByteArray(png, 0, png.size).getPixel(3, 3))
    }
}
