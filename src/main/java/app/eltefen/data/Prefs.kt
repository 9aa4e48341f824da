/*
 * Reads and writes user and business settings in a single DataStore preferences file. profile and
 * business each map the whole stored Preferences into an immutable snapshot, so collectors get a
 * new value after every edit, even one that touches only unrelated keys. save and saveBusiness
 * write their fields in one atomic edit and also set a completion flag (onboarded or biz_setup),
 * which nothing here ever clears. Missing keys fall back to empty strings, "hi" for language, a
 * fixed brand color, or false.
 */
package app.eltefen.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The app's one preferences file, read and edited by Prefs. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "eltefen")

object Prefs {
    private val NAME = stringPreferencesKey("name")
    private val PHOTO = stringPreferencesKey("photo")
    private val LANG = stringPreferencesKey("lang")
    private val ONBOARDED = booleanPreferencesKey("onboarded")
    private val PRO = booleanPreferencesKey("pro")

    private val BIZ_NAME = stringPreferencesKey("biz_name")
    private val BIZ_PHONE = stringPreferencesKey("biz_phone")
    private val BIZ_LOGO = stringPreferencesKey("biz_logo")
    private val BIZ_ADDR = stringPreferencesKey("biz_addr")
    private val BIZ_TAG = stringPreferencesKey("biz_tag")
    private val BIZ_COLOR = stringPreferencesKey("biz_color")
    private val BIZ_SETUP = booleanPreferencesKey("biz_setup")

    // These fallbacks match Profile's constructor defaults, so an empty file yields the same value
    // as Profile().
    fun profile(ctx: Context): Flow<Profile> = ctx.dataStore.data.map { p ->
        Profile(
            name = p[NAME].orEmpty(),
            photoUri = p[PHOTO].orEmpty(),
            lang = p[LANG] ?: "hi",
            onboarded = p[ONBOARDED] ?: false,
            isPro = p[PRO] ?: false,
        )
    }

    // Onboarding is marked done on any call, even with an empty name, and all four keys change
    // together.
    suspend fun save(ctx: Context, name: String, photoUri: String, lang: String) {
        ctx.dataStore.edit {
            it[NAME] = name
            it[PHOTO] = photoUri
            it[LANG] = lang
            it[ONBOARDED] = true
        }
    }

    // Only the pro flag is written, so the other stored keys keep their values.
    suspend fun setPro(ctx: Context, pro: Boolean) {
        ctx.dataStore.edit { it[PRO] = pro }
    }

    // This reads the same data stream as profile, so it also re-emits when a user key changes.
    fun business(ctx: Context): Flow<BusinessProfile> = ctx.dataStore.data.map { p ->
        BusinessProfile(
            bizName = p[BIZ_NAME].orEmpty(),
            bizPhone = p[BIZ_PHONE].orEmpty(),
            logoUri = p[BIZ_LOGO].orEmpty(),
            address = p[BIZ_ADDR].orEmpty(),
            tagline = p[BIZ_TAG].orEmpty(),
            brandColor = p[BIZ_COLOR] ?: "#5b8cff",
            setup = p[BIZ_SETUP] ?: false,
        )
    }

    // The incoming b.setup is not read: BIZ_SETUP is always stored as true.
    suspend fun saveBusiness(ctx: Context, b: BusinessProfile) {
        ctx.dataStore.edit {
            it[BIZ_NAME] = b.bizName
            it[BIZ_PHONE] = b.bizPhone
            it[BIZ_LOGO] = b.logoUri
            it[BIZ_ADDR] = b.address
            it[BIZ_TAG] = b.tagline
            it[BIZ_COLOR] = b.brandColor
            it[BIZ_SETUP] = true
        }
    }
}
