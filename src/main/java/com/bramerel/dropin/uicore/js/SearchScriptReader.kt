/*
 * Produces keyword-search scripts for going to an event, category or poi and for closing, plus
 * intercepts from an optional listener.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.api.event.KeywordSearchEventListener
import com.bramerel.dropin.uicore.js.outer.createInterceptKeywordSearchGotoCategory
import com.bramerel.dropin.uicore.js.outer.createInterceptKeywordSearchGotoEvent
import com.bramerel.dropin.uicore.js.outer.createInterceptKeywordSearchGotoPoi
import com.bramerel.dropin.uicore.js.outer.createKeywordSearchGotoCategory
import com.bramerel.dropin.uicore.js.outer.createKeywordSearchGotoEvent
import com.bramerel.dropin.uicore.js.outer.createKeywordSearchGotoPoi
import com.bramerel.dropin.uicore.js.outer.createKeywordSearchOnClose

class SearchScriptReader(private val listener: KeywordSearchEventListener?) : JsScriptReader {
    /**
     * Each call creates a new list and asks the listener again.
     */
    override fun read(): List<String> {
        return ArrayList<String>().also {
            it.addAll(
                listOf(
                    createKeywordSearchGotoEvent(),
                    createKeywordSearchGotoCategory(),
                    createKeywordSearchGotoPoi(),
                    createKeywordSearchOnClose()
                )
            )
            // The listener contributes three intercepts (poi, category and event) and none for
            // close, so read returns seven strings with a listener and four with null. Each
            // intercept is built from the listener's matching ForSearchResult method.
            listener?.let { l ->
                it.add(createInterceptKeywordSearchGotoPoi(l.useCustomPoiPageForSearchResult()))
                it.add(
                    createInterceptKeywordSearchGotoCategory(
                        l.useCustomCategoryPageForSearchResult()
                    )
                )
                it.add(createInterceptKeywordSearchGotoEvent(l.useCustomEventPageForSearchResult()))
            }
        }
    }
}
