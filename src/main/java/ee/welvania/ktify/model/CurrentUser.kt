package ee.welvania.ktify.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The current user's profile, with the private fields that only they may read.
 */
@Serializable
data class CurrentUser(
    val id: String,
    @SerialName("display_name")
    val displayName: String? = null,
    val email: String? = null,
    val country: String? = null,
    val product: String? = null,
)
