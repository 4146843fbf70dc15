/*
 * Builds two paged guide overlays in Jetpack Compose from string and drawable resources.
 * UISDKGuideScreen is a 320 dp card that pages through three fixed info pages, with an optional
 * welcome page in front. NavigationGuideScreen covers the whole screen and shows four tips in a
 * speech-bubble card, with a matching icon above it. In both, one PagerState is shared by a
 * HorizontalPager, a HorizontalPagerIndicator and an advance control. Each tap on that control
 * moves one page forward, and on the last page it calls onComplete. Page bodies are built from
 * GuideItem rows, and both GuideItem and NavigationGuideTextItem render their text through
 * TipsText.
 */
package com.bramerel.dropin.core.ui.screen.guide

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.component.HorizontalPagerIndicator
import com.bramerel.dropin.core.ui.component.PreviewColumn
import com.bramerel.dropin.core.ui.floorSelectorSize
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.ui.theme.black_300
import com.bramerel.dropin.core.ui.theme.black_500
import com.bramerel.dropin.core.ui.theme.black_80
import com.bramerel.dropin.core.ui.theme.grey_1
import com.bramerel.dropin.core.ui.theme.grey_5
import com.bramerel.dropin.core.ui.theme.grey_8
import com.bramerel.dropin.core.ui.theme.padding10
import com.bramerel.dropin.core.ui.theme.padding16
import com.bramerel.dropin.core.ui.theme.padding20
import com.bramerel.dropin.core.ui.theme.padding4
import com.bramerel.dropin.core.ui.theme.padding8
import com.bramerel.dropin.core.ui.theme.radius16
import com.bramerel.dropin.core.ui.theme.radius24
import com.bramerel.dropin.core.ui.theme.radius8
import com.bramerel.dropin.core.ui.theme.tech_Blue_6
import com.bramerel.dropin.core.ui.theme.tech_Blue_8
import com.bramerel.dropin.core.ui.theme.toColor

import kotlinx.coroutines.launch

/**
 * Renders a header with an optional description below it, each with its own padding, size, weight
 * and color. Weights are passed as Int and converted with toLong() because the theme's title style
 * takes a Long weight. The defaults give a 14-size bold header over a 14-size regular description.
 */
@Composable
private fun TipsText(
    header: String,
    headerPadding: PaddingValues = PaddingValues(),
    headerTextSize: Float = 14f,
    headerTextWeight: Int = 700,
    headerColor: Color = toColor(black_500),
    description: String? = null,
    descriptionPadding: PaddingValues = PaddingValues(),
    descriptionTextSize: Float = 14f,
    descriptionTextWeight: Int = 400,
    descriptionColor: Color = toColor(black_300),
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = header,
            modifier = Modifier.padding(headerPadding),
            color = headerColor,
            style = DropInTheme.textStyles.title(headerTextSize, headerTextWeight.toLong())
        )

        // Both null and "" skip the description Text entirely, so no empty line or
        // descriptionPadding is left under the header.
        if (!description.isNullOrEmpty()) {
            Text(
                text = description,
                modifier = Modifier.padding(descriptionPadding),
                color = descriptionColor,
                style = DropInTheme.textStyles.title(descriptionTextSize, descriptionTextWeight.toLong()).copy(
                    lineBreak = LineBreak.Paragraph
                )
            )
        }
    }
}

/**
 * One guide row: an icon column on the left and a TipsText block on the right. The header is
 * styled at 16 with 6 dp under it. imageSize and imageMinWidth are plain Ints read as dp, not
 * pixels.
 */
@Composable
private fun GuideItem(
    @DrawableRes imageRes: Int,
    imageSize: IntSize? = null,
    imageMinWidth: Int,
    header: String,
    description: String? = null
) {
    Row(
        modifier = Modifier.padding(vertical = padding4),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The icon column is at least imageMinWidth wide, with the image pinned to its start edge.
        // This keeps the text of stacked rows starting at the same x even when icon widths differ.
        // For example, a 64 dp icon in an 80 dp column leaves a 16 dp gap before the text, and a
        // 94 dp icon in a 100 dp column leaves 6 dp.
        Box(modifier = Modifier.widthIn(min = imageMinWidth.dp).wrapContentSize(Alignment.CenterStart)) {
            Image(
                painter = painterResource(imageRes),
                contentDescription = null,
                modifier = imageSize?.let { Modifier.size(it.width.dp, it.height.dp) }?:Modifier.wrapContentSize()
            )
        }
        // The Row aligns children to the top, but this modifier overrides that for the text only.
        // The icon stays top-aligned while the text is centered against the row height.
        Box(modifier = Modifier
            .align(Alignment.CenterVertically)
        ) {
            TipsText(
                header = header, headerPadding = PaddingValues(bottom = 6.dp), headerTextSize = 16f,
                description = description, descriptionTextSize = 14f
            )
        }
    }
}

