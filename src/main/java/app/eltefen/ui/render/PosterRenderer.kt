/*
 * Composes a square poster bitmap from a remote background and a template's layer list, with all
 * work running on the IO dispatcher. render fills a dark base, then paints the background if it
 * can be fetched and decoded. It loads the photo and logo once through the content resolver, then
 * walks the layers in list order, so later layers paint over earlier ones. Each layer type goes to
 * a private drawer that turns the layer's fractional x, y and scale into pixels. A watermark goes
 * on last when the user is not pro.
 */
package app.eltefen.ui.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import app.eltefen.data.BusinessProfile
import app.eltefen.data.Layer
import app.eltefen.data.Template

import com.caverock.androidsvg.SVG

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renders a [Template] to a 1080x1080 [Bitmap] on-device.
 *
 * The background is drawn from an SVG (rasterized via androidsvg) or a decoded bitmap.
 * Layers are then composited:
 *  - photo: center-crop circle
 *  - name / biz_name / quote / message: wrapped text with shadow
 *  - business layers: biz_phone, brand_frame, logo
 *
 * Returns the rendered bitmap.
 */
object PosterRenderer {

    /**
     * Used for both width and height; layer coordinates are fractions of it, so x = 0.5 lands at
     * 540 px.
     */
    private const val SIZE = 1080

    suspend fun render(
        ctx: Context,
        template: Template,
        bgUrl: String,
        name: String,
        photoUri: String?,
        message: String,
        quote: String,
        isPro: Boolean,
        biz: BusinessProfile? = null,
    ): Bitmap = withContext(Dispatchers.IO) {
        val bmp = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // This fill stays visible when the background step fails, because runCatching swallows
        // every exception from the fetch and decode.
        canvas.drawColor(Color.parseColor("#0B1020"))

        runCatching {
            // readBytes blocks on the network, which is why the whole body runs on Dispatchers.IO.
            val bytes = URL(bgUrl).readBytes()
            val text = String(bytes, Charsets.UTF_8)
            // Text that starts with "<" after leading whitespace is treated as SVG markup;
            // anything else goes to BitmapFactory, and a null decode draws nothing.
            if (text.trimStart().startsWith("<")) {
                val svg = SVG.getFromString(text)
                val pic = svg.renderToPicture(SIZE, SIZE)
                canvas.drawPicture(pic, RectF(0f, 0f, SIZE.toFloat(), SIZE.toFloat()))
            } else {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let {
                    // A null source rect stretches the whole image to the square, so non-square
                    // images are distorted rather than cropped.
                    canvas.drawBitmap(it, null, RectF(0f, 0f, SIZE.toFloat(), SIZE.toFloat()), null)
                }
            }
        }

        val photo: Bitmap? = photoUri?.let { loadBitmap(ctx, Uri.parse(it)) }
        // A blank logo URI is skipped before parsing; a failed load gives null and the logo layer
        // is then omitted.
        val logo: Bitmap? = biz?.logoUri?.takeIf { it.isNotBlank() }?.let { loadBitmap(ctx, Uri.parse(it)) }

        // Layer types not listed below match no branch and draw nothing.
        for (layer in template.layers) {
            when (layer.type) {
                "photo" -> if (photo != null) drawCirclePhoto(canvas, photo, layer)
                "name" -> drawText(canvas, name, layer)
                "biz_name" -> drawText(canvas, biz?.bizName ?: "", layer)
                "quote" -> if (quote.isNotBlank()) drawText(canvas, quote, layer)
                "message" -> drawText(canvas, message.ifBlank { layer.default }, layer)
                "biz_phone" -> drawText(
                    canvas,
                    biz?.bizPhone?.takeIf { it.isNotBlank() }?.let { "📞 $it" } ?: "",
                    layer,
                )
                "brand_frame" -> drawBrandFrame(canvas, biz?.brandColor ?: "#5b8cff")
                "logo" -> if (logo != null) drawContainedLogo(canvas, logo, layer)
            }
        }

        // Drawn after every layer so nothing covers it.
        if (!isPro) drawWatermark(canvas)

        bmp
    }

    /**
     * "bold" and "semibold" give the same bold typeface; any other value gives the plain default.
     */
    private fun typeface(font: String): Typeface = when (font) {
        "bold" -> Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        "semibold" -> Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        else -> Typeface.DEFAULT
    }

