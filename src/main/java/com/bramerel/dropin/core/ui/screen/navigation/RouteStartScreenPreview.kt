/*
 * Defines a composable lambda, run inside a Box, that builds a fixed list of six route steps and
 * passes it to StepCard together with a pager state. The steps differ only in their second text
 * argument and their isStanding flag. All steps use the same elevator icon and the coordinate
 * LatLng(0.0, 0.0).
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import com.bramerel.dropin.R
import com.bramerel.dropin.core.viewmodel.RouteStartUIState
import com.bramerel.map.mapxusmap.api.map.model.LatLng

/**
 * The first step has a long second text, and the second and fifth steps set isStanding. The
 * pager's pageCount reads steps.size, so it has six pages, and initialPage = 2 opens on the third
 * step. StepCard's remaining positional arguments are constants and three empty lambdas, so its
 * callbacks do nothing here.
 */
internal val RouteStartScreenPreview: @Composable BoxScope.() -> Unit = {
    val steps = listOf(
        RouteStartUIState.Step(
            R.drawable.icon_elevator_up,
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "aaa",
            LatLng(0.0, 0.0),
            "aaa"
        ),
        RouteStartUIState.Step(
            R.drawable.icon_elevator_up,
            "aaa",
            "aaa",
            LatLng(0.0, 0.0),
            "aaa",
            isStanding = true
        ),
        RouteStartUIState.Step(
            R.drawable.icon_elevator_up,
            "aaa",
            "aaa",
            LatLng(0.0, 0.0),
            "aaa",
        ),
        RouteStartUIState.Step(
            R.drawable.icon_elevator_up,
            "aaa",
            "aaa",
            LatLng(0.0, 0.0),
            "aaa",
        ),
        RouteStartUIState.Step(
            R.drawable.icon_elevator_up,
            "aaa",
            "aaa",
            LatLng(0.0, 0.0),
            "aaa",
            isStanding = true
        ),
        RouteStartUIState.Step(
            R.drawable.icon_elevator_up,
            "aaa",
            "aaa",
            LatLng(0.0, 0.0),
            "aaa",
        ),
    )
    StepCard(
        steps,
        rememberPagerState(
            initialPage = 2,
            pageCount = { steps.size }),
        0,
        0,
        true,
        false,
        {},
        {},
        {}
    )
}
