/*
 * Holds one quote parsed by Gson: snake_case keys map through SerializedName, and every field has
 * a default.
 */
package app.eltefen.data

import com.google.gson.annotations.SerializedName

data class Quote(
    val id: Int = 0,
    @SerializedName("category_slug") val categorySlug: String = "",
    val text: String = "",
    val lang: String = "hi",
    val author: String = "",
    @SerializedName("is_premium") val isPremium: Boolean = false
)
