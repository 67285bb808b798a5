package com.lanveno.common.util;

/**
 * Utility functions for line intersection and vector projection.
 */
public final class GeometryUtil {

    /**
     * If min exceeds max, min is returned. Example: clamp(5, 0, 3) = 3.
     */
    public static float clamp(float x, float min, float max) {
        return Math.max(Math.min(x, max), min);
    }

    /**
     * Returns an arrays of x,y coordinates pair for the intersection point between the passed in lines.
     *
     * @param p1 the coordinates defining line L1: {x1, y1, x2, y2}
     * @param p2 the coordinates defining line L2: {x3, y3, x4, y4}
     * @return the x, y coordinates of the intersect point, or null if the lines are parallel.
     */
    public static float[] intersectLines(float[] p1, float[] p2) {
        float x1 = p1[0];
        float y1 = p1[1];
        float x2 = p1[2];
        float y2 = p1[3];

        float x3 = p2[0];
        float y3 = p2[1];
        float x4 = p2[2];
        float y4 = p2[3];

        float px12 = x1 - x2;
        float py12 = y1 - y2;
        float px24 = x2 - x4;
        float py42 = y4 - y2;
        float px34 = x3 - x4;
        float py34 = y3 - y4;

        // Zero for parallel or coincident lines, or a zero-length line. The lines are infinite, so
        // the point may lie outside both segments.
        float denominator = py12 * px34 - px12 * py34;

        if (denominator == 0) return null;

        // parameter of the intersection along L1, measured from (x2, y2)
        float t = (px24 * py34 + px34 * py42) / denominator;

        // Example: L1 (0,0)-(2,2) and L2 (0,2)-(2,0) give denominator 8 and t = 0.5, so the result
        // is (1, 1).
        return new float[]{x2 + t * px12, py12 * t + y2};
    }

    /**
     * Returns the vector from p to its perpendicular foot on the infinite line through the
     * segment; u is not clamped to the segment. Returns null for a zero-length segment.
     */
    public static float[] segmentProjectionVector(float[] p, float[] segment) {
        final float x1 = segment[0];
        final float y1 = segment[1];
        final float x2 = segment[2];
        final float y2 = segment[3];

        float dx = (x2 - x1);
        float dy = (y2 - y1);

        if (dx == 0 && dy == 0) return null;

        float u = ((p[0] - x1) * (x2 - x1) + (p[1] - y1) * (y2 - y1)) / (dx * dx + dy * dy);

        float xIntercept = x1 + u * (x2 - x1);
        float yIntercept = y1 + u * (y2 - y1);

        return new float[]{xIntercept - p[0], yIntercept - p[1]};
    }

    /**
     * @return The dot product of a and b.
     */
    public static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1];
    }

    /**
     * @return The normalized vector a.
     */
    public static float[] normalize(float[] a) {
        // A zero vector yields NaN components.
        float len = (float) Math.sqrt(a[0] * a[0] + a[1] * a[1]);
        return new float[]{a[0] / len, a[1] / len};
    }

    /**
     * Projects vector a onto the vector b.
     *
     * @return the scalar projection length of a onto b
     */
    public static float projectionLength(float[] a, float[] b) {
        // A zero-length b divides by zero, giving NaN or infinity.
        float len = (float) Math.sqrt(b[0] * b[0] + b[1] * b[1]);
        return dot(a, b) / len;
    }

    /**
     * @return The length of vector a.
     */
    public static float length(float[] a) {
        return (float) Math.sqrt(a[0] * a[0] + a[1] * a[1]);
    }
}
