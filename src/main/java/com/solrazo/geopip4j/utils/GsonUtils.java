/*
 * Holds one Gson instance, created when the class loads and shared by GeoJSON parsing and
 * GeoJSON.toString.
 */
package com.solrazo.geopip4j.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private GsonUtils() { }

    private final static Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }

}
