/*
 * Adds polylines to a GoogleMap and returns them hidden, so the caller keeps the handles and
 * switches visibility later. Widths are converted from dp through Utils.dpToPx, which needs the
 * application context to be set already.
 */
package org.dratalix.utils;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the tracking map's overlays, each hidden until its button shows it.
 */
public class MapDrawer {

    private static final int GRID_STEP_DEGREES = 10;
    private static final int ROUTE_SEGMENT_STEPS = 20;

    /**
     * A latitude line every 10 degrees and a longitude line every 10 degrees.
     */
    public static List<Polyline> addGrid(GoogleMap map) {
        List<Polyline> gridLines = new ArrayList<Polyline>();
        // Latitudes from -80 to 80 give 17 lines, each with 37 points from -180 to 180.
        for (int latitude = -80; latitude <= 80; latitude += GRID_STEP_DEGREES) {
            PolylineOptions options = gridLineOptions();
            for (int longitude = -180; longitude <= 180; longitude += GRID_STEP_DEGREES) {
                options.add(new LatLng(latitude, longitude));
            }
            gridLines.add(map.addPolyline(options));
        }
        // The strict < stops at 170 because 180 and -180 are the same meridian, giving 36 lines
        // and 53 in all.
        for (int longitude = -180; longitude < 180; longitude += GRID_STEP_DEGREES) {
            gridLines.add(map.addPolyline(gridLineOptions().add(new LatLng(-80, longitude), new LatLng(80, longitude))));
        }
        for (Polyline gridLine : gridLines) {
            gridLine.setVisible(false);
        }
        return gridLines;
    }

    private static PolylineOptions gridLineOptions() {
        // Alpha 120 out of 255 makes the white lines about half transparent.
        return new PolylineOptions().width(Utils.dpToPx(1)).color(Color.argb(120, 255, 255, 255));
    }

    /**
     * The great-circle route through the points: each leg is split into short steps along the
     * shortest path on the sphere.
     */
    public static Polyline addOrthodromicLine(GoogleMap map, List<LatLng> points) {
        // points needs at least one entry, or get(0) throws.
        PolylineOptions options = new PolylineOptions().width(Utils.dpToPx(2)).color(Color.YELLOW).add(points.get(0));
        for (int i = 1; i < points.size(); i++) {
            // Steps start at 1 because fraction 0 is the point already added, and step 20 gives
            // fraction 1.0, the end of the leg. With three points this makes 1 + 2 × 20 = 41
            // vertices.
            for (int step = 1; step <= ROUTE_SEGMENT_STEPS; step++) {
                options.add(SphericalUtil.interpolate(points.get(i - 1), points.get(i), step / (double) ROUTE_SEGMENT_STEPS));
            }
        }
        Polyline route = map.addPolyline(options);
        route.setVisible(false);
        return route;
    }
}
