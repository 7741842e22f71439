package ee.welvania.ktify.utils

/**
 * Thrown on a 429 answer, and for every request made before [retryAfterMs] has passed.
 */
class RateLimitException(val retryAfterMs: Long) : Exception("Rate limited, retry after $retryAfterMs ms")
