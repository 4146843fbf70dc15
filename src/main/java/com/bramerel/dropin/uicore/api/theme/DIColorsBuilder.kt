/*
 * Gathers theme color settings as mutable nullable strings, plus one Boolean flag, and turns them
 * into a DIColors value. Callers assign whichever properties they need, then call build(), which
 * passes every property to the DIColors constructor as a named argument. Nothing is checked or
 * converted here, so each string reaches DIColors exactly as it was assigned. The builder keeps
 * its state after build(), so one instance can be changed and built again. Only five properties
 * lack a deprecation marker; every other one is deprecated at warning level.
 */
package com.bramerel.dropin.uicore.api.theme

/**
 * A builder class to create a [DIColors] object with a fluent DSL.
 *
 * Colors that are not set stay null.
 */
class DIColorsBuilder {
    // Primary Colors
    var brandPrimaryColor: String? = null
    /**
     * Not deprecated, like brandPrimaryColor above it, so setting it raises no deprecation warning
     * in the caller's build.
     */
    var primaryContentColor: String? = null
    /**
     * Not deprecated. Holds whatever string the caller assigns, with no parsing or format check
     * here, so a malformed value reaches DIColors unchanged.
     */
    var brandSecondaryColor: String? = null
    /**
     * Not deprecated. Left unset, it reaches DIColors as null, because build() passes the field
     * through with no fallback.
     */
    var secondaryContentColor: String? = null
    /**
     * Not deprecated; this is the last of the five properties without a deprecation marker.
     * Everything declared below it carries one.
     */
    var accentColor: String? = null
    /**
     * WARNING level keeps assignments compiling and only flags them in the caller's build.
     * Deleting the property would still break build(), which reads it, and any caller that sets
     * it.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var backgroundColor: String? = null

    /**
     * Deprecated like its neighbours. It is still forwarded by build(), so a value set here
     * reaches DIColors.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var defaultTextColor: String? = null

    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var titleColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var subtitleColor: String? = null

    /**
     * Declared here but passed near the end of build(). The named arguments make the difference in
     * order harmless.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var linkTextColor: String? = null

    // Disabled States
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var brandPrimaryDisabledColor: String? = null
    /**
     * The disabled-state group is passed in build() in a different order from its declaration
     * (brandSecondaryDisabledColor comes after the border colors). This is fine only because every
     * argument is named.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var primaryDisabledContentColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var brandSecondaryDisabledColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var secondaryDisabledContentColor: String? = null

    // Border/Stroke Colors
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var primaryBorderColor: String? = null
    /**
     * Every border color is a plain nullable string, and build() applies no default. A border left
     * unset is null in the result.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var primaryDisabledBorderColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var secondaryBorderColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var secondaryDisabledBorderColor: String? = null

    // Search Button & Tags
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var searchButtonBackgroundColor: String? = null
    /**
     * The search button properties are independent. Setting one does not fill in the others.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var searchButtonContentColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var searchButtonBorderColor: String? = null

    /**
     * The selected and unselected tag colors are separate fields, and nothing here derives one
     * from the other.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var selectedTagBackgroundColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var unselectedTagBackgroundColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var selectedTagTextColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var unselectedTagTextColor: String? = null

    // Input Fields
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var inputPlaceholderColor: String? = null
    /**
     * The input field properties can be set in any combination. Each one left alone stays null.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var inputFieldTextColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var inputFieldBackgroundColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var inputFieldBorderColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var inputFieldFocusBorderColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var inputFieldIconColor: String? = null

    // Floor & Labels
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var badgeColor: String? = null
    /**
     * build() forwards badgeColor after the floor selector arguments. Only the parameter name ties
     * it to the right constructor slot.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var buildingSelectorTextColor: String? = null
    /**
     * The four status colors are forwarded one to one. None of them falls back to another when
     * null.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var statusOpenColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var statusClosedColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var statusUpcomingColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var statusOngoingColor: String? = null

    // Route & Lines
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var lineDividerColor: String? = null
    /**
     * Deprecated, yet still copied into DIColors by build().
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var detailViewIconColor: String? = null
    /**
     * The indoor, outdoor and dashed route line colors are separate properties with no fallback
     * between them.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var indoorRouteLineColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var outdoorRouteLineColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var dashedRouteLineColor: String? = null

    // Navigation View
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var navigationQrCodeColor: String? = null
    /**
     * A plain nullable string like the other colors. The builder does not check what it contains.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var navigationCardMarkerIconColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var navigationStepBackgroundColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var completedNavigationStepBackgroundColor: String? = null
    /**
     * The active and completed step backgrounds are independent of navigationStepBackgroundColor.
     * Setting that one leaves these two null.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var activeNavigationStepBackgroundColor: String? = null
    /**
     * Passed to DIColors near the end of build(), after horizontalLineDividerColor.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var loadingMarkerBackgroundColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var loadingTurnBackgroundColor: String? = null

    // Specials
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var floorSelectorButtonBackgroundColor: String? = null
    /**
     * The floor selector button, item and active item colors are separate fields, each forwarded
     * by its own name.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var floorSelectorButtonTextColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var floorSelectorItemBackgroundColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var floorSelectorItemTextColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var activeFloorSelectorItemBackgroundColor: String? = null
    /**
     * Typed as String? like the colors, and passed unchanged. The builder checks nothing about
     * what the string contains.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var floorSelectorBackgroundGradient: String? = null
    /**
     * Separate from lineDividerColor. Each is forwarded under its own parameter name.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var horizontalLineDividerColor: String? = null
    /**
     * The share button icon, background and border colors are independent, and none is derived
     * from brandPrimaryColor.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var shareButtonIconColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var shareButtonBackgroundColor: String? = null
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var shareButtonBorderColor: String? = null
    /**
     * Not tied to shareButtonBackgroundColor. Leaving this one unset makes it null even if that
     * one is set.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var shareListButtonBackgroundColor: String? = null
    /**
     * The only property that is not a String. It is a non-null Boolean starting at false, so an
     * untouched builder passes false, not null.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var shouldRevertImageBackgroundColor: Boolean = false
    /**
     * This is the last property. Adding a new color means declaring it here and also adding a
     * matching named argument to build(), or the value never reaches DIColors.
     */
    @Deprecated(message = "The color will be removed before long.", level = DeprecationLevel.WARNING)
    var landingCardTextColor: String? = null

