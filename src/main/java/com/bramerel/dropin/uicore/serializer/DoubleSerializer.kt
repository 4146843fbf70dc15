/*
 * Writes a Double as its string form and parses it back, for formats where numbers are carried as
 * quoted text.
 */
package com.bramerel.dropin.uicore.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object DoubleSerializer : KSerializer<Double> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        "DoubleAsString",
        PrimitiveKind.STRING
    )

    override fun deserialize(decoder: Decoder): Double {
        return decoder.decodeString().toDouble()
    }

    override fun serialize(encoder: Encoder, value: Double) {
        encoder.encodeString(value.toString())
    }
}
