/*
 * Declares the server API as Retrofit suspend calls. The GET endpoints return JSON lists of
 * categories, festivals, quotes and templates, and one POST sends an AiReq body and returns an
 * AiResp.
 */
package app.eltefen.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ElteFenService {
    @GET("api/categories") suspend fun categories(@Query("kind") kind: String? = null): List<Category>

    @GET("api/festivals/today") suspend fun festivalsToday(): List<Festival>

    @GET("api/festivals/upcoming") suspend fun upcomingFestivals(@Query("days") days: Int = 30): List<Festival>

    @GET("api/daily") suspend fun daily(@Query("lang") lang: String = "hi"): List<Quote>

    @GET("api/quotes")
    suspend fun quotes(@Query("category") category: String? = null, @Query("lang") lang: String = "hi"): List<Quote>

    /**
     * Retrofit leaves a null category or festival out of the query string. Paging starts at page
     * 1, and lang defaults to hi.
     */
    @GET("api/templates")
    suspend fun templates(
        @Query("category") category: String? = null,
        @Query("lang") lang: String = "hi",
        @Query("festival") festival: String? = null,
        @Query("page") page: Int = 1
    ): List<Template>

    @POST("api/ai/generate") suspend fun aiGenerate(@Body req: AiReq): AiResp
}
