/*
 * Each delegate subclass builds its Impl once, when the delegate object is constructed, and every
 * read of a property declared with that delegate returns that same instance. Two properties with
 * separate delegate objects get separate interceptors, even of the same type. The subclasses only
 * fix the interface type and its implementation; all reading behaviour lives in
 * InterceptorDelegate.
 */
package com.bramerel.dropin.uicore.js.interceptor

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegates through which DISdk reaches its interceptors: each one holds a single
 * implementation for the life of the SDK instance, so init, destroy and every flag reach the same
 * object.
 */
internal open class InterceptorDelegate<T : Interceptor>(private val interceptor: T) :
    ReadOnlyProperty<Any?, T> {
    /**
     * thisRef and property are ignored, so a delegate can back a property on any class and never
     * builds anything on read.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = interceptor
}

/**
 * The Impl is created when the owning property is initialised, not on its first read.
 */
internal class LandingPageInterceptorDelegate :
    InterceptorDelegate<LandingPageInterceptor>(LandingPageInterceptorImpl())

internal class VenuePageInterceptorDelegate :
    InterceptorDelegate<VenuePageInterceptor>(VenuePageInterceptorImpl())

internal class BuildingPageInterceptDelegate :
    InterceptorDelegate<BuildingPageInterceptor>(BuildingPageInterceptorImpl())

internal class EventPageInterceptorDelegate :
    InterceptorDelegate<EventPageInterceptor>(EventPageInterceptorImpl())

internal class PoiPageInterceptorDelegate :
    InterceptorDelegate<PoiPageInterceptor>(PoiPageInterceptorImpl())

internal class KeywordSearchPageInterceptorDelegate :
    InterceptorDelegate<KeywordSearchPageInterceptor>(KeywordSearchPageInterceptorImpl())

internal class CategoryPageInterceptDelegate :
    InterceptorDelegate<CategoryPageInterceptor>(CategoryPageInterceptorImpl())

internal class RoutePlanningPageInterceptorDelegate :
    InterceptorDelegate<RoutePlanningPageInterceptor>(RoutePlanningPageInterceptorImpl())

internal class NavigationPageInterceptorDelegate :
    InterceptorDelegate<NavigationPageInterceptor>(NavigationPageInterceptorImpl())

internal class MapInteractionInterceptorDelegate :
    InterceptorDelegate<MapInteractionInterceptor>(MapInteractionInterceptorImpl())
