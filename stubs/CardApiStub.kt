// Stand-in for the card API server at BASE_URL, which can't be had here. A small working HTTP server
// on 127.0.0.1 that answers what ElteFenService declares from its own data file (stubs/cards.json),
// filtering and computing for real, and serves the assets that the templates name (stubs/assets).
// Tests start it and point the app at it with the system property "eltefen.api".
package cardapi

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.MonthDay
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

private const val PAGE_SIZE = 4

class CardApiStub(private val dir: File = File("stubs")) {
    private val gson = Gson()
    private val data = dir.resolve("cards.json").reader().use { JsonParser.parseReader(it).asJsonObject }
    private var server: HttpServer? = null

    /** Requests naming one of these categories wait until its latch is counted down: a slow answer, for tests. */
    val held = ConcurrentHashMap<String, CountDownLatch>()

    /** The root to give the app, e.g. "http://127.0.0.1:41234/". */
    var url = ""
        private set

    /** Starts on [port], or on a free one when 0. */
    fun start(port: Int = 0): CardApiStub {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> ex.use { handle(it) } }
        // one thread a request, so a held one doesn't hold up the rest
        s.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        s.start()
        server = s
        url = "http://127.0.0.1:${s.address.port}/"
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        q["category"]?.let { held[it]?.await() }
        val path = ex.requestURI.path
        val lang = q["lang"] ?: "hi"
        val answer: Any? = when (path) {
            "/api/categories" -> list("categories").filter { q["kind"] == null || it.str("kind") == q["kind"] }
            "/api/festivals/today" -> festivals(0)
            "/api/festivals/upcoming" -> festivals(q["days"]?.toLong() ?: 30)
            "/api/daily" -> daily(lang)
            "/api/quotes" -> quotes(q["category"], lang)
            "/api/templates" -> templates(q["category"], lang, q["festival"], q["page"]?.toInt() ?: 1)
            "/api/ai/generate" -> if (ex.requestMethod == "POST") generate(JsonParser.parseReader(ex.requestBody.reader()).asJsonObject) else null
            else -> return asset(ex, path.removePrefix("/assets/"))
        }
        if (answer == null) send(ex, 404, "text/plain", "not found".toByteArray())
        else send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
    }

    private fun list(name: String) = data.getAsJsonArray(name).map { it.asJsonObject }
    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    /** The festivals of the next [days] days from today, each with its next date as fdate, soonest first. */
    private fun festivals(days: Long): List<JsonObject> {
        val today = LocalDate.now()
        return list("festivals").map { f ->
            val date = MonthDay.parse("--" + f.str("day")).atYear(today.year)
            f.deepCopy().apply {
                remove("day")
                addProperty("fdate", (if (date.isBefore(today)) date.plusYears(1) else date).toString())
            }
        }.filter { it.str("fdate")!! <= today.plusDays(days).toString() }.sortedBy { it.str("fdate") }
    }

    private fun quotes(category: String?, lang: String) =
        list("quotes").filter { (category == null || it.str("category_slug") == category) && it.str("lang") == lang }

    /** Three quotes of [lang], starting at a place that moves on by one every day. */
    private fun daily(lang: String): List<JsonObject> {
        val pool = quotes(null, lang)
        if (pool.isEmpty()) return pool
        val start = LocalDate.now().dayOfYear % pool.size
        return List(minOf(3, pool.size)) { pool[(start + it) % pool.size] }
    }

    private fun templates(category: String?, lang: String, festival: String?, page: Int): List<JsonObject> {
        val categoryId = category?.let { slug -> list("categories").firstOrNull { it.str("slug") == slug }?.get("id")?.asInt ?: return emptyList() }
        return list("templates").filter {
            (categoryId == null || it.get("category_id").asInt == categoryId) && it.str("lang") == lang &&
                (festival == null || it.str("festival_slug") == festival)
        }.drop((page - 1).coerceAtLeast(0) * PAGE_SIZE).take(PAGE_SIZE)
    }

    /** [count] lines from the quotes of the category and language, each led by the topic when one is given. */
    private fun generate(req: JsonObject): JsonObject {
        val pool = quotes(req.str("category"), req.str("lang") ?: "hi").map { it.str("text")!! }
        val topic = req.str("topic").orEmpty().trim()
        val count = if (pool.isEmpty()) 0 else (req.get("count")?.asInt ?: 1).coerceIn(0, 10)
        val items = List(count) { pool[it % pool.size].let { line -> if (topic.isEmpty()) line else "$topic: $line" } }
        return JsonObject().apply { add("items", gson.toJsonTree(items)); addProperty("source", "stub") }
    }

    private fun asset(ex: HttpExchange, name: String) {
        val file = dir.resolve("assets").listFiles()?.firstOrNull { it.name == name }
            ?: return send(ex, 404, "text/plain", "not found".toByteArray())
        send(ex, 200, if (name.endsWith(".svg")) "image/svg+xml" else "image/png", file.readBytes())
    }

    private fun send(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.write(body)
    }
}
