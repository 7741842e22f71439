/*
 * Sends API requests with a bearer token that it gets from the token endpoint by the refresh-token
 * grant and keeps until it expires. Both makeRequest variants build an HttpRequestBuilder and pass
 * it to send. send first refuses every request while rateLimitExpiryTimestamp lies in the future,
 * then attaches the token from getAccessToken and sends through ktify.httpClient. The token itself
 * is fetched through ktify.jsonLessHttpClient. The rate-limit expiry, the token and its expiry are
 * shared by all requests made through one instance.
 */
package ee.welvania.ktify.utils

import ee.welvania.ktify.Ktify
import ee.welvania.ktify.model.auth.ClientCredentials
import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.basicAuth
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.parameters
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * Sends the API requests of [ktify] with an access token got for [clientCredentials].
 *
 * The system properties `ktify.apiUrl` and `ktify.tokenUrl` point it at other servers.
 */
class RequestHelper(private val clientCredentials: ClientCredentials, private val ktify: Ktify) {
    /** Until this time (epoch milliseconds) every request throws [RateLimitException] unsent. */
    var rateLimitExpiryTimestamp: Long = 0

    /** The API's root; request paths are appended to it. */
    val baseUrl: String = System.getProperty("ktify.apiUrl", "https://api.spotify.com/v1/")

    /**
     * Like baseUrl, this is read once at construction, so setting the property afterwards has no
     * effect on an existing instance.
     */
    private val tokenUrl: String = System.getProperty("ktify.tokenUrl", "https://accounts.spotify.com/api/token")

    /**
     * Null until a token is first granted; a refused grant leaves it unchanged, so the next
     * request asks again.
     */
    private var accessToken: String? = null

    /**
     * In epoch milliseconds; together with the null token it makes the first call fetch a token.
     */
    private var accessTokenExpiryTimestamp: Long = 0

    /**
     * Sends the request that [builder] makes and decodes its body; an error status throws.
     */
    suspend inline fun <reified T> makeRequest(builder: HttpRequestBuilder.() -> Unit): T {
        // expectSuccess is applied after builder, so builder cannot turn it off, and a non-2xx
        // answer fails in the client instead of being decoded as T.
        return send(HttpRequestBuilder().apply(builder).apply { expectSuccess = true }).body()
    }

    /**
     * Sends the request that [builder] makes and returns its status, whatever it is.
     */
    @JvmName("makeStatusRequest")
    suspend fun makeRequest(builder: HttpRequestBuilder.() -> Unit): HttpStatusCode {
        // Unlike the reified variant, this one does not force expectSuccess.
        return send(HttpRequestBuilder().apply(builder)).status
    }

    @PublishedApi
    internal suspend fun send(request: HttpRequestBuilder): HttpResponse {
        // With the expiry at 10000 and the clock at 7000, 3000 ms remain and the request throws;
        // at zero or below it goes on, so the initial 0 never blocks.
        val retryAfterMs = rateLimitExpiryTimestamp - System.currentTimeMillis()
        if (retryAfterMs > 0) {
            throw RateLimitException(retryAfterMs = retryAfterMs)
        }
        // The rate-limit check comes first, so a refused request never triggers a token fetch.
        request.bearerAuth(getAccessToken())
        return ktify.httpClient.request(request)
    }

    /**
     * Gets an access token by the refresh-token grant, or the one got before while it is valid.
     */
    private suspend fun getAccessToken(): String {
        // The cached token counts only while the clock is strictly before its expiry.
        accessToken?.let { if (System.currentTimeMillis() < accessTokenExpiryTimestamp) return it }

        val response = ktify.jsonLessHttpClient.submitForm(
            url = tokenUrl,
            formParameters = parameters {
                append("grant_type", "refresh_token")
                append("refresh_token", clientCredentials.refreshToken)
            },
        ) {
            // The client id and secret go in the Basic header, while the refresh token goes in the
            // form body.
            basicAuth(clientCredentials.clientId, clientCredentials.clientSecret)
        }
        // Any status other than 200 throws; a body that does not match AuthenticationErrorObject
        // makes decoding throw instead.
        if (response.status != HttpStatusCode.OK) {
            throw AuthenticationException(
                message = "Authentication failed!",
                error = Json.Default.decodeFromString(response.bodyAsText()),
            )
        }

        val body = Json.Default.parseToJsonElement(response.bodyAsText()).jsonObject
        // expires_in is in seconds: 3600 gives an expiry of now plus 3600000 ms. getValue throws
        // if the key is missing.
        accessTokenExpiryTimestamp = System.currentTimeMillis() + body.getValue("expires_in").jsonPrimitive.long * 1000
        // The token is cached only after both fields have been read, so a malformed answer stores
        // nothing.
        return body.getValue("access_token").jsonPrimitive.content.also { accessToken = it }
    }
}
