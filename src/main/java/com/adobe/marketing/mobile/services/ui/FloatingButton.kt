package com.adobe.marketing.mobile.services.ui

import com.adobe.marketing.mobile.services.ui.floatingbutton.FloatingButtonEventHandler
import com.adobe.marketing.mobile.services.ui.floatingbutton.FloatingButtonEventListener
import com.adobe.marketing.mobile.services.ui.floatingbutton.FloatingButtonSettings

/**
 * A floating button [Presentation], configured by its [FloatingButtonSettings] and reporting
 * its events to a [FloatingButtonEventListener].
 */
public class FloatingButton(
    public val settings: FloatingButtonSettings,
    public val eventListener: FloatingButtonEventListener,
) : Presentation<FloatingButton>(eventListener) {
    /**
     * Allows the floating button's display properties to be updated and controlled
     */
    lateinit var eventHandler: FloatingButtonEventHandler
        /**
         * Reading this before the module assigns it throws UninitializedPropertyAccessException;
         * only code in this module can set it.
         */
        internal set
}
