/*
 * Marker type: a Waypoint with no members of its own.
 */
package com.bramerel.dropin.uicore.model

interface StartPoint : Waypoint
