/*
 * Gson-mapped shape of a GeoJSON feature collection, reduced to polygon geometry. Each feature's
 * geometry holds a list of linear rings, and the first ring is the exterior.
 */
package com.solrazo.geopip4j.model.pojo;

import com.solrazo.geopip4j.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class GeoJSON {
    public String type;

    public List<Feature> features;

    @Override
    public String toString() {
        return GsonUtils.getInstance().toJson(this);
    }

    public static final class Feature {
        public String type;

        public Geometry geometry;
    }
    public static final class Geometry {
        public String type;

        public List<LinearRing> coordinates;
    }

    /**
     * Each element is one position array, longitude first and then latitude, in the order GeoJSON
     * uses.
     */
    public static final class LinearRing extends ArrayList<Float[]> {
        private static final long serialVersionUID = 2536032883613049448L;
    }

}
