package com.bramerel.dropin.uicore.api

import com.bramerel.dropin.uicore.api.model.StringsWithLanguage

/**
 * Default modes in this order: foot, wheelchair, escalator, public transport.
 */
val defaultNavigationModes =
    listOf(
        NavigationMode.FOOT,
        NavigationMode.WHEELCHAIR,
        NavigationMode.ESCALATOR,
        NavigationMode.PUBLIC_TRANSPORT
    )
val defaultPublicTransportModes = listOf(PublicTransportMode.GOOGLE_MAP)
val defaultPoiDetailInfos =
    listOf(
        PoiDetailSection.Address,
        PoiDetailSection.OpeningHours,
        PoiDetailSection.Phone,
        PoiDetailSection.Website,
        PoiDetailSection.SpecialHours,
        PoiDetailSection.ServiceHours,
        PoiDetailSection.BusinessStatus,
        PoiDetailSection.Email,
        PoiDetailSection.Tags
    )

/**
 * Six positional strings, so their order must match the StringsWithLanguage constructor's
 * parameters.
 */
val defaultPhDisplayName = StringsWithLanguage("Public Holiday", "Public Holiday", "祝日", "Public Holiday", "公众假期", "公眾假期")

val defaultSendLogDisplayName = StringsWithLanguage("Send logs to Developers", "Send logs to Developers", "開発者にログを送信する", "Send logs to Developers", "发送日志给开发者", "發送日誌給開發者")
