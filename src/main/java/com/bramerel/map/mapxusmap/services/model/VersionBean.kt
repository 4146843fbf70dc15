/*
 * Holds one mutable integer tile value that defaults to zero.
 */
package com.bramerel.map.mapxusmap.services.model

data class VersionBean(var tile: Int = 0)
