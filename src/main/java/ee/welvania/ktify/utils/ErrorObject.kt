package ee.welvania.ktify.utils

import kotlinx.serialization.Serializable

/**
 * The body of a failed API request.
 */
@Serializable
data class ErrorObject(
    val status: Int,
    val message: String,
)
