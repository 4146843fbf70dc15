package com.bramerel.map.mapxusmap.api.services.model.building

/**
 * The floor of an indoor location.
 */
class FloorInfo
