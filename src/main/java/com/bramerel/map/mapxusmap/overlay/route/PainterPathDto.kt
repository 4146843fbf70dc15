/*
 * Splits a planned route into drawable segments, one per floor visit, outdoor stretch, shuttle-bus
 * leg or waypoint. The constructor runs dealWithPath once over the route's instructions in order.
 * Each instruction gets a key, and a new Paragraph is created when the key changes. The Paragraph
 * records venue data, its start and end turning types, a line colour and its share of the path
 * coordinates. keys keeps the paragraphs in route order, paragraphs maps each key to its
 * Paragraph, and venueKeyMap maps each key to "venueId-ordinal" or "outdoor".
 */
package com.bramerel.map.mapxusmap.overlay.route

import android.util.Log
import com.mapbox.mapboxsdk.geometry.LatLng
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto

/**
 * The getters return these same mutable collections, so a caller passing its own list or maps gets
 * them filled during construction.
 */
class PainterPathDto(
    pathDto: PathDto,
    val startPoint: IndoorLatLng,
    val endPoint: IndoorLatLng,
    private val mutableKeys: MutableList<String> = mutableListOf(),
    private val mutableVenueKeyMap: MutableMap<String, String> = mutableMapOf(),
    private val mutableParagraphs: MutableMap<String, Paragraph> = mutableMapOf()
) {
    val keys
        get() = mutableKeys
    val paragraphs
        get() = mutableParagraphs

    val venueKeyMap: MutableMap<String, String>
        get() = mutableVenueKeyMap

    init {
        dealWithPath(pathDto)
    }

    /**
     * Walks instructions in order and depends on the last added key, so instruction order decides
     * which paragraphs exist and how their ends join.
     */
    private fun dealWithPath(pathDto: PathDto) {
        val coordinates = pathDto.points.coordinates
        val instructions = pathDto.instructions
        var previousParagraph: Paragraph? = null
        instructions.forEach instruction@{ instructionDto: InstructionDto ->
            val previousKey = mutableKeys.lastOrNull() ?: ""
            // key means floor
            var key =
                if (instructionDto.buildingId.isNullOrBlank() || instructionDto.floorId.isNullOrBlank() || instructionDto.venueId.isNullOrBlank() || instructionDto.ordinal.isNullOrBlank()) {
                    "outdoor"
                } else {
                    // All four ids were checked non-blank above, so the key here is the floor id.
                    instructionDto.floorId ?: String.format("%s-%s", instructionDto.buildingId, "")
                }
            val sign = instructionDto.sign
            if (sign == 104 || sign == 105 || sign == 106 || sign == 107) {
                key = "ShuttleBus-$key"
            }
            // waypoint 的 key 特殊处理
            if (sign == 5) {
                key = "Waypoint-$key"
            }

            // 如果 waypoint 跟上一个点所在楼层相同就不需要重命名
            if (previousKey.isNotBlank() && previousKey.startsWith(key)) {
                key = previousKey
            } else {
                // A revisited floor gets a count suffix: with keys ["F1", "F2"], a new "F1"
                // matches one key and becomes "F1-1".
                val keyCount = mutableKeys.count {
                    it.startsWith(key)
                }
                if (keyCount != 0) {
                    key = "$key-$keyCount"
                }
            }
            // Shuttle and waypoint prefixes keep "outdoor" inside the key, so the case-insensitive
            // contains still maps them to "outdoor".
            if (key.contains("outdoor", true)) {
                mutableVenueKeyMap[key] = "outdoor"
            } else {
                mutableVenueKeyMap[key] = String.format("%s-%s", instructionDto.venueId, instructionDto.ordinal)
            }
            Log.i("PainterPathDto", "dealWithPath: $key")
            // a new paragraph starts when the key changes or at a waypoint
            if (!(previousKey == key && sign != 5)) {
                // The paragraph under previousKey is the one just left; its end type is set to
                // match the new paragraph's start.
                val paragraph = mutableParagraphs[previousKey]
                // 创建一个paragraph对象
                previousParagraph = Paragraph(key = key, venueId = instructionDto.venueId, buildingId = instructionDto.buildingId, floorId = instructionDto.floorId, ordinal = instructionDto.ordinal)
                when (sign) {
                    200, 201 -> {
                        //进出楼
                        previousParagraph?.startPointType = ParagraphTurningType.BuildingGate
                        paragraph?.endPointType = ParagraphTurningType.BuildingGate
                    }
                    5 -> {
                        //经过waypoint
                        previousParagraph?.startPointType = ParagraphTurningType.Waypoint
                        paragraph?.endPointType = ParagraphTurningType.Waypoint
                    }
                    else -> {
                        // Otherwise the new paragraph starts as the last one ended; with no
                        // earlier paragraph it is the route's start point.
                        if (paragraph != null) {
                            previousParagraph?.startPointType = paragraph.endPointType
                        } else {
                            previousParagraph?.startPointType = ParagraphTurningType.StartEndPoint
                        }
                    }
                }
                mutableParagraphs[key] = previousParagraph!!
                mutableKeys.add(key)
            }
            // Line colour is 2 for shuttle-bus signs, 0 outdoors and 1 indoors, and it is reset on
            // every instruction of the paragraph.
            if (sign == 104 || sign == 105 || sign == 106 || sign == 107) {
                previousParagraph?.lineColorType = 2
            } else if (key.contains("outdoor", true)) {
                previousParagraph?.lineColorType = 0
            } else {
                previousParagraph?.lineColorType = 1
            }
            // instructions that don't change floor add their path points to the paragraph
            if (previousParagraph == null || sign != -100) {
                if (sign != 100) {
                    if (sign != 200 && sign != 201) {
                        if (sign == 5) {
                            // 经过点
                            previousParagraph?.endPointType = ParagraphTurningType.Waypoint
                        } else if (sign == 4) {
                            // 目的点
                            previousParagraph?.endPointType = ParagraphTurningType.StartEndPoint
                        }
                    } else {
                        // 进出楼
                        previousParagraph?.endPointType = ParagraphTurningType.BuildingGate
                    }
                    // interval holds inclusive start and end indexes into the route coordinates,
                    // e.g. [3, 5] adds points 3, 4 and 5.
                    val index1 = instructionDto.interval[0]
                    val index2 = instructionDto.interval[1]
                    val pathPoints = mutableListOf<LatLng>()
                    for (i in index1..index2) {
                        // Each coordinate is [longitude, latitude], so the pair is swapped for
                        // LatLng.
                        pathPoints.add(LatLng(coordinates[i][1], coordinates[i][0]))
                    }
                    Log.i("PainterPathDto", "dealWithPath: ${instructionDto.sign}")
                    previousParagraph?.points?.addAll(pathPoints)
                    return@instruction
                }
            }
            // 交通工具的paragraph类型
            if (instructionDto.type.contains("elevator", ignoreCase = true) && sign == 100) {
                previousParagraph!!.endPointType = ParagraphTurningType.ElevatorUp
            } else if (instructionDto.type.contains("elevator", ignoreCase = true) && sign == -100) {
                previousParagraph!!.endPointType = ParagraphTurningType.ElevatorDown
            } else if (instructionDto.type.contains("escalator", ignoreCase = true) && sign == 100) {
                previousParagraph!!.endPointType = ParagraphTurningType.EscalatorUp
            } else if (instructionDto.type.contains("escalator", ignoreCase = true) && sign == -100) {
                previousParagraph!!.endPointType = ParagraphTurningType.EscalatorDown
            } else if (instructionDto.type.contains("ramp", ignoreCase = true) && sign == 100) {
                previousParagraph!!.endPointType = ParagraphTurningType.RampUp
            } else if (instructionDto.type.contains("ramp", ignoreCase = true) && sign == -100) {
                previousParagraph!!.endPointType = ParagraphTurningType.RampDown
            } else if (instructionDto.type.contains("stairs", ignoreCase = true) && sign == 100) {
                previousParagraph!!.endPointType = ParagraphTurningType.StairsUp
            } else if (instructionDto.type.contains("stairs", ignoreCase = true) && sign == -100) {
                previousParagraph!!.endPointType = ParagraphTurningType.StairsDown
            }
            // 如果上一个楼层拐点为空，则从 path 中补全
            if (previousParagraph != null && previousParagraph?.points?.isEmpty() == true) {
                val interval = instructionDto.interval
                val index1 = interval[0]
                val latlng = LatLng(coordinates[index1][1], coordinates[index1][0])
                previousParagraph?.points?.add(latlng)
            }
        }
    }

    /**
     * The private collections and their public getters are the same objects, so each collection
     * prints twice.
     */
    override fun toString(): String {
        return "PainterPathDto(startPoint=$startPoint, endPoint=$endPoint, mutableKeys=$mutableKeys, mutableVenueKeyMap=$mutableVenueKeyMap, mutableParagraphs=$mutableParagraphs, keys=$keys, paragraphs=$paragraphs, venueKeyMap=$venueKeyMap)"
    }


}
