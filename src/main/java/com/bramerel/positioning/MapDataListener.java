/*
 * Map event listener adding a map-update callback that does nothing by default.
 */
package com.bramerel.positioning;

import java.util.Map;

public interface MapDataListener extends MapEventListener {
    default void onMapUpdated(Map map, ParticlesSummary particlesSummary) {
    }
}
