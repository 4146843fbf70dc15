package com.bramerel.dropin.uicore.api.event

/**
 * Its only callback does nothing by default, so overriding it is optional.
 */
interface ToolTipsListener {
    /**
     * Gets called when all tooltips of a sequence are displayed
     *
     * Use this when you execute any code after the tooltips have been hidden
     */
    fun onToolTipsSequenceCompleted() {}
}
