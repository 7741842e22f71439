/*
 * Serializable pair of an optional "is_playing" flag and a required nested set of disallow flags.
 */
package ee.welvania.ktify.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrackActions(
    @SerialName("is_playing")
    val isPlaying: Boolean? = null,
    val disallows: TrackActionsDisallows
)
