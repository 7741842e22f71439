package ee.welvania.ktify.utils

/**
 * Thrown when the API answers a request with an [ErrorObject].
 */
class RequestException(message: String, val error: ErrorObject) : Exception(message)
