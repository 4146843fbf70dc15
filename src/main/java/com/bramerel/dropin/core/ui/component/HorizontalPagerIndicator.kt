/*
 * Draws a row of 8 dp circular dots, one per page. The dot whose index equals
 * pagerState.currentPage gets activeColor and all others get inactiveColor, so the lit dot follows
 * the pager as currentPage changes. pageCount defaults to the pager's own count but can be set
 * apart from it.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One dot per page, the current page's in activeColor.
 */
@Composable
fun HorizontalPagerIndicator(
    pagerState: PagerState,
    modifier: Modifier = Modifier,
    pageCount: Int = pagerState.pageCount,
    activeColor: Color,
    inactiveColor: Color,
    spacing: Dp = 8.dp,
) {
    // The spacing applies only between dots, so three 8 dp dots with 8 dp spacing make a row 40 dp
    // wide.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(spacing)) {
        // When pageCount is below the pager's count, later pages have no dot and none lights while
        // they are current; zero or fewer draws nothing.
        repeat(pageCount) { page ->
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(if (page == pagerState.currentPage) activeColor else inactiveColor, CircleShape)
            )
        }
    }
}
