/*
 * Holds a list of tracks that kotlinx.serialization maps to a "tracks" field.
 */
package ee.welvania.ktify.model.track

import ee.welvania.ktify.model.Track
import kotlinx.serialization.Serializable

@Serializable
data class TracksResponse(
    val tracks: List<Track>
)
