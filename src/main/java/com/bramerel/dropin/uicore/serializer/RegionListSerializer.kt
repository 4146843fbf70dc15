/*
 * Serializes a list of Region values as a list of their alias names, and maps the names back to
 * regions when decoding.
 */
package com.bramerel.dropin.uicore.serializer

import com.bramerel.dropin.uicore.api.Region
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object RegionListSerializer : KSerializer<List<Region>> {

    override fun deserialize(decoder: Decoder): List<Region> {
        // Names for which Region.from returns null are dropped by mapNotNull, so decoding three
        // names where one is unknown yields two regions.
        return decoder.decodeSerializableValue(ListSerializer(String.serializer())).mapNotNull { region ->
            Region.from(region)
        }
    }

    override val descriptor: SerialDescriptor
        get() = ListSerializer(String.serializer()).descriptor

    override fun serialize(encoder: Encoder, value: List<Region>) {
        val strList = value.map {
            it.aliasName
        }
        encoder.encodeSerializableValue(ListSerializer(String.serializer()), strList)
    }
}
