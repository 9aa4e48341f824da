/*
 * Writes a bitmap as a full-quality PNG into a "shared" folder under the app cache on the IO
 * dispatcher, then offers it to other apps as a FileProvider content URI through an ACTION_SEND
 * chooser. Both share and saveCopy write through saveToCache.
 */
package app.eltefen.ui.render

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ShareUtil {

    /** Save bitmap to cache, then fire an ACTION_SEND chooser. */
    suspend fun share(ctx: Context, bmp: Bitmap, caption: String = "") {
        val file = saveToCache(ctx, bmp)
        val uri: Uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            // A blank caption, including the default empty string, adds no text extra.
            if (caption.isNotBlank()) putExtra(Intent.EXTRA_TEXT, caption)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // NEW_TASK lets startActivity work when ctx is not an Activity.
        ctx.startActivity(Intent.createChooser(intent, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Save a copy to the app cache dir and return the file. */
    suspend fun saveCopy(ctx: Context, bmp: Bitmap): File = saveToCache(ctx, bmp)

    private suspend fun saveToCache(ctx: Context, bmp: Bitmap): File = withContext(Dispatchers.IO) {
        val dir = File(ctx.cacheDir, "shared").also { it.mkdirs() }
        // Each call makes a new millisecond-stamped file, so older copies stay in the cache.
        val file = File(dir, "eltefen_${System.currentTimeMillis()}.png")
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        file
    }
}
