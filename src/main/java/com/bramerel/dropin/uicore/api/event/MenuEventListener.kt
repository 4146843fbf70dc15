package com.bramerel.dropin.uicore.api.event

import com.bramerel.dropin.uicore.event.base.CloseActionListener

/**
 * Listener interface for **menu-related interactions**.
 *
 * @see CloseActionListener for detailed close action handling
 */
interface MenuEventListener : CloseActionListener
