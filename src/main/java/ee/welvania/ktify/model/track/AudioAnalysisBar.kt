package ee.welvania.ktify.model.track

import kotlinx.serialization.Serializable

/**
 * A single bar (measure) of an audio analysis.
 *
 * @property start Start position of this bar.
 * @property duration Duration of this bar.
 * @property confidence Confidence of this bar estimation.
 */
@Serializable
data class AudioAnalysisBar(
    val start: Double,
    val duration: Double,
    val confidence: Double,
)
