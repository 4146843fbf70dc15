/*
 * Values of SiStateResponse's useState field: ACTIVE or INACTIVE.
 */
package com.bramerel.positioning.core.remote.pojo

enum class SiReadyState {
    ACTIVE, INACTIVE
}
