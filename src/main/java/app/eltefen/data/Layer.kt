package app.eltefen.data

/**
 * Only type is required; every other field falls back to its default.
 */
data class Layer(
    val type: String,
    val x: Float = 0.5f,
    val y: Float = 0.5f,
    val size: Float = 40f,
    val color: String = "#ffffff",
    val font: String = "regular",
    val align: String = "center",
    val shape: String = "circle",
    val scale: Float = 0.3f,
    val default: String = ""
)
