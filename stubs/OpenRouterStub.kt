// Stand-in for the OpenRouter API on loopback, serving the two calls that AiClient makes:
//   GET  /key               401 unless the Bearer key is the one it was started with; else
//                           data.usage (what it has served so far), data.limit, data.is_free_tier.
//   POST /chat/completions  401 for another key; 404 when it serves neither the model nor any of
//                           the fallback "models"; else choices[0].message.content built from the
//                           request: the statute sections quoted in the user's message, named in
//                           the "Section 302 PPC" form, and the disclaimer that AiClient's system
//                           prompt asks for. No language model is behind it.
package com.lordavan.paklawai.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

/**
 * Charges every paid model a micro-dollar per four characters of request plus reply, where
 * OpenRouter prices each model by its own token rates: 400 and 100 characters give 125, so
 * 0.000125. It reports is_free_tier as true only while that usage is zero. It reads only model,
 * models and the last message, and replies with just model and choices, where OpenRouter also
 * sends an id and token usage.
 */
class OpenRouterStub(
    private val apiKey: String,
    private val models: Set<String>,
    private val limit: Double? = null,
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://${server.address.address.hostAddress}:${server.address.port}/api/v1"

    /** Dollars charged so far: a micro-dollar a token on paid models, nothing on ":free" ones. */
    @Volatile var usage = 0.0
        private set
    /** The last chat request's body, as received. */
    @Volatile var lastChat: JSONObject? = null
        private set

    init {
        server.createContext("/api/v1/key") { ex ->
            if (!authorised(ex)) return@createContext unauthorised(ex)
            val data = JSONObject().put("label", "stub").put("usage", usage)
                .put("limit", limit ?: JSONObject.NULL).put("is_free_tier", usage == 0.0)
            send(ex, 200, JSONObject().put("data", data))
        }
        server.createContext("/api/v1/chat/completions") { ex ->
            if (!authorised(ex)) return@createContext unauthorised(ex)
            val req = JSONObject(ex.requestBody.bufferedReader().use { it.readText() })
            lastChat = req
            val fallbacks = req.optJSONArray("models") ?: JSONArray()
            val wanted = listOf(req.getString("model")) + (0 until fallbacks.length()).map { fallbacks.getString(it) }
            val model = wanted.firstOrNull { it in models }
                ?: return@createContext send(ex, 404, error(404, "No endpoints found for ${req.getString("model")}."))
            val messages = req.getJSONArray("messages")
            val content = answer(messages.getJSONObject(messages.length() - 1).getString("content"))
            if (!model.endsWith(":free")) usage += (req.toString().length + content.length) / 4 * 0.000001
            val choice = JSONObject().put("index", 0)
                .put("message", JSONObject().put("role", "assistant").put("content", content))
            send(ex, 200, JSONObject().put("model", model).put("choices", JSONArray().put(choice)))
        }
        server.start()
    }

    /** Names each "[PPC Section 302] heading" block that AiClient put in the user message. */
    private fun answer(userMessage: String): String {
        val cited = Regex("""^\[(.+) (\S+) (\S+)] (.*)$""", RegexOption.MULTILINE).findAll(userMessage)
            .map { m -> val (law, unit, no, heading) = m.destructured; "$unit $no $law ($heading)" }.toList()
        val body = if (cited.isEmpty()) {
            "The provided context does not contain a matching provision, so no section can be cited. " +
                "Check the relevant statute directly."
        } else {
            "(1) Applicable sections: " + cited.joinToString("; ") + "."
        }
        return "$body\nThis is general legal information, not legal advice."
    }

    private fun authorised(ex: HttpExchange) = ex.requestHeaders.getFirst("Authorization") == "Bearer $apiKey"

    private fun unauthorised(ex: HttpExchange) = send(ex, 401, error(401, "No auth credentials found"))

    private fun error(code: Int, message: String) =
        JSONObject().put("error", JSONObject().put("code", code).put("message", message))

    private fun send(ex: HttpExchange, code: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
