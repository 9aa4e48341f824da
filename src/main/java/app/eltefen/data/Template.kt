/*
 * Describes one image template from JSON: background and thumbnail URLs, a width-by-height canvas
 * that defaults to 1080 square, and its Layer list. Unlike the other fields, festivalSlug may be
 * null.
 */
package app.eltefen.data

import com.google.gson.annotations.SerializedName

data class Template(
    val id: Int = 0,
    @SerializedName("category_id") val categoryId: Int = 0,
    val title: String = "",
    val lang: String = "hi",
    @SerializedName("bg_url") val bgUrl: String = "",
    @SerializedName("thumb_url") val thumbUrl: String = "",
    val width: Int = 1080,
    val height: Int = 1080,
    val layers: List<Layer> = emptyList(),
    val tags: String = "",
    @SerializedName("is_premium") val isPremium: Boolean = false,
    @SerializedName("festival_slug") val festivalSlug: String? = null
)
