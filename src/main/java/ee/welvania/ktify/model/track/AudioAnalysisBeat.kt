package ee.welvania.ktify.model.track

import kotlinx.serialization.Serializable

/**
 * A single beat of an audio analysis.
 *
 * @property start Start position of this beat.
 * @property duration Duration of this beat.
 * @property confidence Confidence of this beat estimation.
 */
@Serializable
data class AudioAnalysisBeat(
    val start: Double,
    val duration: Double,
    val confidence: Double,
)
