/*
 * Runs a small command-line client that prints the current profile and then each user id given
 * after the three credential arguments. An unknown id prints "not found". The first request error,
 * refused token or rate limit ends the run with a printed message. Both HTTP clients are closed
 * afterwards whatever the outcome.
 */
package ee.welvania.ktify.example

import ee.welvania.ktify.Ktify
import ee.welvania.ktify.model.auth.ClientCredentials
import ee.welvania.ktify.user.getCurrentProfile
import ee.welvania.ktify.user.getUserProfile
import ee.welvania.ktify.utils.AuthenticationException
import ee.welvania.ktify.utils.RateLimitException
import ee.welvania.ktify.utils.RequestException
import kotlinx.coroutines.runBlocking

/**
 * Prints the current profile, then each user id given, from the servers that the settings name.
 *
 * Arguments: client id, client secret, refresh token, user ids.
 */
fun main(args: Array<String>) = runBlocking {
    // Fewer than three arguments make args throw before any request is sent.
    val ktify = Ktify(ClientCredentials(args[0], args[1], args[2]))
    try {
        println("Current user: ${ktify.getCurrentProfile()}")
        for (userId in args.drop(3)) {
            println("User $userId: ${ktify.getUserProfile(userId) ?: "not found"}")
        }
    } catch (e: RequestException) {
        println("${e.message} ${e.error}")
    } catch (e: AuthenticationException) {
        println("${e.message} ${e.error}")
    } catch (e: RateLimitException) {
        println(e.message)
    } finally {
        // Closing both clients in finally releases their resources even after an uncaught
        // exception.
        ktify.jsonLessHttpClient.close()
        ktify.httpClient.close()
    }
}
