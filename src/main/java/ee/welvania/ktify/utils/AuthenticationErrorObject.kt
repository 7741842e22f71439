package ee.welvania.ktify.utils

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The body of a refused authentication, as the token endpoint sends it.
 */
@Serializable
data class AuthenticationErrorObject(
    val error: String,
    @SerialName("error_description")
    val errorDescription: String? = null,
)
