package app.eltefen.data

/**
 * Every field has a default, so Kotlin gives Gson a no-argument constructor and a field that the
 * JSON leaves out keeps its default; a layer without a type draws nothing.
 */
data class Layer(
    val type: String = "",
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
