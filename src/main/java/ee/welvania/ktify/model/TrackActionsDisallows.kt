/*
 * Serializable pausing and resuming flags; each field that is absent decodes as null.
 */
package ee.welvania.ktify.model

import kotlinx.serialization.Serializable

@Serializable
data class TrackActionsDisallows(
    val pausing: Boolean? = null,
    val resuming: Boolean? = null
)
