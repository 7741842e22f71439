package ee.welvania.ktify.utils

/**
 * Thrown when a token is refused or the API answers with an [AuthenticationErrorObject].
 */
class AuthenticationException(message: String, val error: AuthenticationErrorObject) : Exception(message)
