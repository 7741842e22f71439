/*
 * Serializable wrapper that reads the list of devices from a devices key.
 */
package ee.welvania.ktify.model.player

import kotlinx.serialization.Serializable

@Serializable
data class AvailableDevices(
    val devices: List<Device>,
)
