/*
 * Holds one tatum's start, duration and confidence as a kotlinx-serializable value.
 */
package ee.welvania.ktify.model.track

import kotlinx.serialization.Serializable

@Serializable
data class AudioAnalysisTatum(
    val start: Double,
    val duration: Double,
    val confidence: Double
)
