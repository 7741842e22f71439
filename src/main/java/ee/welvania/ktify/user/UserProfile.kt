package ee.welvania.ktify.user

import ee.welvania.ktify.Ktify
import ee.welvania.ktify.model.CurrentUser
import ee.welvania.ktify.model.PublicUser
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.takeFrom

/**
 * Gets detailed profile information about the current user (including the current user's username).
 *
 * **HTTP Status Codes**
 *
 * [HttpStatusCode.OK]: [CurrentUser]
 */
suspend fun Ktify.getCurrentProfile(): CurrentUser {
    return requestHelper.makeRequest<CurrentUser> {
        method = HttpMethod.Get
        // The path is appended to baseUrl with no separator added.
        url.takeFrom(requestHelper.baseUrl + "me")
    }
}

/**
 * Gets public profile information about a Spotify User.
 *
 * **HTTP Status Codes**
 *
 * [HttpStatusCode.OK]: [PublicUser]
 *
 * [HttpStatusCode.NotFound]: Returns null
 */
suspend fun Ktify.getUserProfile(userId: String): PublicUser? {
    // The profile is only fetched once a first request has answered with OK
    if (requestHelper.makeRequest {
            method = HttpMethod.Get
            url.takeFrom(requestHelper.baseUrl + "users/" + userId)
        } != HttpStatusCode.OK)
        // Every status other than OK gives null, so NotFound is only one of the cases that does.
        return null

    // This URL must stay the same as the one checked above, or the status test covers a different
    // resource.
    return requestHelper.makeRequest<PublicUser> {
        method = HttpMethod.Get
        url.takeFrom(requestHelper.baseUrl + "users/" + userId)
    }
}
