/*
 * Holds the disallows object, typed through an aliased import of the track actions type.
 */
package ee.welvania.ktify.model.player

import ee.welvania.ktify.model.TrackActionsDisallows as Disallows
import kotlinx.serialization.Serializable

@Serializable
data class CurrentPlaybackActions(
    val disallows: Disallows,
)
