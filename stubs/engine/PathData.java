/*
 * Part of the stand-in for the absent native engine (see README): the record behind a PDFPath
 * handle, its points in order, each with its PDFPath.PDFPoint type bits.
 */
package engine;

import java.util.ArrayList;
import java.util.List;

public class PathData {
    public static class Point {
        public float x;
        public float y;
        public int type;

        public Point(float x, float y, int type) {
            this.x = x;
            this.y = y;
            this.type = type;
        }
    }

    public final List<Point> points = new ArrayList<>();

    public static PathData of(long handle) {
        return Handles.get(handle, PathData.class);
    }
}
