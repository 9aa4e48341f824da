package app.eltefen.data

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Keeps its trailing slash because Retrofit rejects base URLs not ending in '/'.
 */
const val BASE_URL = "https://api.cardmaker.example/"

object Api {
    /** The API root: the system property "eltefen.api" when set (e.g. a local server), else BASE_URL. */
    private val root: String = System.getProperty("eltefen.api", BASE_URL)

    /**
     * Built once, on first use.
     */
    val service: ElteFenService by lazy {
        Retrofit.Builder()
            .baseUrl(root)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ElteFenService::class.java)
    }

    /** Resolve a relative asset path returned by the API into a full URL. */
    fun assetUrl(path: String): String =
        if (path.startsWith("http")) path else root.trimEnd('/') + path
}
