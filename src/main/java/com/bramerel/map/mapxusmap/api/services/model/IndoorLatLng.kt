package com.bramerel.map.mapxusmap.api.services.model

/**
 * A point of a planned route (its start or its end).
 */
class IndoorLatLng
