/*
 * Tests Ktify against a MockWebServer that answers from a queue in the order requests arrive. Each
 * test starts a fresh server, points both URL properties at it and builds a new Ktify, so tokens
 * and rate-limit state never carry across tests. Tests enqueue the token answer before the API
 * answers, because the first request always fetches a token. They then read the recorded requests
 * back in the same order.
 */
package ee.welvania.ktify

import ee.welvania.ktify.model.auth.ClientCredentials
import ee.welvania.ktify.model.player.AnyAsEmptyStringSerializer
import ee.welvania.ktify.user.getCurrentProfile
import ee.welvania.ktify.user.getUserProfile
import ee.welvania.ktify.utils.AuthenticationException
import ee.welvania.ktify.utils.RateLimitException
import ee.welvania.ktify.utils.RequestException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.Headers.Companion.headersOf
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class KtifyTest {
    private val server = MockWebServer()
    private lateinit var ktify: Ktify

    @BeforeEach
    fun setUp() {
        server.start()
        // These properties are read at construction, so they must be set before Ktify is built.
        System.setProperty("ktify.apiUrl", server.url("/v1/").toString())
        System.setProperty("ktify.tokenUrl", server.url("/api/token").toString())
        ktify = Ktify(ClientCredentials("id", "secret", "refresh"))
    }

    @AfterEach
    fun tearDown() = server.close()

    /**
     * Each extra header is given as a name followed by its value, after the JSON content type.
     */
    private fun enqueue(code: Int, body: String, vararg headers: String) =
        server.enqueue(MockResponse(code, headersOf("Content-Type", "application/json", *headers), body))

    private fun enqueueToken() = enqueue(200, """{"access_token":"tok","expires_in":3600}""")

    @Test
    fun `current profile is read with a refreshed token that is reused`() = runBlocking {
        enqueueToken()
        enqueue(200, """{"id":"u1","email":"a@x"}""")
        enqueue(200, """{"id":"u1"}""")

        assertEquals("a@x", ktify.getCurrentProfile().email)
        ktify.getCurrentProfile()

        val token = server.takeRequest()
        assertEquals("/api/token", token.url.encodedPath)
        // The form encodes the parameters in the order they were appended.
        assertEquals("grant_type=refresh_token&refresh_token=refresh", token.body!!.utf8())
        // Checks the Basic header built from the client id and secret given in setUp.
        assertEquals("Basic aWQ6c2VjcmV0", token.headers["Authorization"])
        // Both profile calls carry the same bearer token, and only one token request was queued,
        // so the second call must reuse the cached token.
        repeat(2) {
            val me = server.takeRequest()
            assertEquals("/v1/me", me.url.encodedPath)
            assertEquals("Bearer tok", me.headers["Authorization"])
        }
    }

    @Test
    fun `user profile is found, or null for an unknown id`() = runBlocking {
        enqueueToken()
        repeat(2) { enqueue(200, """{"id":"u2","display_name":"Bob"}""") }
        // The 404 with an ErrorObject body has to come back as null rather than as a
        // RequestException.
        enqueue(404, """{"status":404,"message":"Unknown"}""")

        assertEquals("Bob", ktify.getUserProfile("u2")?.displayName)
        assertNull(ktify.getUserProfile("nobody"))
    }

    @Test
    fun `a 429 throws and refuses the next requests unsent`() = runBlocking {
        enqueueToken()
        enqueue(429, """{"status":429,"message":"Slow down"}""", "Retry-After", "3")

        // Retry-After 3 is expected back as 3000 ms in the exception.
        assertEquals(3000L, assertThrows<RateLimitException> { ktify.getCurrentProfile() }.retryAfterMs)
        assertThrows<RateLimitException> { ktify.getCurrentProfile() }
        // Two requests reached the server: the token and the first profile call. The second call
        // was refused unsent.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun `error bodies and a refused token come back as typed exceptions`() = runBlocking {
        // With no token cached, this 400 answers the token request and becomes an
        // AuthenticationException.
        enqueue(400, """{"error":"invalid_client","error_description":"Bad"}""")
        assertEquals("invalid_client", assertThrows<AuthenticationException> { ktify.getCurrentProfile() }.error.error)

        enqueueToken()
        enqueue(401, """{"error":"invalid_token","error_description":"Bad"}""")
        enqueue(403, """{"status":403,"message":"Forbidden"}""")
        // The failed grant cached nothing, so this call first takes the queued token and then gets
        // the 401.
        assertEquals("invalid_token", assertThrows<AuthenticationException> { ktify.getCurrentProfile() }.error.error)
        // The token from the previous call is still valid, so no new token request is made and the
        // 403 answers the profile call directly.
        assertEquals(403, assertThrows<RequestException> { ktify.getCurrentProfile() }.error.status)
    }

    @Serializable
    data class Holder(@Serializable(with = AnyAsEmptyStringSerializer::class) val x: Any, val y: Int)

    @Test
    fun `any JSON value decodes and encodes as an empty string`() {
        /**
         * Both a string and a nested object holding a null decode to the empty string.
         */
        for (x in listOf("\"abc\"", """{"a":[1,null]}""")) {
            assertEquals(Holder("", 2), Json.decodeFromString<Holder>("""{"x":$x,"y":2}"""))
        }
        /**
         * Encoding ignores the value held, writing an empty string even for a list.
         */
        assertEquals("""{"x":"","y":2}""", Json.encodeToString(Holder(listOf(1), 2)))
    }
}
