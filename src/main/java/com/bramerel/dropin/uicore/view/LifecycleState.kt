/*
 * Names the lifecycle stages LifecycleFrameLayout moves through, each paired with a matching
 * string label.
 */
package com.bramerel.dropin.uicore.view

enum class LifecycleState(val state: String) {
    INITIALED("INITIALED"),
    ON_CREATED("ON_CREATED"),
    ON_STARTED("ON_STARTED"),
    ON_RESUMED("ON_RESUMED"),
    ON_PAUSED("ON_PAUSED"),
    ON_STOPPED("ON_STOPPED"),
    ON_DESTROYED("ON_DESTROYED")
}
