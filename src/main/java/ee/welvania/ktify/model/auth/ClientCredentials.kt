package ee.welvania.ktify.model.auth

/**
 * The app's client id and secret, and the refresh token of the user whose requests are made.
 */
class ClientCredentials(
    val clientId: String,
    val clientSecret: String,
    val refreshToken: String,
)
