/*
 * Pairs the two permission outcomes with integer codes 0 and 1.
 */
package com.bramerel.dropin.uicore.os

enum class PermissionStatus(val code: Int) {
    DENIED(0),
    AUTHORIZED(1),
}
