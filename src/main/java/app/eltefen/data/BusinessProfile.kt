package app.eltefen.data

// Business branding.
data class BusinessProfile(
    val bizName: String = "",
    val bizPhone: String = "",
    val logoUri: String = "",
    val address: String = "",
    val tagline: String = "",
    val brandColor: String = "#5b8cff",
    val setup: Boolean = false,
)
