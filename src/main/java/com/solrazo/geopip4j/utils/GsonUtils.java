package com.solrazo.geopip4j.utils;

import com.google.a.k;

public class GsonUtils {
    private GsonUtils() { }

    /**
     * One shared instance is created when the class loads and is returned on every call.
     */
    private final static k GSON = new k();

    public static k getInstance() {
        return GSON;
    }

}
