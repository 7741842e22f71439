package ee.welvania.ktify.model.track

import ee.welvania.ktify.model.Track
import kotlinx.serialization.Serializable

/**
 * Contains a set of recommended tracks, and seeds that were used to generate the recommended tracks.
 */
@Serializable
public data class Recommendations(

    /** An array of recommendation seed objects. */
    val seeds: List<RecommendationSeed>,

    /** An array of track objects. */
    val tracks: List<Track>
)
