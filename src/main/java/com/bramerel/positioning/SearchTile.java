/*
 * Map tile address (x, y, zoom) with value equality and a formatter that turns the tile into a
 * "west,south,east,north" coordinate string.
 */
package com.bramerel.positioning;

import org.maplibre.geojson.BoundingBox;
import org.maplibre.geojson.Point;

public final class SearchTile {
    public final int tileX;
    public final int tileY;
    public final int tileZ;

    public SearchTile(final int x, final int y, final int z) {
        this.tileX = x;
        this.tileY = y;
        this.tileZ = z;
    }

    /**
     * Latitudes come from rows y and y + 1 and longitudes from columns x and x + 1 via GeoMath;
     * despite their names, x0 and y0 are latitudes and x1 and y1 are longitudes.
     */
    public final String toBoundingBox() {
        int x = tileX;
        int y = tileY;
        int zoom = tileZ;
        double y0 = GeoMath.tileLatitude(y, zoom);
        double x0 = GeoMath.tileLatitude(y + 1, zoom);
        double x1 = GeoMath.tileLongitude(x, zoom);
        double y1 = GeoMath.tileLongitude(x + 1, zoom);
        // fromPoints takes the southwest corner first, so row y + 1 is used as the south edge and
        // row y as the north edge.
        BoundingBox bbox = BoundingBox.fromPoints(Point.fromLngLat(x1, x0), Point.fromLngLat(y1, y0));
        // The string reads southwest longitude, southwest latitude, northeast longitude, northeast
        // latitude, using default double-to-string conversion with no rounding.
        return bbox.southwest().longitude()
                + "," + bbox.southwest().latitude()
                + "," + bbox.northeast().longitude()
                + "," + bbox.northeast().latitude();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SearchTile)) {
            return false;
        }
        SearchTile px = (SearchTile) other;
        if (this.tileX != px.tileX) {
            return false;
        }
        if (this.tileY != px.tileY) {
            return false;
        }
        if (this.tileZ != px.tileZ) {
            return false;
        }
        return true;
    }

    /**
     * Standard 31-multiplier fold over x, y, z; for example, the tile (1, 2, 3) gives
     * (1*31+2)*31+3 = 1026.
     */
    @Override
    public final int hashCode() {
        int h = Integer.hashCode(this.tileX);
        h = (h * 31) + Integer.hashCode(this.tileY);
        h = (h * 31) + Integer.hashCode(this.tileZ);
        return h;
    }

    @Override
    public final String toString() {
        return "SearchTile(x=" + this.tileX + ", y=" + this.tileY + ", z=" + this.tileZ + ")";
    }
}
