/*
 * Turns native positioning and log-upload data into JavaScript call text. Each method serializes
 * its inputs and hands a target object, a method name and argument text to formatCallJsMethod. The
 * targets are the window.Position, handleLogDateList and handleUploadResult entry points installed
 * by the scripts in PositionInnerScripts, plus window.supGeolocation. The object holds no state,
 * so its methods can be called in any order.
 */
package com.bramerel.dropin.uicore.js.inner

import com.bramerel.dropin.uicore.js.formatCallJsMethod
import com.bramerel.dropin.uicore.log.LogUploadResult
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addAll
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

object PositioningScriptFactory {

    fun createBearingJsCode(bearing: Float): String {
        return formatCallJsMethod("window", "supGeolocation.setBearing", "$bearing")
    }

    /**
     * The argument is JSON object text built from the three values, and a null message is written
     * as JSON null.
     */
    fun createFeedBackJsCode(code: String, message: String?, timestamp: Long): String {
        val params = buildJsonObject {
            put("code", code)
            put("message", message)
            put("timestamp", timestamp)
        }
        return formatCallJsMethod("window.Position", "reportFeedback", "$params")
    }

    fun createLocalRecordListJsCode(list: List<String>): String {
        val params = buildJsonArray { addAll(list) }
        return formatCallJsMethod("window", "handleLogDateList", "$params")
    }

    /**
     * Both keys are always written, so a result with no successes still yields "success":[] and a
     * result with no failures still yields "failed":[]. Successes contribute only their name, and
     * failures become objects holding date and errorMessage. Items of any other LogUploadResult
     * type are dropped by the two filters.
     */
    fun createLocalRecordUploadResultJsCode(result: List<LogUploadResult>): String {
        val successList: List<LogUploadResult.Success> = result.filterIsInstance<LogUploadResult.Success>();
        val failedList: List<LogUploadResult.Failure> = result.filterIsInstance<LogUploadResult.Failure>();
        val params = buildJsonObject {
            if (successList.isNotEmpty()) {
                putJsonArray("success") {
                    for (success in successList) {
                        add(success.name)
                    }
                }
            }else putJsonArray("success"){
                addAll(listOf())
            }
            if (failedList.isNotEmpty()) {
                putJsonArray("failed") {
                    for (failed in failedList) {
                        addJsonObject {
                            put("date", failed.name)
                            put("errorMessage", failed.errorMessage)
                        }
                    }
                }
            }else putJsonArray("failed"){
                addAll(listOf())
            }
        }
        return formatCallJsMethod("window", "handleUploadResult", "$params")
    }


    fun createBramerelLocationJsCode(latitude:Double?, longitude:Double?, ordinal:Int?): String {
        // Kotlin string templates print null as null, so latitude 31.2, longitude 121.5 and no
        // ordinal give the argument text 31.2,121.5,null.
        val params = "$latitude,$longitude,$ordinal"
        return formatCallJsMethod("window", "supGeolocation.setLocation", params)
    }
}
