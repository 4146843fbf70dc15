package com.bramerel.dropin.uicore.api.event

import com.bramerel.dropin.uicore.event.base.KeywordSearchResultListener

/**
 * Listener interface for **keyword search result interactions**.
 *
 * @see KeywordSearchResultListener for the base listener functionality
 */
interface KeywordSearchEventListener : KeywordSearchResultListener