/**
 * Optional first page of UISDKGuideScreen. Both strings are centered across the full width, inside
 * 30 dp of padding, with a 30 dp gap between them.
 */
@Composable
private fun WelcomePage(title: String, subTitle: String) {
    Column(
        modifier = Modifier
            .padding(30.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            color = toColor(tech_Blue_8),
            textAlign = TextAlign.Center,
            style = DropInTheme.textStyles.title(17f, 700)
        )
        Spacer(
            modifier = Modifier.height(30.dp)
        )
        Text(
            text = subTitle,
            modifier = Modifier.fillMaxWidth(),
            color = toColor(black_300),
            textAlign = TextAlign.Center,
            style = DropInTheme.textStyles.title(14f, 400)
        )
    }
}

/**
 * First info page: the app title and description, then three header-only GuideItems. All three use
 * an 80 dp icon column so their headers line up.
 */
@Composable
private fun UISDKGuidePageOne() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.application_title),
            color = toColor(tech_Blue_8),
            style = DropInTheme.textStyles.title(17f, 700)
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.application_description),
            color = toColor(black_300),
            style = DropInTheme.textStyles.title(14f, 400)
        )
        Spacer(modifier = Modifier.height(12.dp))
        // No description argument is passed to these three items, so TipsText draws only their
        // headers.
        GuideItem(R.drawable.icon_enable_gp_service, IntSize(64, 48), 80, stringResource(R.string.turn_on_gp_service))
        GuideItem(R.drawable.icon_turn_on_wifi, IntSize(64, 46), 80, stringResource(R.string.turn_on_wifi))
        GuideItem(R.drawable.icon_allow_location, IntSize(64, 62), 80, stringResource(R.string.allow_access_and_percise_location))
    }
}

/**
 * Feature page: three GuideItems with descriptions, separated by dividers with 10 dp of vertical
 * padding.
 */
@Composable
private fun UISDKGuidePageTwo() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.function),
            color = toColor(tech_Blue_8),
            style = DropInTheme.textStyles.title(17f, 700)
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The icon column here is 100 dp because these icons are up to 94 dp wide. An 80 dp
        // minimum would let the widest icon push its text further right than the others.
        GuideItem(R.drawable.icon_positioning, IntSize(94, 86), 100, stringResource(R.string.positioning), stringResource(R.string.positioning_description))
        Divider(
            modifier = Modifier.padding(vertical = padding10),
            color = toColor(black_80)
        )
        GuideItem(R.drawable.icon_browsing, IntSize(75, 82), 100, stringResource(R.string.browsing), stringResource(R.string.browsing_description))
        Divider(
            modifier = Modifier
                .padding(vertical = padding10),
            color = toColor(black_80)
        )
        GuideItem(R.drawable.icon_wayfinding, IntSize(76, 74), 100, stringResource(R.string.wayfinding), stringResource(R.string.wayfinding_description))
    }
}

/**
 * Positioning page: two items whose icons are both 64 by 64 dp, so the 80 dp column leaves the
 * same 16 dp gap for each.
 */
@Composable
private fun UISDKGuidePageThree() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.positioning),
            color = toColor(tech_Blue_8),
            style = DropInTheme.textStyles.title(17f, 700)
        )
        Spacer(modifier = Modifier.height(16.dp))
        GuideItem(R.drawable.icon_current_location, IntSize(64, 64), 80, stringResource(R.string.indoor_wifi), stringResource(R.string.indoor_wifi_description))
        Divider(
            modifier = Modifier.padding(vertical = padding10),
            color = toColor(black_80)
        )
        GuideItem(R.drawable.icon_location_gps, IntSize(64, 64), 80, stringResource(R.string.gps), stringResource(R.string.gps_description))
    }
}

/**
 * Setup guide card. The page count is fixed at first composition from title and subTitle, and each
 * page index is mapped to one of the page composables. A button steps forward through the pages
 * and calls onComplete from the last page. The caller decides when to remove the card after
 * onComplete.
 */
