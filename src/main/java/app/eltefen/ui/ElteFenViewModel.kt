/*
 * Holds Compose-observable state for the app's screens: the user and business profiles, home
 * content (categories, daily quotes, upcoming festivals) and the templates of one category. On
 * creation it mirrors the profiles stored in Prefs into state for the ViewModel's lifetime. Each
 * load method runs on viewModelScope, calls Api.service and writes either the results or a
 * readable message into error. Saving the profile reloads home content afterwards, and business
 * categories are fetched only when business mode is entered with none loaded yet.
 */
package app.eltefen.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.eltefen.data.Api
import app.eltefen.data.BusinessProfile
import app.eltefen.data.Category
import app.eltefen.data.Festival
import app.eltefen.data.Prefs
import app.eltefen.data.Profile
import app.eltefen.data.Quote
import app.eltefen.data.Template
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ElteFenViewModel(app: Application) : AndroidViewModel(app) {

    var profile: Profile by mutableStateOf(Profile())
        private set
    var categories: List<Category> by mutableStateOf(emptyList())
        private set
    var daily: List<Quote> by mutableStateOf(emptyList())
        private set
    var upcoming: List<Festival> by mutableStateOf(emptyList())
        private set
    var templates: List<Template> by mutableStateOf(emptyList())
        private set

    /**
     * Any string is accepted; only "business" triggers loading in switchMode.
     */
    var mode: String by mutableStateOf("personal") // personal | business
    var business: BusinessProfile by mutableStateOf(BusinessProfile())
        private set
    var businessCategories: List<Category> by mutableStateOf(emptyList())
        private set

    var loadingHome by mutableStateOf(false)
    var loadingTemplates by mutableStateOf(false)
    var error: String? by mutableStateOf(null)

    init {
        // These collectors are the only writers of profile and business, so saveProfile and
        // saveBusiness reach the UI through Prefs rather than by direct assignment.
        viewModelScope.launch { Prefs.profile(getApplication()).collectLatest { profile = it } }
        viewModelScope.launch { Prefs.business(getApplication()).collectLatest { business = it } }
    }

    fun switchMode(m: String) {
        mode = m
        // An empty list after a failed load means the next switch to business tries again.
        if (m == "business" && businessCategories.isEmpty()) loadBusiness()
    }

    fun loadBusiness() {
        viewModelScope.launch {
            try {
                businessCategories = Api.service.categories("business")
            } catch (e: Exception) { error = "Business categories load nahi hui" }
        }
    }

    fun saveBusiness(b: BusinessProfile) {
        viewModelScope.launch { Prefs.saveBusiness(getApplication(), b) }
    }

    fun saveProfile(name: String, photoUri: String, lang: String) {
        viewModelScope.launch {
            Prefs.save(getApplication(), name, photoUri, lang)
            loadHome()
        }
    }

    fun loadHome() {
        viewModelScope.launch {
            loadingHome = true; error = null
            try {
                val lang = profile.lang.ifBlank { "hi" }
                // The three calls run one after another; if one throws, later ones are skipped and
                // earlier assignments stay.
                categories = Api.service.categories("consumer")
                daily = Api.service.daily(lang)
                upcoming = Api.service.upcomingFestivals(45)
            } catch (e: Exception) {
                error = "Network error — check connection"
            } finally { loadingHome = false }
        }
    }

    /** Counts loadTemplates calls, so that only the latest one's answer is kept. */
    private var templatesRequest = 0

    fun loadTemplates(categorySlug: String) {
        // Example: calls for A then B get 1 and 2; if A answers after B, 1 differs from 2, so A's
        // list, error and loading flag are all ignored.
        val request = ++templatesRequest
        viewModelScope.launch {
            // Clearing templates first means templateById never returns an entry from the
            // previously loaded category while this one loads or after it fails; an earlier call
            // that answers late changes nothing.
            loadingTemplates = true; error = null; templates = emptyList()
            try {
                val lang = profile.lang.ifBlank { "hi" }
                val list = Api.service.templates(categorySlug, lang)
                if (request == templatesRequest) templates = list
            } catch (e: Exception) {
                if (request == templatesRequest) error = "Could not load templates"
            } finally { if (request == templatesRequest) loadingTemplates = false }
        }
    }

    /**
     * Linear search; returns null when no id matches, including while the list is cleared during a
     * load.
     */
    fun templateById(id: Int): Template? = templates.firstOrNull { it.id == id }
}
