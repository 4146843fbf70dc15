/*
 * Encodes DefaultKeys as a plain list of strings and rebuilds it from such a list, so the wrapper
 * adds no structure of its own to the serialized form.
 */
package com.bramerel.dropin.uicore.serializer

import com.bramerel.dropin.uicore.api.DefaultKeys
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object DefaultKeysSerializer : KSerializer<DefaultKeys> {

    /**
     * The descriptor matches the list serializer used in both directions, so formats see a list of
     * strings.
     */
    override val descriptor: SerialDescriptor = ListSerializer(String.serializer()).descriptor

    override fun deserialize(decoder: Decoder): DefaultKeys {
        val parameter = decoder.decodeSerializableValue(ListSerializer(String.serializer()))
        return DefaultKeys(parameter)
    }

    override fun serialize(
        encoder: Encoder,
        value: DefaultKeys
    ) {
        encoder.encodeSerializableValue(ListSerializer(String.serializer()), value.parameters)
    }
}
