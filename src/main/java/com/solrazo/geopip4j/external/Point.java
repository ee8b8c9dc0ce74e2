/*
 * Immutable pair of float coordinates that Polygon uses for vertices and test points; toString
 * prints "(x,y)".
 */
package com.solrazo.geopip4j.external;

/**
 * A point in the plane. GeoPIP4J puts latitude in x and longitude in y.
 */
public class Point {
    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
