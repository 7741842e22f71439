package ee.welvania.ktify.model.track

import ee.welvania.ktify.model.Track
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A track saved by the user, together with the time it was saved.
 */
@Serializable
public data class SavedTrack(
    /** The date and time the track was saved. */
    @SerialName("added_at")
    val addedAt: String,

    /** Information about the track. */
    val track: Track
)
