/*
 * Enumerates the POI detail sections: contact info, several kinds of hours, business status,
 * address and tags.
 */
package com.bramerel.dropin.uicore.api

enum class PoiDetailSection {
    Phone,
    Website,
    OpeningHours,
    BusinessStatus,
    ServiceHours,
    SpecialHours,
    Email,
    Address,
    Tags,
}
