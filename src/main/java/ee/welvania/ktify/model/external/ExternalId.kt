/*
 * Serializable identifiers: isrc is required, while ean and upc default to null when absent.
 */
package ee.welvania.ktify.model.external

import kotlinx.serialization.Serializable

@Serializable
data class ExternalId(
    val ean: String? = null,
    val isrc: String,
    val upc: String? = null
)
