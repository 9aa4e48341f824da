/*
 * Holds a list of generated text items plus their reported source.
 */
package app.eltefen.data

data class AiResp(val items: List<String>, val source: String)
