/*
 * Stops the CardApiStub server during seeding, so Home and business mode show their load errors.
 * The server is then restarted and business categories must load after switching modes again.
 */
package app.eltefen

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.eltefen.data.Prefs
import java.net.URI
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The app starts while the API does not answer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OfflineTest {
    @get:Rule val app = AppStart { Prefs.save(it, "Ravi", "", "en"); AppStart.stub.stop() }

    @Test fun failedLoadsShowTheirErrorsAndBusinessLoadsAgain() {
        try {
            app.waitFor("Network error — check connection")
            app.compose.onNodeWithText("Business").performClick()
            app.waitFor("Business categories load nahi hui")
        } finally {
            // The server is restarted on its old port because Api reads the URL once. Doing it in
            // finally keeps the server up for later tests even if a wait here fails.
            AppStart.stub.start(URI(AppStart.stub.url).port)
        }
        app.compose.onNodeWithText("Personal").performClick()
        app.compose.onNodeWithText("Business").performClick()
        app.waitFor("ऑफ़र")
    }
}
