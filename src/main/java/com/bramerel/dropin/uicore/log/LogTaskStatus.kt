/*
 * Names the three status values an upload task can hold.
 */
package com.bramerel.dropin.uicore.log

enum class LogTaskStatus {
    IDLE,
    UPLOADING,
    FINISH
}
