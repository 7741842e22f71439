/*
 * Stands in for a value of any type: reading consumes one JSON element and yields an empty string,
 * and writing always emits an empty string.
 */
package ee.welvania.ktify.model.player

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder

object AnyAsEmptyStringSerializer : KSerializer<Any> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor(
            serialName = "kotlin-any",
            kind = PrimitiveKind.STRING,
        )

    override fun deserialize(decoder: Decoder): Any {
        (decoder as JsonDecoder).decodeJsonElement()
        return ""
    }

    override fun serialize(encoder: Encoder, value: Any) {
        return encoder.encodeString("")
    }
}
