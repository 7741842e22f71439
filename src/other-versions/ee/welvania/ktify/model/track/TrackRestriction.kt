package ee.welvania.ktify.model.track

import ee.welvania.ktify.model.RestrictionType
import kotlinx.serialization.Serializable

/**
 * Track restriction information, if applicable.
 */
@Serializable
public data class TrackRestriction(
    /** The reason for the restriction. [RestrictionType] */
    val reason: RestrictionType
)
