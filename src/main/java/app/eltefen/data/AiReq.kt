package app.eltefen.data

// ---- requests / responses ----
data class AiReq(val category: String, val lang: String, val topic: String = "", val count: Int = 1)