@ExperimentalFoundationApi
@Composable
fun UISDKGuideScreen(title: String?, subTitle: String?, onComplete: () -> Unit) {
    // The welcome page is only shown when both title and subtitle are given
    val pagerCount = if (title.isNullOrEmpty() || subTitle.isNullOrEmpty()) {
        // Empty strings count the same as null here. A blank title therefore drops the welcome
        // page instead of showing an empty one.
        3
    } else {
        4
    }

    // The lambda hands pagerCount to the pager state. The indicator and the button read it back
    // through pagerState.pageCount, so all three agree on the last index.
    val pagerState = rememberPagerState(
        pageCount = { pagerCount },
    )

    // animateScrollToPage is a suspend function, so button taps launch it in this
    // composition-bound scope. The scope is cancelled when the card leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    // The background is drawn first and the gradient border is stroked over its edge with the same
    // corner shape. The padding comes after width, so content is laid out 288 dp wide inside the
    // 320 dp card.
    Column(
        modifier = Modifier
            .background(toColor(grey_1), RoundedCornerShape(radius16))
            .border(
                2.dp,
                Brush.linearGradient(
                    0f to Color(0xFF38F0CF),
                    0.23f to Color(0xFF68C4D8),
                    0.64f to toColor(tech_Blue_6)
                ),
                RoundedCornerShape(radius16)
            )
            .width(320.dp)
            .padding(
                start = padding16,
                end = padding16,
                top = padding20,
                bottom = padding16
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        HorizontalPager(state = pagerState, userScrollEnabled = true) { page ->
            if (pagerCount == 4) {
                when (page) {
                    // pagerCount is 4 only when both strings are non-null and non-empty, so these
                    // !! assertions hold on this branch.
                    0 -> WelcomePage(title!!, subTitle!!)
                    1 -> UISDKGuidePageOne()
                    2 -> UISDKGuidePageTwo()
                    3 -> UISDKGuidePageThree()
                }
            } else {
                when (page) {
                    0 -> UISDKGuidePageOne()
                    1 -> UISDKGuidePageTwo()
                    2 -> UISDKGuidePageThree()
                }
            }
        }

        Spacer (modifier = Modifier.height(10.dp))

        Row(
            modifier = Modifier
                .padding(horizontal = padding4)
                .fillMaxWidth()
                .heightIn(min = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The indicator takes weight 1f, so it fills the space left of the fixed 100 dp button
            // and keeps the button at the right edge.
            HorizontalPagerIndicator(
                pagerState = pagerState,
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically),
                pageCount = pagerState.pageCount,
                activeColor = toColor(tech_Blue_6),
                inactiveColor = toColor(grey_5),
                spacing = 8.dp,
            )

            Button(
                onClick = {
                    coroutineScope.launch {
                        // The last-page test reads currentPage when the tap's coroutine runs. With
                        // 4 pages, a tap on page 3 calls onComplete and does not scroll, while a
                        // tap on page 1 animates to page 2.
                        if (pagerState.currentPage == pagerState.pageCount - 1) {
                            onComplete()
                        } else {
                            pagerState.animateScrollToPage(pagerState.currentPage + 1)
                        }
                    }
                },
                modifier = Modifier
                    .width(100.dp)
                    .padding(vertical = padding10)
                    .align(Alignment.CenterVertically),
                shape = RoundedCornerShape(radius24),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = toColor(tech_Blue_6)
                )
            ) {
                Text(
                    text = if (pagerState.currentPage == pagerState.pageCount - 1) {
                        stringResource(R.string.got_it)
                    } else {
                        stringResource(R.string.next)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    color = toColor(grey_1),
                    style = DropInTheme.textStyles.title(13f, 500),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Full-screen navigation tips overlay with four pages. The icon on top and the speech-bubble card
 * below follow the same pager state. onComplete is called from the last page's "done" text.
 */
@ExperimentalFoundationApi
@Composable
fun NavigationGuideScreen(
    onComplete: () -> Unit = {},
    onClose: () -> Unit = {}
) {
    // This list is indexed by pagerState.currentPage, so it must keep one entry for each page in
    // the pager. Adding a page without adding an image here would throw an index-out-of-bounds
    // error when that page is reached.
    val images = listOf(R.drawable.icon_tips_floor, R.drawable.icon_free_mode, R.drawable.icon_center_mode, R.drawable.icon_follow_mode)
    val pagerState = rememberPagerState(
        pageCount = { 4 }
    )

    val coroutineScope = rememberCoroutineScope()

    // The interaction source is remembered so the same instance survives recompositions of the
    // full-screen clickable below.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x262E4770))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {}
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(modifier = Modifier
            .padding(
                top = if (pagerState.currentPage == 0) padding4 else padding4 + floorSelectorSize,
                end = padding8
            )
            .fillMaxWidth()
        ) {
            Image(
                painter = painterResource(images[pagerState.currentPage]),
                contentDescription = null,
                modifier = Modifier
                    .size(65.dp)
                    .align(Alignment.BottomEnd)
            )
        }

        Box(modifier = Modifier
            .padding(end = padding10)
            .fillMaxWidth()
        ) {
            // The bubble is a fixed 234 dp wide and sits against the right edge, padding10 in from
            // it. This puts it under the right-aligned icon above.
            Box(modifier = Modifier
                .width(234.dp)
                .align(Alignment.BottomEnd)
            ) {
                // The 15 by 10 dp pointer sits at the top of the bubble box, 30 dp in from its
                // right edge.
                Box(modifier = Modifier
                    .padding(end = 30.dp)
                    .align(Alignment.TopEnd)
                    .size(15.dp, 10.dp)
                ) {
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // The path goes from the top-center point to the bottom-right and
                        // bottom-left corners, giving a triangle that points upward.
                        val path = Path().apply {
                            moveTo(size.width / 2, 0f)
                            lineTo(size.width, size.height)
                            lineTo(0f, size.height)
                            close()
                        }
                        drawPath(path, toColor(grey_1))
                    }
                }

                // The 9 dp top padding places the card so it overlaps the 10 dp tall pointer by 1
                // dp, leaving no gap between the two shapes. The smaller radius8 corner is the
                // top-start one.
                Column(
                    modifier = Modifier
                        .padding(top = 9.dp)
                        .fillMaxWidth()
                        .background(toColor(grey_1), RoundedCornerShape(radius8, radius16, radius16, radius16))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.padding(start = padding4, top = 18.dp, end = padding4),
                        userScrollEnabled = true,
                        pageContent = { page ->
                            when (page) {
                                0 -> NavigationGuideTextItem(stringResource(R.string.tips_floor), stringResource(R.string.tips_floor_description))
                                1 -> NavigationGuideTextItem(stringResource(R.string.free_mode), stringResource(R.string.free_mode_description))
                                2 -> NavigationGuideTextItem(stringResource(R.string.center_mode), stringResource(R.string.center_mode_description))
                                3 -> NavigationGuideTextItem(stringResource(R.string.follow_mode), stringResource(R.string.follow_mode_description))
                            }
                        }
                    )

                    Spacer (modifier = Modifier.height(10.dp))

                    Row(
                        modifier = Modifier
                            .padding(horizontal = padding4)
                            .fillMaxWidth()
                            .heightIn(min = 24.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {

                        // The indicator takes weight 1f, so the "next"/"done" text is pushed to
                        // the right end of the row.
                        HorizontalPagerIndicator(
                            pagerState = pagerState,
                            modifier = Modifier
                                .weight(1f)
                                .align(Alignment.CenterVertically),
                            pageCount = pagerState.pageCount,
                            activeColor = toColor(tech_Blue_6),
                            inactiveColor = toColor(grey_5),
                            spacing = 8.dp,
                        )

                        // Plain Text acts as the advance control here. Its label and click logic
                        // use the same last-page test as UISDKGuideScreen, with "done" in place of
                        // "got it".
                        Text(
                            text = if (pagerState.currentPage == pagerState.pageCount - 1) {
                                stringResource(R.string.done)
                            } else {
                                stringResource(R.string.next)
                            },
                            modifier = Modifier
                                .clickable(
                                    onClick = {
                                        coroutineScope.launch {
                                            // On page 3 of 4 a tap calls onComplete. On any
                                            // earlier page it animates to currentPage + 1, so the
                                            // icon and pointer offset above change with it.
                                            if (pagerState.currentPage == pagerState.pageCount - 1) {
                                                onComplete()
                                            } else {
                                                pagerState.animateScrollToPage(pagerState.currentPage + 1)
                                            }
                                        }
                                    }
                                )
                                .align(Alignment.CenterVertically),
                            color = toColor(tech_Blue_6),
                            style = DropInTheme.textStyles.title(13f, 400)
                        )
                    }
                }

                // No alignment is set, so this label takes the Box's default top-start position.
                // Because it is declared after the card, it is drawn on top of the card's top-left
                // corner.
                Text(
                    text = stringResource(R.string.navigation_tips),
                    modifier = Modifier
                        .wrapContentSize(Alignment.Center)
                        .background(toColor(tech_Blue_6), RoundedCornerShape(radius16, radius16, radius16))
                        .padding(horizontal = padding16, vertical = padding4),
                    color = toColor(grey_1),
                    textAlign = TextAlign.Center,
                    style = DropInTheme.textStyles.title(13f, 500)
                )
            }
        }
    }
}

/**
 * Styles one navigation tip: a bold header at 15 in tech_Blue_8, and a regular description at 15
 * in grey_8 with padding4 above and below. The description is always passed, so TipsText always
 * shows it unless the resource string is empty.
 */
@Composable
private fun NavigationGuideTextItem(header: String, description: String) {
    TipsText(
        header = header, headerPadding = PaddingValues(bottom = padding4), headerTextSize = 15f, headerTextWeight = 700, headerColor = toColor(
            tech_Blue_8
        ), description = description, descriptionPadding = PaddingValues(vertical = padding4), descriptionTextSize = 15f, descriptionTextWeight = 400, descriptionColor = toColor(
            grey_8
        )
    )
}

/**
 * Wraps NavigationGuideScreen, with its default no-op callbacks, in PreviewColumn with a black
 * color. onComplete and onClose do nothing here.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PreviewNavigationGuideDialog() {
    PreviewColumn(Color.Black) {
        NavigationGuideScreen()
    }
}
