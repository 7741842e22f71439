/*
 * Ktify holds the client credentials and wires together a RequestHelper, a KtifyPlayer and a Ktor
 * HTTP client on OkHttp. The helper and player get this instance before httpClient is assigned,
 * since Kotlin initializes properties in declaration order, so their constructors must not read
 * httpClient. The client decodes JSON bodies and turns 4xx responses into typed exceptions, and on
 * a 429 it also stores when the rate limit ends in the helper.
 */
package ee.welvania.ktify

import ee.welvania.ktify.model.auth.ClientCredentials
import ee.welvania.ktify.player.KtifyPlayer
import ee.welvania.ktify.utils.AuthenticationErrorObject
import ee.welvania.ktify.utils.AuthenticationException
import ee.welvania.ktify.utils.ErrorObject
import ee.welvania.ktify.utils.RateLimitException
import ee.welvania.ktify.utils.RequestException
import ee.welvania.ktify.utils.RequestHelper
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import mu.KotlinLogging

class Ktify(val clientCredentials: ClientCredentials) {
    internal val logger = KotlinLogging.logger {  }

    internal val requestHelper = RequestHelper(clientCredentials, this)

    val player = KtifyPlayer(this)

    val httpClient = HttpClient(OkHttp) {

        install(ContentNegotiation) {
            json(
                Json {
                    // Fields in a response that the target model lacks are skipped instead of
                    // failing decoding.
                    ignoreUnknownKeys = true
                }
            )
        }

        HttpResponseValidator {
            handleResponseExceptionWithRequest { cause, _ ->
                // Will catch error statuses that have not thrown by client, server statuses will NOT be checked here
                if (cause is ClientRequestException) {
                    if (cause.response.status.value >= 400) {
                        if (cause.response.status == HttpStatusCode.TooManyRequests) {
                            // The expiry is the current time plus Retry-After seconds in
                            // milliseconds, so Retry-After 3 gives now + 3000; with no header the
                            // expiry is simply now.
                            requestHelper.rateLimitExpiryTimestamp = System.currentTimeMillis() + (
                                    cause.response.headers["Retry-After"]?.toInt()
                                        ?: 0
                                    ) * 1000
                            throw RateLimitException(
                                retryAfterMs = (cause.response.headers["Retry-After"]?.toInt() ?: 0) * 1000L
                            )
                        } else {
                            val body = cause.response.body<JsonObject>()
                            // A body with a message key is decoded as ErrorObject and checked
                            // first, so a body carrying both message and error ends in
                            // RequestException.
                            val errorObject = body["message"]?.let {
                                Json.Default.decodeFromJsonElement<ErrorObject>(body)
                            }
                            if (errorObject != null) {
                                throw RequestException(
                                    message = "Request failed!",
                                    error = errorObject
                                )
                            }

                            // Reached only when there is no message key; if error is missing too,
                            // this handler throws nothing of its own.
                            val authenticationErrorObject = body["error"]?.let {
                                Json.Default.decodeFromJsonElement<AuthenticationErrorObject>(body)
                            }
                            if (authenticationErrorObject != null) {
                                throw AuthenticationException(
                                    message = "Authentication failed!",
                                    error = authenticationErrorObject
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses the same OkHttp engine but installs neither ContentNegotiation nor the validator, so
     * its bodies are not decoded as JSON and 4xx responses are not mapped to these exceptions.
     */
    val jsonLessHttpClient = HttpClient(httpClient.engine)
}
