/*
 * Callbacks for map, building, route and data events. Every method has an empty default, so an
 * implementer overrides only the events it cares about and ignores the rest.
 */
package com.bramerel.positioning;

import java.util.Map;
import java.util.Set;

import org.maplibre.geojson.FeatureCollection;

public interface MapListener extends Listener {
    default void onSetReady(Set entityDetails) {}

    default void onError(ErrorKind errorKind) {}

    default void onSetChanged(Set entityDetails) {}

    default void onRouteUpdated(FloorOutline floors) {}

    default void onDataChanged(Map featureIds) {}

    /**
     * DataResponseHandler calls this with the gate request and the set of parsed gates after a
     * fully successful load.
     */
    default void onDataLoaded(NamedToggle styleId, Set loaded) {}

    default void onFeaturesLoaded(FeatureCollection mapMatchedFeatures) {}

    default void onOutlineLoaded() {}

    default void onPressureInfoLoaded() {}

    /**
     * Receives the tile key of a request.
     */
    default void onRequestStarted(TileKey request) {}

    default void onMapChanged(Map map) {}

    default void onReset4() {}

    default void onResult(Building buildings) {}

    /**
     * Receives the tile key of a request.
     */
    default void onRequestFinished(TileKey request) {}
}
