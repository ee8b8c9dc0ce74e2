/*
 * Stand-in for the places (POI) service: search, pick-up search, nearby, reverse geocoding, most
 * frequently used, predict, route distance and selection logging, and the Google Places and
 * Foursquare searches of the place tabs, all computed from a small in-memory place list, the
 * request's coordinates and the session's bookings. Part of StandInServer.
 */
package com.zalnonia.stub.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.zalnonia.stub.server.StandInServer.NONE;
import static com.zalnonia.stub.server.StandInServer.err;
import static com.zalnonia.stub.server.StandInServer.o;
import static com.zalnonia.stub.server.StandInServer.ok;

/**
 * Serves every route from the fixed list without reading any API key, client id or token, which
 * the public Google Places and Foursquare APIs require, and never returns a page token or a next
 * page.
 */
final class PlacesArea {

    static final String CITY = "Singapore";
    /** Road distance is taken as the straight line times this factor. */
    static final double ROAD_FACTOR = 1.3;
    /** Average speed for every travel time, km/h. */
    static final double SPEED_KMH = 30.0;

    static final class Place {
        final String id, name, address;
        final double lat, lng;

        Place(String id, String name, String address, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    final List<Place> list = new ArrayList<>();
    /** session id -> poi id -> times selected. */
    private final Map<String, Map<String, Integer>> selections = new HashMap<>();
    private final StandInServer server;

    PlacesArea(StandInServer server) {
        this.server = server;
        add("Changi Airport Terminal 3", "65 Airport Boulevard", 1.3553, 103.9864);
        add("Marina Bay Sands", "10 Bayfront Avenue", 1.2834, 103.8607);
        add("Raffles Place MRT", "5 Raffles Place", 1.2840, 103.8515);
        add("ION Orchard", "2 Orchard Turn", 1.3040, 103.8318);
        add("Bugis Junction", "200 Victoria Street", 1.2993, 103.8555);
        add("VivoCity", "1 HarbourFront Walk", 1.2644, 103.8223);
        add("Jurong East MRT", "10 Jurong East Street 12", 1.3331, 103.7423);
        add("Causeway Point", "1 Woodlands Square", 1.4360, 103.7860);
        add("Tampines Mall", "4 Tampines Central 5", 1.3525, 103.9447);
        add("National University Hospital", "5 Lower Kent Ridge Road", 1.2937, 103.7831);
        add("Singapore General Hospital", "Outram Road", 1.2796, 103.8353);
        add("Botanic Gardens", "1 Cluny Road", 1.3138, 103.8159);
        add("Clarke Quay", "3 River Valley Road", 1.2906, 103.8465);
        add("Toa Payoh Hub", "480 Lorong 6 Toa Payoh", 1.3326, 103.8476);

        server.route("GET", "/services/poi/(search|pickup)", NONE, this::search);
        server.route("GET", "/services/poi/nearby", NONE, r -> {
            double[] ref = r.latLng("reference");
            if (ref == null) {
                return err(400, "reference (lat,lng) is required", null, "reference");
            }
            return result(within(list, ref, r.d("radius", 10)), ref, r.i("limit", 10));
        });
        server.route("GET", "/services/poi/reverse_geo", NONE, r -> {
            double[] ref = r.latLng("reference");
            if (ref == null) {
                return err(400, "reference (lat,lng) is required", null, "reference");
            }
            return ok(o("uuid", UUID.randomUUID().toString(), "result", reverse(ref[0], ref[1])));
        });
        server.route("GET", "/services/poi/mfu", NONE, r -> {
            String sid = r.s("accessToken", r.sid);
            List<Map<String, Object>> pois = mostUsed(server.sessions.containsKey(sid) ? sid : null,
                    r.s("searchType", ""), r.latLng("location"));
            int limit = r.i("limit", 5);
            return ok(o("uuid", UUID.randomUUID().toString(),
                    "result", limit(pois, limit)));
        });
        server.route("GET", "/services/poi/predict", NONE, r -> {
            double[] at = r.latLng("location");
            String sid = r.s("accessToken", r.sid);
            List<Map<String, Object>> drops = server.sessions.containsKey(sid)
                    ? mostUsed(sid, "dropoff", at) : new ArrayList<Map<String, Object>>();
            if (at == null || drops.isEmpty()) {
                return err(404, "Nothing to predict from", null, "location");
            }
            List<Object> res = new ArrayList<>();
            res.add(reverse(at[0], at[1]));
            res.add(drops.get(0));
            return ok(o("uuid", UUID.randomUUID().toString(), "result", res));
        });
        server.route("GET", "/services/poi/distance", NONE, r -> {
            double[] a = r.latLng("start");
            double[] b = r.latLng("end");
            if (a == null || b == null) {
                return err(400, "start and end (lat,lng) are required", null, a == null ? "start" : "end");
            }
            double dist = roadKm(a[0], a[1], b[0], b[1]);
            long time = seconds(dist);
            return ok(o("result", o("distance", dist, "time", time, "provider", "standin", "source", "standin",
                    "signature", sign("route", a[0], a[1], b[0], b[1], dist, time))));
        });
        server.route("GET", "/services/poi/selected_poi", NONE, r -> {
            if (r.sid != null && r.p("poi") != null) {
                selections.computeIfAbsent(r.sid, k -> new HashMap<>()).merge(r.p("poi"), 1, Integer::sum);
            }
            return ok(o());
        });

        // Google Places (nearby by radius or rankby, search by name) and Foursquare venue search
        // (nearby, or browse and global by query), from the same places; the app quotes its words.
        server.route("GET", "/maps/api/place/(nearbysearch|search)/json", NONE, r -> {
            // Unlike Google Places, which ranks by prominence unless rankby=distance is given and
            // answers INVALID_REQUEST when location is missing, this ignores rankby, always sorts
            // nearest first and returns every matching place when no location is sent; the status
            // is only ever OK or ZERO_RESULTS.
            List<Object> res = new ArrayList<>();
            for (Place p : limit(within(matching(r.s("name", "").replace("\"", "")), r.latLng("location"),
                    r.d("radius", 50000) / 1000), 20)) {
                res.add(o("place_id", p.id, "name", p.name, "vicinity", p.address,
                        "geometry", o("location", o("lat", p.lat, "lng", p.lng))));
            }
            return ok(o("results", res, "status", res.isEmpty() ? "ZERO_RESULTS" : "OK"));
        });
        server.route("GET", "/v2/venues/search", NONE, r -> {
            List<Object> venues = new ArrayList<>();
            // Unlike Foursquare, which caps limit at 50, this passes any limit through; it also
            // ignores intent and near, and returns every match when ll is absent.
            for (Place p : limit(within(matching(r.s("query", "").replace("\"", "")), r.latLng("ll"),
                    r.d("radius", 100000) / 1000), r.i("limit", 30))) {
                venues.add(o("id", p.id, "name", p.name, "location", o("address", p.address, "city", CITY,
                        "lat", p.lat, "lng", p.lng, "formattedAddress", Arrays.asList(p.address, CITY))));
            }
            return ok(o("meta", o("code", 200), "response", o("venues", venues)));
        });
    }

    private void add(String name, String address, double lat, double lng) {
        list.add(new Place("p" + (list.size() + 1), name, address, lat, lng));
    }

    private StandInServer.Res search(StandInServer.Req r) {
        double[] ref = r.latLng("reference");
        String keyword = r.s("keyword", "").trim().toLowerCase(Locale.US);
        List<Place> found = matching(keyword);
        String sortBy = r.p("sortBy");
        Comparator<Place> byName = Comparator.comparingInt(p -> p.name.toLowerCase(Locale.US).startsWith(keyword) ? 0 : 1);
        found.sort("distance".equals(sortBy) ? byDistance(ref) : byName.thenComparing(byDistance(ref)));
        return result(found, ref, r.i("limit", 10));
    }

    /** Places whose name or address holds every word of the keyword (all places for none). */
    private List<Place> matching(String keyword) {
        List<Place> found = new ArrayList<>();
        for (Place p : list) {
            String text = (p.name + " " + p.address).toLowerCase(Locale.US);
            boolean all = true;
            for (String word : keyword.trim().toLowerCase(Locale.US).split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(p);
            }
        }
        return found;
    }

    /** The given places within radius km of ref (any distance without ref), nearest first. */
    private static List<Place> within(List<Place> places, double[] ref, double radius) {
        List<Place> found = new ArrayList<>();
        for (Place p : places) {
            if (ref == null || km(ref[0], ref[1], p.lat, p.lng) <= radius) {
                found.add(p);
            }
        }
        found.sort(byDistance(ref));
        return found;
    }

    private static Comparator<Place> byDistance(double[] ref) {
        return Comparator.comparingDouble(p -> ref == null ? 0 : km(ref[0], ref[1], p.lat, p.lng));
    }

    private StandInServer.Res result(List<Place> found, double[] ref, int limit) {
        List<Object> res = new ArrayList<>();
        for (Place p : limit(found, limit)) {
            res.add(poi(p.id, p.name, p.address, p.lat, p.lng, ref));
        }
        return ok(o("uuid", UUID.randomUUID().toString(), "result", res));
    }

    /** The first limit items (all for a limit of 0 or less). */
    private static <T> List<T> limit(List<T> items, int limit) {
        return items.subList(0, Math.min(limit <= 0 ? items.size() : limit, items.size()));
    }

    static Map<String, Object> poi(String id, String name, String address, double lat, double lng, double[] ref) {
        return o("id", id, "address", o("name", name, "combined_address", address, "combined_city", CITY),
                "latlng", o("latitude", lat, "longitude", lng), "metadata", o("source", "standin"),
                "distance_between", ref == null ? null : round2(km(ref[0], ref[1], lat, lng)));
    }

    Place nearest(double lat, double lng) {
        Place best = list.get(0);
        for (Place p : list) {
            if (km(lat, lng, p.lat, p.lng) < km(lat, lng, best.lat, best.lng)) {
                best = p;
            }
        }
        return best;
    }

    /** The requested point, named after the nearest place ("Near ..." beyond 200 m). */
    Map<String, Object> reverse(double lat, double lng) {
        Place p = nearest(lat, lng);
        double d = km(lat, lng, p.lat, p.lng);
        String name = d <= 0.2 ? p.name : "Near " + p.name;
        return poi(String.format(Locale.US, "rg:%.5f,%.5f", lat, lng), name, p.address, lat, lng, new double[]{lat, lng});
    }

    /** Places of the session's bookings (and selections), most used first. */
    private List<Map<String, Object>> mostUsed(String sid, String searchType, double[] ref) {
        Map<String, Object[]> byKey = new LinkedHashMap<>();
        if (sid != null) {
            boolean pick = !"dropoff".equalsIgnoreCase(searchType);
            boolean drop = !"pickup".equalsIgnoreCase(searchType);
            for (PassengerArea.Booking b : server.passenger.bookingsOf(sid)) {
                if (pick) {
                    count(byKey, b.pickUpKeywords, b.pickUpAddress, b.pickUpLat, b.pickUpLng, 1);
                }
                if (drop && !b.noDropOff) {
                    count(byKey, b.dropOffKeywords, b.dropOffAddress, b.dropOffLat, b.dropOffLng, 1);
                }
            }
            Map<String, Integer> chosen = selections.get(sid);
            for (Place p : list) {
                if (chosen != null && chosen.containsKey(p.id)) {
                    count(byKey, p.name, p.address, p.lat, p.lng, chosen.get(p.id));
                }
            }
        }
        List<Object[]> rows = new ArrayList<>(byKey.values());
        rows.sort((x, y) -> (Integer) y[5] - (Integer) x[5]);
        List<Map<String, Object>> res = new ArrayList<>();
        for (Object[] row : rows) {
            res.add(poi((String) row[0], (String) row[1], (String) row[2], (Double) row[3], (Double) row[4], ref));
        }
        return res;
    }

    private static void count(Map<String, Object[]> byKey, String name, String address, double lat, double lng, int n) {
        if (name == null || name.isEmpty() || (lat == 0 && lng == 0)) {
            return;
        }
        String key = name.toLowerCase(Locale.US);
        Object[] row = byKey.get(key);
        if (row == null) {
            byKey.put(key, new Object[]{"mfu:" + key.hashCode(), name, address, lat, lng, n});
        } else {
            row[5] = (Integer) row[5] + n;
        }
    }

    // ---- geometry shared by the other areas ----

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double roadKm(double lat1, double lng1, double lat2, double lng2) {
        return round2(km(lat1, lng1, lat2, lng2) * ROAD_FACTOR);
    }

    static long seconds(double roadKm) {
        return Math.round(roadKm / SPEED_KMH * 3600);
    }

    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** A token the server can recompute from the same values (hex SHA-1). */
    static String sign(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part).append('|');
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(sb.toString().hashCode());
        }
    }
}
