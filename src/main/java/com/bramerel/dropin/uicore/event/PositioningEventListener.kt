package com.bramerel.dropin.uicore.event

/**
 * Callbacks to refresh the location, start or stop positioning, upload log lines and request local
 * records.
 */
interface PositioningEventListener {

    fun refreshLocation()

    fun startPositioning()

    fun stopPositioning()

    fun uploadLoggers(preUploadLogs: List<String>)

    fun requestLocalRecords()
}
