/*
 * Listener for polygon changes, particle segments grouped by result state, and generated seeds.
 * Each callback defaults to a no-op, so implementers override only what they need.
 */
package com.bramerel.positioning;

import java.util.LinkedHashMap;
import java.util.Set;

import org.maplibre.geojson.Polygon;

public interface GeoStateListener extends Listener {

  default void onPolygonChanged(Polygon polygon){}

  default void onSegmentsUpdated(LinkedHashMap<ResultState, Set<ParticleView>> segmentOnTime, ParticlesSummary particlesSummary){}

  default void onSeedGenerated(long seed){}
}
