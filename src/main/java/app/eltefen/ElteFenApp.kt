/*
 * Supplies the app-wide Coil image loader, registering an SVG decoder so SVG images load, with
 * crossfade turned on.
 */
package app.eltefen

import android.app.Application
import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.SvgDecoder

/** Coil image loader with SVG support. */
class ElteFenApp : Application(), ImageLoaderFactory {
    /**
     * Coil calls this lazily to create its singleton loader.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .components { add(SvgDecoder.Factory()) }
        .crossfade(true)
        .build()
}
