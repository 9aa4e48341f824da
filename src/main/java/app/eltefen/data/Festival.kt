/*
 * Describes one festival parsed from API JSON; every field has a default, so Gson keeps those
 * defaults for absent keys.
 */
package app.eltefen.data

import com.google.gson.annotations.SerializedName

data class Festival(
    val id: Int = 0,
    val slug: String = "",
    val name: String = "",
    @SerializedName("name_hi") val nameHi: String = "",
    val fdate: String = "",
    val kind: String = "national",
    val color: String = "#7c5bff",
    val icon: String = "🎉",
    val greeting: String = "",
)
