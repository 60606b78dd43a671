// Stand-in for the Google Maps polygon description (see GoogleMap): its points and stroke colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    /**
     * Starts at 0, unlike the real PolygonOptions, whose stroke colour defaults to opaque black.
     */
    private int strokeColor;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
