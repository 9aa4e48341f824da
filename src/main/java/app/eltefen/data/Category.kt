package app.eltefen.data

import com.google.gson.annotations.SerializedName

// ---- API models ----
data class Category(
    val id: Int = 0,
    val slug: String = "",
    val name: String = "",
    @SerializedName("name_hi") val nameHi: String = "",
    val icon: String = "✨",
    val kind: String = "consumer",
    val color: String = "#5b8cff",
)
