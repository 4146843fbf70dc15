/*
 * Declares two constants, SHARE and ROUTE_NAV, with ordinals 0 and 1.
 */
package com.bramerel.dropin.uicore.js

enum class Operation {
    SHARE,
    ROUTE_NAV
}