    private fun drawText(canvas: Canvas, text: String, layer: Layer) {
        // This also drops the empty strings that render passes for missing business fields.
        if (text.isBlank()) return
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            // An unparsable colour falls back to white instead of aborting the render.
            color = runCatching { Color.parseColor(layer.color) }.getOrDefault(Color.WHITE)
            textSize = layer.size
            typeface = typeface(layer.font)
            setShadowLayer(8f, 0f, 3f, Color.parseColor("#66000000"))
        }
        // Text wraps at 86 percent of the width: 1080 * 0.86 = 928.8, truncated to 928 px.
        val maxWidth = (SIZE * 0.86f).toInt()
        val align = when (layer.align) {
            "left" -> Layout.Alignment.ALIGN_NORMAL
            "right" -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_CENTER
        }
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, maxWidth)
            .setAlignment(align)
            .setLineSpacing(0f, 1.1f)
            .build()
        val cx = layer.x * SIZE
        val cy = layer.y * SIZE
        canvas.save()
        // Centres the layout box on (x, y). With x = 0.5 the left edge is 540 - 464 = 76. The
        // vertical offset uses the laid-out height, so wrapped text stays centred.
        canvas.translate(cx - maxWidth / 2f, cy - layout.height / 2f)
        layout.draw(canvas)
        canvas.restore()
    }

    private fun drawCirclePhoto(canvas: Canvas, photo: Bitmap, layer: Layer) {
        // scale is the radius as a fraction of SIZE; scale 0.2 gives r = 216 and a 432 px cropped
        // image.
        val r = layer.scale * SIZE
        val cx = layer.x * SIZE
        val cy = layer.y * SIZE
        // coerceAtLeast(1) keeps the scaled bitmap from getting a zero size when scale is tiny or
        // zero.
        val cropped = centerCrop(photo, (2 * r).toInt().coerceAtLeast(1))
        val shader = BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.save()
        canvas.translate(cx - r, cy - r)
        val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }
        // The white full-radius circle shows as an 8 px ring around the photo, which is drawn at r
        // - 8.
        canvas.drawCircle(r, r, r, outline)
        paint.shader = shader
        // After the translate, the shader's origin meets the cropped bitmap's top-left corner, so
        // the photo sits inside the circle.
        canvas.drawCircle(r, r, r - 8f, paint)
        canvas.restore()
    }

    /** Solid brand-colour bar along the bottom of the poster. */
    private fun drawBrandFrame(canvas: Canvas, colorStr: String) {
        val c = runCatching { Color.parseColor(colorStr) }.getOrDefault(Color.parseColor("#5b8cff"))
        // The bar starts at 0.835 of the height, y = 901.8, and runs to the bottom edge.
        val barTop = (SIZE * 0.835f)
        val paint = Paint().apply { color = Color.parseColor("#11000000") }
        // soft shadow band above the strip
        canvas.drawRect(0f, barTop - 10f, SIZE.toFloat(), SIZE.toFloat(), paint)
        val bar = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = c }
        canvas.drawRect(0f, barTop, SIZE.toFloat(), SIZE.toFloat(), bar)
        // thin highlight
        val highlight = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#33FFFFFF") }
        canvas.drawRect(0f, barTop, SIZE.toFloat(), barTop + 4f, highlight)
    }

    /** Logo centered inside a white circular badge. */
    private fun drawContainedLogo(canvas: Canvas, logo: Bitmap, layer: Layer) {
        // A non-positive scale falls back to a radius of 12 percent of SIZE, 129.6 px.
        val radius = if (layer.scale > 0f) layer.scale * SIZE else SIZE * 0.12f
        val cx = layer.x * SIZE
        val cy = layer.y * SIZE
        // white badge behind the logo
        val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        canvas.drawCircle(cx, cy, radius, bg)
        val pad = radius * 0.18f
        val box = (radius - pad) * 2f
        // The smaller ratio fits the logo inside the padded square and keeps its aspect. Radius
        // 100 gives box 164, and a 400x200 logo scales by 0.41 to 164x82.
        val sf = minOf(box / logo.width, box / logo.height)
        val w = logo.width * sf
        val h = logo.height * sf
        val dst = RectF(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f)
        canvas.drawBitmap(logo, null, dst, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
    }

    private fun centerCrop(src: Bitmap, target: Int): Bitmap {
        // Takes the largest centred square before scaling; a 400x300 source is cut from x = 50, y
        // = 0.
        val size = minOf(src.width, src.height)
        val x = (src.width - size) / 2
        val y = (src.height - size) / 2
        val crop = Bitmap.createBitmap(src, x, y, size, size)
        return Bitmap.createScaledBitmap(crop, target, target, true)
    }

    private fun drawWatermark(canvas: Canvas) {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#CCFFFFFF")
            textSize = 26f
            textAlign = Paint.Align.CENTER
            setShadowLayer(6f, 0f, 2f, Color.parseColor("#88000000"))
        }
        canvas.drawText("Made with ElteFen", SIZE / 2f, 1050f, paint)
    }

    private fun loadBitmap(ctx: Context, uri: Uri): Bitmap? {
        return runCatching {
            // Any exception, or a null stream, yields null so the matching layer is skipped.
            ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
    }
}
