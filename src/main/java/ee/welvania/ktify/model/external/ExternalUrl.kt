/*
 * Serializable holder for a single required spotify URL string, with no default.
 */
package ee.welvania.ktify.model.external

import kotlinx.serialization.Serializable

@Serializable
data class ExternalUrl(
    val spotify: String
)
