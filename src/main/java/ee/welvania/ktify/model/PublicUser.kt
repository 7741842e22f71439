package ee.welvania.ktify.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The public part of a user's profile.
 */
@Serializable
data class PublicUser(
    val id: String,
    @SerialName("display_name")
    val displayName: String? = null,
)
