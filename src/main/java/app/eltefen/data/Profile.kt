/*
 * Immutable snapshot of the user's stored settings, built by Prefs.profile.
 */
package app.eltefen.data

data class Profile(
    val name: String = "",
    val photoUri: String = "",
    val lang: String = "hi",
    val onboarded: Boolean = false,
    val isPro: Boolean = false,
)