    /**
     * Each call creates a new DIColors from the builder's current values. Calling it before any
     * assignment gives all nulls and a false flag. Reassigning a property afterwards does not
     * change the arguments already passed.
     */
    fun build(): DIColors = DIColors(
        brandPrimaryColor = brandPrimaryColor,
        primaryContentColor = primaryContentColor,
        brandSecondaryColor = brandSecondaryColor,
        secondaryContentColor = secondaryContentColor,
        accentColor = accentColor,
        backgroundColor = backgroundColor,
        defaultTextColor = defaultTextColor,
        titleColor = titleColor,
        subtitleColor = subtitleColor,
        brandPrimaryDisabledColor = brandPrimaryDisabledColor,
        primaryDisabledContentColor = primaryDisabledContentColor,
        primaryBorderColor = primaryBorderColor,
        primaryDisabledBorderColor = primaryDisabledBorderColor,
        brandSecondaryDisabledColor = brandSecondaryDisabledColor,
        secondaryDisabledContentColor = secondaryDisabledContentColor,
        secondaryBorderColor = secondaryBorderColor,
        secondaryDisabledBorderColor = secondaryDisabledBorderColor,
        searchButtonBackgroundColor = searchButtonBackgroundColor,
        searchButtonContentColor = searchButtonContentColor,
        searchButtonBorderColor = searchButtonBorderColor,
        selectedTagBackgroundColor = selectedTagBackgroundColor,
        unselectedTagBackgroundColor = unselectedTagBackgroundColor,
        selectedTagTextColor = selectedTagTextColor,
        unselectedTagTextColor = unselectedTagTextColor,
        inputPlaceholderColor = inputPlaceholderColor,
        inputFieldTextColor = inputFieldTextColor,
        inputFieldBackgroundColor = inputFieldBackgroundColor,
        inputFieldBorderColor = inputFieldBorderColor,
        inputFieldFocusBorderColor = inputFieldFocusBorderColor,
        inputFieldIconColor = inputFieldIconColor,
        floorSelectorButtonBackgroundColor = floorSelectorButtonBackgroundColor,
        floorSelectorButtonTextColor = floorSelectorButtonTextColor,
        floorSelectorItemBackgroundColor = floorSelectorItemBackgroundColor,
        activeFloorSelectorItemBackgroundColor = activeFloorSelectorItemBackgroundColor,
        floorSelectorItemTextColor = floorSelectorItemTextColor,
        badgeColor = badgeColor,
        buildingSelectorTextColor = buildingSelectorTextColor,
        statusOpenColor = statusOpenColor,
        statusClosedColor = statusClosedColor,
        statusUpcomingColor = statusUpcomingColor,
        statusOngoingColor = statusOngoingColor,
        lineDividerColor = lineDividerColor,
        detailViewIconColor = detailViewIconColor,
        indoorRouteLineColor = indoorRouteLineColor,
        outdoorRouteLineColor = outdoorRouteLineColor,
        dashedRouteLineColor = dashedRouteLineColor,
        navigationQrCodeColor = navigationQrCodeColor,
        navigationCardMarkerIconColor = navigationCardMarkerIconColor,
        navigationStepBackgroundColor = navigationStepBackgroundColor,
        completedNavigationStepBackgroundColor = completedNavigationStepBackgroundColor,
        activeNavigationStepBackgroundColor = activeNavigationStepBackgroundColor,
        floorSelectorBackgroundGradient = floorSelectorBackgroundGradient,
        linkTextColor = linkTextColor,
        horizontalLineDividerColor = horizontalLineDividerColor,
        loadingMarkerBackgroundColor = loadingMarkerBackgroundColor,
        loadingTurnBackgroundColor = loadingTurnBackgroundColor,
        shareButtonIconColor = shareButtonIconColor,
        shareButtonBackgroundColor = shareButtonBackgroundColor,
        shareButtonBorderColor = shareButtonBorderColor,
        shareListButtonBackgroundColor = shareListButtonBackgroundColor,
        shouldRevertImageBackgroundColor = shouldRevertImageBackgroundColor,
        landingCardTextColor = landingCardTextColor
    )
}
