/*
 * Builder turns each pair of consecutive vertices into a stored edge, closes every ring back to
 * its first vertex and tracks a bounding box over all vertices. build passes a copy of the edges
 * and the box to Polygon. contains rejects points outside the box, then runs an even-odd ray cast
 * over every edge, holes included.
 */
package com.solrazo.geopip4j.external;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon with holes: an outer ring followed by any number of inner rings. A point is inside
 * when a ray from it crosses the rings' edges an odd number of times, so a point in a hole is
 * outside. Points exactly on an edge may fall either way.
 */
public class Polygon {

    /**
     * Each element is one edge as a two-point array, start then end; the edges of all rings share
     * this one list.
     */
    private final List<Point[]> sides;
    private final float minX;
    private final float maxX;
    private final float minY;
    private final float maxY;

    private Polygon(List<Point[]> sides, float minX, float maxX, float minY, float maxY) {
        this.sides = sides;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    /**
     * Starts a new polygon.
     */
    public static Builder Builder() {
        return new Builder();
    }

    public boolean contains(Point point) {
        // Cheap rejection before the edge loop; the box spans every vertex added, holes included.
        if (point.x < minX || point.x > maxX || point.y < minY || point.y > maxY) {
            return false;
        }
        boolean inside = false;
        for (Point[] side : sides) {
            Point a = side[0];
            Point b = side[1];
            // Only edges that straddle the horizontal line through the point count, which also
            // keeps b.y - a.y nonzero for the division. E.g. point (1,1) in the square
            // (0,0),(0,2),(2,2),(2,0): edge (2,2)-(2,0) crosses at x=2, right of the point, and
            // toggles inside to true; edge (0,0)-(0,2) crosses at x=0 and does not.
            if ((a.y > point.y) != (b.y > point.y)) {
                double crossX = (double) (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x;
                // Counts only crossings to the right of the point.
                if (point.x < crossX) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    public static class Builder {
        private final List<Point[]> sides = new ArrayList<>();
        private Point firstVertex;
        private Point lastVertex;
        /**
         * The bounds start inverted so that the first vertex sets both min and max.
         */
        private float minX = Float.MAX_VALUE;
        private float maxX = -Float.MAX_VALUE;
        private float minY = Float.MAX_VALUE;
        private float maxY = -Float.MAX_VALUE;

        private Builder() {
        }

        /**
         * Adds the next vertex of the current ring.
         */
        public Builder addVertex(Point point) {
            if (firstVertex == null) {
                firstVertex = point;
            } else {
                sides.add(new Point[]{lastVertex, point});
            }
            lastVertex = point;
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minY = Math.min(minY, point.y);
            maxY = Math.max(maxY, point.y);
            return this;
        }

        /**
         * Closes the current ring; the vertices added next form a new ring (a hole).
         */
        public Builder close() {
            // No closing edge is added for an empty ring or a ring of one vertex.
            if (firstVertex != null && lastVertex != firstVertex) {
                sides.add(new Point[]{lastVertex, firstVertex});
            }
            firstVertex = null;
            lastVertex = null;
            return this;
        }

        /**
         * Closes the last ring and returns the polygon. Needs at least one ring of three vertices.
         */
        public Polygon build() {
            close();
            // close() has already added the closing edge, so a triangle gives three edges and
            // passes, while two vertices give two edges and fail.
            if (sides.size() < 3) {
                throw new IllegalArgumentException("A polygon needs at least three vertices");
            }
            return new Polygon(new ArrayList<>(sides), minX, maxX, minY, maxY);
        }
    }
}
