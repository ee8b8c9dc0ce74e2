/*
 * Stand-in for the passenger service (/api/passenger/...) and its ETA telemetry endpoint:
 * registration and activation (codes go to the outbox), profile edit, announcements (title, text, latest release)
 * and features (the minimum versions, as setVersions published them, and the company
 * groups whose staff e-mail domain is the profile's), organizations, vehicle types,
 * nearby drivers, fares, promo and referral codes, and the booking chain
 * (new -> locatedrivers: BROADCAST, a driver accepts after a few polls, or UNALLOCATED when the pick-up is
 * beyond the fleet's reach -> trackdriver: PICKING_UP ->
 * DROPPING_OFF -> COMPLETED -> complete/rate), cancel, history. Part of StandInServer.
 */
package com.zalnonia.stub.server;

import com.google.gson.JsonElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.zalnonia.stub.server.StandInServer.NONE;
import static com.zalnonia.stub.server.StandInServer.SSID;
import static com.zalnonia.stub.server.StandInServer.err;
import static com.zalnonia.stub.server.StandInServer.o;
import static com.zalnonia.stub.server.StandInServer.ok;

/**
 * Registers its handlers on the given StandInServer in the constructor and keeps all state in
 * memory: profiles keyed by phone digits, bookings keyed by generated id, and a fixed fleet laid
 * out around HUBS. Each request is tied to its profile through server.sessions, which maps the
 * session to the profile id handed to newSession at activation; profileOf, bookingsOf and own all
 * look it up there. A booking moves only when the client polls: locatedrivers counts locatePolls
 * up to acceptOnPoll, then awards candidate 0 or marks the booking UNALLOCATED. Each trackdriver
 * call then advances trackPolls through pollsPerLeg for each leg, while position moves the driver
 * along that leg in step. finish prices the midpoint of the fare range, less any promo, plus the
 * tip; it hands card trips to server.billing and posts a receipt message there.
 */
final class PassengerArea {

    static final String API = "/api/passenger/v2";
    static final String CURRENCY = "S$";
    /** Companies with business accounts: id, name, their staff's e-mail domain. */
    static final String[][] COMPANIES = {{"501", "Zenith Logistics", "zenith.example"}};
    static final double FLEET_REACH_KM = 30;

    static final class Profile {
        /** id never changes (sessions, bookings, wallet and hitch refer to it); key is the phone's digits. */
        String id, key, phone, countryCode, name, email, referralCode, referredBy, code, deviceToken;
        boolean activated;
        String[] pendingEdit; // {phone digits, countryCode, name, email, code}
    }

    static final class TaxiType {
        final String id, name, serviceType;
        final double base, perKm, perMin;
        final int priority;
        final String model;

        TaxiType(String id, String name, String serviceType, double base, double perKm, double perMin, int priority, String model) {
            this.id = id;
            this.name = name;
            this.serviceType = serviceType;
            this.base = base;
            this.perKm = perKm;
            this.perMin = perMin;
            this.priority = priority;
            this.model = model;
        }
    }

    static final class Driver {
        String id, name, phone, virtualPhone, plate, model, fleet, taxiTypeId;
        double startLat, startLng;
        float rating;
    }

    static final class Booking {
        String id, owner, phone, taxiTypeId, paymentTypeId, promo, remarks, state = "BROADCAST";
        String pickUpKeywords, pickUpAddress, dropOffKeywords, dropOffAddress;
        double pickUpLat, pickUpLng, dropOffLat, dropOffLng, tip, distance, paxLat, paxLng;
        boolean noDropOff, advance, customerComplete, sendReceiptToConcur;
        long pickUpTime, travelTime, updatedAt;
        int fareLower, fareUpper, locatePolls, trackPolls, userGroupId;
        Integer rating;
        String comment, expenseTag, expenseCode, expenseMemo, distanceProvider, distanceSignature, fareSignature, organization;
        List<String> responseIds = new ArrayList<>();
        Driver driver;
    }

    final Map<String, Profile> profiles = new LinkedHashMap<>();
    final Map<String, Booking> bookings = new LinkedHashMap<>();
    final List<TaxiType> types = new ArrayList<>();
    final Map<String, Double> promos = new LinkedHashMap<>();
    /** Fleet drivers: {taxi type id, home latitude, home longitude, phase (twelfths of a lap)}. */
    final List<double[]> fleet = new ArrayList<>();
    /** Where the fleet waits: Bugis, Raffles Place, Orchard, Changi Airport, Jurong East, Tampines. */
    static final double[][] HUBS = {{1.2993, 103.8555}, {1.2840, 103.8515}, {1.3040, 103.8318}, {1.3553, 103.9864},
        {1.3331, 103.7423}, {1.3525, 103.9447}};
    /** High-demand areas {latitude, longitude, radius km, surge factor}: pick-ups there surge. */
    static final double[][] SURGE_AREAS = {{1.3553, 103.9864, 2.0, 1.5}};
    /** What the operator publishes: the latest release {major, minor} (null: none) and each country's minimum versions {production, beta}. */
    int[] latestRelease;
    final Map<String, int[]> minVersions = new LinkedHashMap<>();
    /** The operator's announcement, title and text (null: none). */
    String announcementTitle;
    String announcementText;
    int acceptOnPoll = 3;
    int pollsPerLeg = 3;
    int etaReports;
    private int counter;
    private final StandInServer server;

    private static final String[] DRIVER_NAMES = {"Ahmad Rahman", "Li Wei", "Siti Aminah", "Rajesh Kumar", "Tan Boon Huat",
        "Nur Hidayah", "Marcus Lim", "Priya Nair"};
    private static final String[] CANCEL_REASONS = {"Driver is too far away", "Changed my mind", "Booked by mistake",
        "Found another ride"};
    private static final String[] IMPROVEMENTS = {"Driving", "Route", "Punctuality", "Car condition", "Attitude"};

    PassengerArea(StandInServer server) {
        this.server = server;
        types.add(new TaxiType("1", "Taxi", "TAXI", 3.50, 0.60, 0.25, 1, "Toyota Crown Comfort"));
        types.add(new TaxiType("2", "Car", "CAR", 2.50, 0.70, 0.20, 2, "Honda Jazz"));
        types.add(new TaxiType("15", "Premium Car", "CAR", 5.00, 1.10, 0.35, 3, "Mercedes E-Class"));
        types.add(new TaxiType("9", "Taxi or Car", "TAXI+CAR", 3.00, 0.65, 0.22, 9, "Toyota Prius"));
        types.add(new TaxiType(HitchArea.TYPE_ID, HitchArea.TYPE_NAME, "CAR", 2.00, 0.45, 0.0, 6, "Private car"));
        types.add(new TaxiType("20", "Delivery", "DELIVERY", 4.00, 0.80, 0.15, 5, "Yamaha NMax"));
        // The fleet: two drivers of each bookable type around each hub, each circling its home.
        for (int h = 0; h < HUBS.length; h++) {
            for (TaxiType t : types) {
                for (int k = 0; k < 2 && !"TAXI+CAR".equals(t.serviceType); k++) {
                    double[] home = offset(HUBS[h][0], HUBS[h][1], 0.5 + 0.7 * k, (h * 53 + t.priority * 97 + k * 131) % 360);
                    fleet.add(new double[]{Double.parseDouble(t.id), home[0], home[1], (h * 7 + k * 3 + t.priority) % 12});
                }
            }
        }
        promos.put("WELCOME5", 5.0);
        promos.put("RIDE3", 3.0);

        // -- profiles (no session) --
        server.route("GET", API + "/profiles/activationmethods", NONE, r -> ok(o("methods", new String[]{"SMS", "VOICE_CALL"})));
        server.route("POST", API + "/profiles/register", NONE, this::register);
        server.route("POST", API + "/profiles/activate", NONE, this::activate);
        server.route("POST", API + "/profiles/activation(sms|call)", NONE, r -> {
            Profile p = find(r.s("phoneNumber", r.p("phone_number")));
            if (p == null) {
                return err(404, "Phone number is not registered", "4004", "phoneNumber");
            }
            if (p.code == null) {
                p.code = newCode();
            }
            sendCode(r.seg(1).equals("call") ? "CALL" : "SMS", p.phone, p.code);
            return ok(o());
        });
        server.route("GET", API + "/referrals/verifycode", NONE, r -> {
            String code = r.s("referralCode", "");
            Profile referrer = null;
            for (Profile p : profiles.values()) {
                referrer = code.equalsIgnoreCase(p.referralCode) ? p : referrer;
            }
            Profile self = find(r.p("phoneNumber"));
            if (referrer == null) {
                return err(400, "Referral code is not valid", "4002", "referralCode");
            }
            if (self != null && self.activated) {
                return err(400, "Referral codes are for new passengers only", "4000", "phoneNumber");
            }
            return ok(o("referralCode", referrer.referralCode));
        });
        server.route("GET", API + "/applications/announcements", NONE, r -> ok(announcement()));
        server.route("GET", "/api/passenger/v1/users/getannouncement", NONE, r -> ok(announcement()));
        server.route("GET", API + "/applications/features", NONE, r -> ok(o("Android", appFeatures())));

        // -- profiles (session) --
        server.route("POST", API + "/profiles/edit", SSID, r -> {
            Profile p = profileOf(r.sid);
            String phone = digits(r.p("newPhoneNumber"));
            if (phone.length() < 8) {
                return err(400, "Phone number is not valid", "4004", "newPhoneNumber");
            }
            if (profiles.containsKey(phone) && profiles.get(phone) != p) {
                return err(400, "Phone number is already in use", "4004", "newPhoneNumber");
            }
            p.pendingEdit = new String[]{phone, r.p("countryCode"), r.s("newName", p.name), r.s("newEmail", p.email), newCode()};
            sendCode("SMS", "+" + phone, p.pendingEdit[4]);
            return ok(o("newEmail", p.pendingEdit[3], "newName", p.pendingEdit[2], "newCountryCode", p.pendingEdit[1],
                    "newPhoneNumber", phone));
        });
        server.route("PUT", API + "/profiles/edit", SSID, r -> {
            Profile p = profileOf(r.sid);
            if (p.pendingEdit == null || !p.pendingEdit[4].equals(r.p("profileActivationCode"))) {
                return err(400, "Wrong activation code", "4001", "profileActivationCode");
            }
            String[] e = p.pendingEdit;
            p.pendingEdit = null;
            profiles.remove(p.key);
            p.key = e[0];
            p.phone = "+" + e[0];
            p.countryCode = e[1] == null ? p.countryCode : e[1];
            p.name = e[2];
            p.email = e[3];
            profiles.put(p.key, p);
            return ok(o());
        });
        server.route("GET", API + "/profiles/referrer", SSID, r -> ok(o("code", profileOf(r.sid).referralCode)));
        server.route("GET", API + "/profiles/features", SSID, r -> {
            Profile p = profileOf(r.sid);
            if (r.p("deviceToken") != null) {
                p.deviceToken = r.p("deviceToken");
            }
            double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
            String city = lat == 0 && lng == 0 || PlacesArea.km(lat, lng, 1.3521, 103.8198) < 60 ? PlacesArea.CITY : null;
            return ok(o("cashless", true, "creditcard", true, "googlenow", false, "betaUser", false, "supplypooling", true,
                    "concur", false, "cityName", city, "countryCode", city == null ? null : "SG", "userGroups", companiesOf(p, "displayName")));
        });
        server.route("GET", API + "/profiles/organizations", SSID, r -> ok(companiesOf(profileOf(r.sid), null)));

        // -- booking preparation --
        server.route("GET", API + "/vehicletypes", NONE, r -> {
            List<Object> list = new ArrayList<>();
            for (TaxiType t : types) {
                if (!"TAXI+CAR".equals(t.serviceType)) {
                    list.add(typeJson(t));
                }
            }
            return ok(list);
        });
        server.route("GET", API + "/bookings/nearbydrivers", NONE, r -> {
            // The fleet's drivers of this type within 5 km, nearest first, where they are now: each
            // drives a 300 m circle round its home, one lap in 20 minutes.
            TaxiType t = type(r.p("taxiTypeId"));
            double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
            List<double[]> near = new ArrayList<>();
            for (int i = 0; t != null && i < fleet.size(); i++) {
                double[] d = fleet.get(i);
                double lap = (System.currentTimeMillis() % 1200000L) / 1200000.0 + d[3] / 12.0;
                double[] at = offset(d[1], d[2], 0.3, lap * 360 % 360);
                if (t.id.equals(String.valueOf((int) d[0])) && PlacesArea.km(lat, lng, at[0], at[1]) <= 5.0) {
                    near.add(new double[]{i, at[0], at[1], PlacesArea.km(lat, lng, at[0], at[1])});
                }
            }
            near.sort((a, b) -> Double.compare(a[3], b[3]));
            List<Object> list = new ArrayList<>();
            for (double[] d : near.subList(0, Math.min(8, near.size()))) {
                list.add(o("id", "fl-" + (int) d[0], "latitude", d[1], "longitude", d[2]));
            }
            return ok(list);
        });
        server.route("GET", API + "/fares/([^/]+)", SSID, r -> {
            TaxiType t = type(r.seg(1));
            if (t == null) {
                return err(404, "Unknown taxi type " + r.seg(1), null, "taxiTypeId");
            }
            double dist = r.d("distance", 0);
            if (dist <= 0) {
                dist = PlacesArea.roadKm(r.d("pickUpLat", 0), r.d("pickUpLng", 0), r.d("dropOffLat", 0), r.d("dropOffLng", 0));
            }
            long time = r.l("time", PlacesArea.seconds(dist));
            double surge = surge(r.d("pickUpLat", 0), r.d("pickUpLng", 0));
            int[] fare = fare(t, dist, time);
            fare = new int[]{(int) Math.round(fare[0] * surge), (int) Math.round(fare[1] * surge)};
            return ok(o("lowerBound", fare[0], "upperBound", fare[1], "currencySymbol", CURRENCY, "fixedFare", false,
                    "signature", PlacesArea.sign("fare", t.id, fare[0], fare[1]), "estimatedTime", time,
                    "showSurgeNotice", surge > 1, "surgeFactor", surge, "surcharges", 0.0));
        });
        server.route("GET", API + "/bookings/taxitypes/supplypooling", NONE, r -> {
            double dist = r.d("distance", 0);
            long time = r.l("travelTime", PlacesArea.seconds(dist));
            boolean drop = r.d("dropOffLatitude", 0) != 0 || r.d("dropOffLongitude", 0) != 0;
            double surge = surge(r.d("pickUpLatitude", 0), r.d("pickUpLongitude", 0));
            List<Object> pooled = new ArrayList<>();
            int low = Integer.MAX_VALUE, high = 0;
            for (TaxiType t : types) {
                if ("TAXI".equals(t.serviceType) || "2".equals(t.id)) {
                    int[] fare = fare(t, dist, time);
                    fare = new int[]{(int) Math.round(fare[0] * surge), (int) Math.round(fare[1] * surge)};
                    Map<String, Object> json = typeJson(t);
                    json.putAll(o("lowerBound", fare[0], "upperBound", fare[1], "showSurgeNotice", surge > 1));
                    pooled.add(json);
                    low = Math.min(low, fare[0]);
                    high = Math.max(high, fare[1]);
                }
            }
            return ok(o("pooledTypes", pooled, "fareLowerBound", (double) low, "fareUpperBound", (double) high,
                    "supplyTaxiTypeId", "9", "enabled", drop && dist > 0));
        });
        server.route("GET", API + "/bookings/promotioncode", SSID, r -> {
            String code = r.s("promotionCode", "").trim().toUpperCase(Locale.US);
            if (!promos.containsKey(code)) {
                return err(400, "Promo code is not valid", "4002", "promotionCode");
            }
            return ok(o("promoCode", code, "message", String.format(Locale.US, "%s%.2f off this ride", CURRENCY, promos.get(code))));
        });
        server.route("GET", API + "/mcq/cancelreason", SSID, r -> {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < CANCEL_REASONS.length; i++) {
                list.add(o("id", i + 1, "icon", icon("cancel-" + (i + 1)), "highlightedIcon", icon("cancel-" + (i + 1) + "-on"),
                        "response", CANCEL_REASONS[i]));
            }
            return ok(list);
        });
        server.route("GET", API + "/mcq/improvement", SSID, r -> {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < IMPROVEMENTS.length; i++) {
                list.add(o("id", String.valueOf(i + 1), "response", IMPROVEMENTS[i], "iconUrl", icon("mcq-" + (i + 1)),
                        "highlightedIconUrl", icon("mcq-" + (i + 1) + "-on")));
            }
            return ok(list);
        });
        server.route("GET", "/info_view/vehicles/([^/]+)", NONE, r -> {
            TaxiType t = type(r.seg(1));
            if (t == null) {
                return err(404, "Unknown taxi type " + r.seg(1), null, "taxiTypeId");
            }
            String html = String.format(Locale.US, "<html><body><h1>%s</h1><p>%s</p><p>From %s%.2f, then %s%.2f per km"
                    + " and %s%.2f per minute.</p></body></html>", t.name, t.model, CURRENCY, t.base, CURRENCY, t.perKm, CURRENCY, t.perMin);
            return new StandInServer.Res(200, html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        server.route("GET", "/static/icons/([A-Za-z0-9_-]+)\\.png", NONE, r -> png(r.seg(1)));
        server.route("GET", API + "/bookings/([^/]+)/driverpicture", NONE, r -> png("driver-" + r.seg(1)));

        // -- booking chain --
        server.route("POST", API + "/bookings/new", SSID, this::create);
        server.route("GET", API + "/bookings/pending", SSID, r -> {
            Booking open = null;
            for (Booking b : bookingsOf(r.sid)) {
                open = "BROADCAST".equals(b.state) ? b : open;
            }
            return ok(open == null ? o() : o("bookingId", open.id));
        });
        server.route("GET", API + "/bookings/locatedrivers", SSID, r -> {
            Booking b = own(r.sid, r.p("bookingId"));
            if (b == null) {
                return err(404, "Booking not found", null, "bookingId");
            }
            if ("BROADCAST".equals(b.state) && ++b.locatePolls >= acceptOnPoll) {
                if (inReach(b)) {
                    award(b);
                } else {
                    b.state = "UNALLOCATED";
                    touch(b);
                }
            }
            List<Object> drivers = new ArrayList<>();
            if ("BROADCAST".equals(b.state) && inReach(b)) {
                for (int i = 0; i < Math.min(b.locatePolls, 3); i++) {
                    drivers.add(driverJson(b, candidate(b, i), "BROADCASTED"));
                }
            } else if (b.driver != null && !b.state.startsWith("CANCELLED")) {
                drivers.add(driverJson(b, b.driver, driverState(b)));
            }
            Map<String, Object> res = bookingJson(b);
            res.put("id", b.id);
            res.put("drivers", drivers);
            return ok(res);
        });
        server.route("GET", API + "/bookings/trackdriver", SSID, r -> {
            Booking b = own(r.sid, r.p("bookingId"));
            if (b == null || b.driver == null) {
                return err(404, b == null ? "Booking not found" : "No driver yet", null, "bookingId");
            }
            track(b);
            return ok(driverJson(b, b.driver, driverState(b)));
        });
        server.route("POST", API + "/bookings/locationupdate", SSID, r -> {
            Booking b = own(r.sid, r.p("bookingId"));
            if (b == null) {
                return err(404, "Booking not found", null, "bookingId");
            }
            b.paxLat = r.d("latitude", b.paxLat);
            b.paxLng = r.d("longitude", b.paxLng);
            return ok(o("nextUpdate", isOpen(b), "updateDelay", 10000L));
        });
        server.route("POST", API + "/bookings/cancel", SSID, r -> {
            Booking b = own(r.sid, r.p("bookingId"));
            if (b == null) {
                return err(404, "Booking not found", null, "bookingId");
            }
            if (!isOpen(b)) {
                return err(400, "Booking can no longer be cancelled (" + b.state + ")", null, "bookingId");
            }
            b.state = "CANCELLED_PASSENGER";
            b.comment = r.p("commentFromPassenger");
            if (r.json != null && r.json.has("responseIds") && r.json.get("responseIds").isJsonArray()) {
                for (JsonElement e : r.json.getAsJsonArray("responseIds")) {
                    b.responseIds.add(e.getAsString());
                }
            }
            touch(b);
            return ok(o());
        });
        server.route("POST", API + "/bookings/complete/?", SSID, r -> {
            Booking b = own(r.sid, r.p("bookingId"));
            if (b == null) {
                return err(404, "Booking not found", null, "bookingId");
            }
            if (b.state.startsWith("CANCELLED")) {
                return err(400, "Booking was cancelled", null, "bookingId");
            }
            if (!"COMPLETED".equals(b.state) && !"COMPLETED_CUSTOMER".equals(b.state)) {
                finish(b);
            }
            b.state = "COMPLETED_CUSTOMER";
            b.customerComplete = true;
            touch(b);
            return ok(o());
        });
        server.route("POST", API + "/bookings/ratedriver", SSID, r -> {
            Booking b = own(r.sid, r.p("bookingId"));
            int rating = r.i("ratingFromPassenger", 0);
            if (b == null) {
                return err(404, "Booking not found", null, "bookingId");
            }
            if (rating < 1 || rating > 5) {
                return err(400, "Rating must be 1 to 5", null, "ratingFromPassenger");
            }
            b.rating = rating;
            b.comment = r.p("commentFromPassenger");
            b.responseIds = new ArrayList<>(r.all("responseIds"));
            touch(b);
            return new StandInServer.Res(204, new byte[0], "application/json");
        });
        server.route("PUT", API + "/bookings/edit_tags", SSID, r -> {
            Booking b = own(r.sid, r.p("bookingId"));
            if (b == null) {
                return err(404, "Booking not found", null, "bookingId");
            }
            b.userGroupId = r.i("userGroupId", 0);
            b.expenseTag = r.p("expenseTag");
            b.expenseCode = r.p("expenseCode");
            b.expenseMemo = r.p("expenseMemo");
            b.sendReceiptToConcur = r.b("sendReceiptToConcur");
            touch(b);
            return ok(o());
        });
        server.route("GET", API + "/bookings/history", SSID, r -> {
            long since = r.l("since", 0);
            List<Booking> list = new ArrayList<>();
            for (Booking b : bookingsOf(r.sid)) {
                if (b.updatedAt > since) {
                    list.add(b);
                }
            }
            list.sort((x, y) -> Long.compare(y.pickUpTime, x.pickUpTime));
            int limit = r.i("limit", 0);
            List<Object> out = new ArrayList<>();
            for (Booking b : limit > 0 && limit < list.size() ? list.subList(0, limit) : list) {
                out.add(bookingJson(b));
            }
            return ok(out);
        });
        server.route("GET", API + "/bookings/details", SSID, r -> {
            Booking b = own(r.sid, r.p("bookingId"));
            return b == null ? err(404, "Booking not found", null, "bookingId") : ok(bookingJson(b));
        });
        server.route("POST", API + "/data/eta", SSID, r -> {
            etaReports++;
            return r.p("payload") == null ? err(400, "payload is required", null, "payload") : ok(o("received", etaReports));
        });
    }

    // ---- registration ----

    private StandInServer.Res register(StandInServer.Req r) {
        String phone = digits(r.p("phoneNumber"));
        if (phone.length() < 8 || phone.length() > 15) {
            return err(400, "Phone number is not valid", "4004", "phoneNumber");
        }
        if (r.s("name", "").trim().isEmpty() || r.s("email", "").trim().isEmpty()) {
            return err(400, "Name and email are required", null, r.s("name", "").trim().isEmpty() ? "name" : "email");
        }
        Profile p = profiles.get(phone);
        if (p == null) {
            p = new Profile();
            p.key = phone;
            p.id = "U" + (profiles.size() + 1);
            String letters = r.p("name").replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
            p.referralCode = (letters + "XXXX").substring(0, 4) + (1000 + Math.abs(phone.hashCode()) % 9000);
            profiles.put(phone, p);
        }
        p.phone = "+" + phone;
        p.countryCode = r.p("countryCode");
        p.name = r.p("name").trim();
        p.email = r.p("email").trim();
        for (Profile other : profiles.values()) {
            if (other != p && other.referralCode.equalsIgnoreCase(r.s("referralCode", ""))) {
                p.referredBy = other.referralCode;
            }
        }
        p.code = newCode();
        sendCode("SMS", p.phone, p.code);
        return ok(o("phoneNumber", phone));
    }

    private StandInServer.Res activate(StandInServer.Req r) {
        Profile p = find(r.p("phoneNumber"));
        if (p == null) {
            return err(404, "Phone number is not registered", "4004", "phoneNumber");
        }
        if (p.code == null || !p.code.equals(r.s("activationCode", "").trim())) {
            return err(400, "Wrong activation code", "4001", "activationCode");
        }
        p.code = null;
        if (!p.activated) {
            server.billing.message(p.id, "Welcome, " + p.name, "Your account is ready. Your invite code is " + p.referralCode + ".");
        }
        p.activated = true;
        return ok(o("sessionId", server.newSession(p.id)));
    }

    /** The companies whose staff e-mail domain is the profile's: {id} or {id, nameKey: name}. */
    private static List<Object> companiesOf(Profile p, String nameKey) {
        List<Object> list = new ArrayList<>();
        for (String[] c : COMPANIES) {
            if (p.email != null && p.email.toLowerCase(Locale.US).endsWith("@" + c[2])) {
                list.add(nameKey == null ? o("id", c[0]) : o("id", Integer.parseInt(c[0]), nameKey, c[1]));
            }
        }
        return list;
    }

    private Profile find(String phone) {
        String d = digits(phone);
        if (d.isEmpty()) {
            return null;
        }
        if (profiles.containsKey(d)) {
            return profiles.get(d);
        }
        for (Profile p : profiles.values()) {
            if (d.length() >= 7 && (p.key.endsWith(d) || d.endsWith(p.key))) {
                return p;
            }
        }
        return null;
    }

    Profile profileOf(String sid) {
        String id = server.sessions.get(sid);
        for (Profile p : profiles.values()) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private String newCode() {
        return String.valueOf(1000 + server.random.nextInt(9000));
    }

    private void sendCode(String kind, String to, String code) {
        server.send(kind, to, "CALL".equals(kind) ? "Your TAC is " + code.replace("", " ").trim() : "Your TAC is " + code);
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    // ---- booking chain ----

    private StandInServer.Res create(StandInServer.Req r) {
        Profile p = profileOf(r.sid);
        TaxiType t = type(r.p("taxiTypeId"));
        if (t == null) {
            return err(400, "Unknown taxi type", null, "taxiTypeId");
        }
        if (r.d("pickUpLatitude", 0) == 0 && r.d("pickUpLongitude", 0) == 0) {
            return err(400, "Pick-up location is required", null, "pickUpLatitude");
        }
        String payment = r.s("paymentTypeId", "");
        if (!payment.isEmpty() && server.billing.hasUnpaid(p.id)) {
            return err(400, "Your last card payment failed. Settle it or pay by cash.", "4006", "paymentTypeId");
        }
        if (!payment.isEmpty() && !server.billing.hasCard(p.id, payment)) {
            return err(400, "Unknown payment method", null, "paymentTypeId");
        }
        Booking b = new Booking();
        b.id = "BK" + Long.toString(System.currentTimeMillis() / 1000, 36).toUpperCase(Locale.US) + (++counter);
        b.owner = p.id;
        b.phone = r.p("phoneNumber");
        b.taxiTypeId = t.id;
        b.paymentTypeId = payment.isEmpty() ? null : payment;
        b.promo = r.s("promotionCode", "").trim().toUpperCase(Locale.US);
        b.remarks = r.p("remarks");
        b.pickUpKeywords = r.p("pickUpKeywords");
        b.pickUpAddress = r.p("pickUpAddress");
        b.pickUpLat = r.d("pickUpLatitude", 0);
        b.pickUpLng = r.d("pickUpLongitude", 0);
        b.dropOffKeywords = r.p("dropOffKeywords");
        b.dropOffAddress = r.p("dropOffAddress");
        b.dropOffLat = r.d("dropOffLatitude", 0);
        b.dropOffLng = r.d("dropOffLongitude", 0);
        b.noDropOff = r.b("noDropOff") || (b.dropOffLat == 0 && b.dropOffLng == 0);
        b.advance = r.b("advance");
        b.tip = r.d("tip", 0);
        b.distance = r.d("distance", b.noDropOff ? 0 : PlacesArea.roadKm(b.pickUpLat, b.pickUpLng, b.dropOffLat, b.dropOffLng));
        b.travelTime = r.l("travelTime", PlacesArea.seconds(b.distance));
        int[] fare = fare(t, b.distance, b.travelTime);
        b.fareLower = r.i("fareLowerBound", 0) > 0 ? r.i("fareLowerBound", 0) : fare[0];
        b.fareUpper = r.i("fareUpperBound", 0) > 0 ? r.i("fareUpperBound", 0) : fare[1];
        b.fareSignature = r.p("fareSignature");
        b.distanceProvider = r.p("provider");
        b.distanceSignature = r.p("distanceSignature");
        b.organization = r.p("organization");
        b.userGroupId = r.i("userGroupId", 0);
        b.expenseTag = r.p("expenseTag");
        b.expenseCode = r.p("expenseCode");
        b.expenseMemo = r.p("expenseMemo");
        b.sendReceiptToConcur = r.b("sendReceiptToConcur");
        b.pickUpTime = parseTime(r.p("pickUpTime"));
        bookings.put(b.id, b);
        touch(b);
        return ok(o("bookingId", b.id));
    }

    private static long parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).parse(s).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    List<Booking> bookingsOf(String sid) {
        String key = server.sessions.get(sid);
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings.values()) {
            if (b.owner.equals(key)) {
                list.add(b);
            }
        }
        return list;
    }

    private Booking own(String sid, String id) {
        Booking b = id == null ? null : bookings.get(id);
        return b != null && b.owner.equals(server.sessions.get(sid)) ? b : null;
    }

    private static boolean isOpen(Booking b) {
        return b.state.equals("BROADCAST") || b.state.endsWith("AWARDED") || b.state.equals("PICKING_UP")
                || b.state.equals("DROPPING_OFF");
    }

    private static void touch(Booking b) {
        b.updatedAt = Math.max(System.currentTimeMillis(), b.updatedAt + 1);
    }

    private Driver candidate(Booking b, int i) {
        int n = Math.abs((b.id + i).hashCode());
        TaxiType t = type(b.taxiTypeId);
        TaxiType car = "TAXI+CAR".equals(t.serviceType) ? types.get(n % 2) : t;
        Driver d = new Driver();
        d.id = "DR" + (1000 + n % 9000);
        d.name = DRIVER_NAMES[n % DRIVER_NAMES.length];
        d.phone = "+658" + (1000000 + n % 9000000);
        d.virtualPhone = "+653" + (1000000 + (n / 7) % 9000000);
        d.plate = "SH" + (1000 + n % 9000) + (char) ('A' + n % 26);
        d.model = car.model;
        d.fleet = car.name + " Fleet";
        d.taxiTypeId = car.id;
        d.rating = 4.0f + (n % 10) / 10f;
        double[] at = offset(b.pickUpLat, b.pickUpLng, 1.0 + 0.5 * i, n % 360);
        d.startLat = at[0];
        d.startLng = at[1];
        return d;
    }

    /** The fleet drives within FLEET_REACH_KM of the city centre; a pick-up beyond has no driver in reach. */
    private static boolean inReach(Booking b) {
        return PlacesArea.km(b.pickUpLat, b.pickUpLng, 1.3521, 103.8198) <= FLEET_REACH_KM;
    }

    private void award(Booking b) {
        b.driver = candidate(b, 0);
        b.state = b.advance ? "ADVANCE_AWARDED" : "AWARDED";
        touch(b);
    }

    /** One trackdriver poll moves the trip on. */
    private void track(Booking b) {
        if (b.state.endsWith("AWARDED")) {
            b.state = "PICKING_UP";
            b.trackPolls = 0;
        } else if (b.state.equals("PICKING_UP") || b.state.equals("DROPPING_OFF")) {
            if (++b.trackPolls >= pollsPerLeg) {
                b.trackPolls = 0;
                if (b.state.equals("PICKING_UP")) {
                    b.state = "DROPPING_OFF";
                } else {
                    b.state = "COMPLETED";
                    finish(b);
                }
            }
        } else {
            return;
        }
        touch(b);
    }

    /** The trip has ended: the fare is charged (cash, or a card charge that billing declines). */
    private void finish(Booking b) {
        double fare = Math.max(0, (b.fareLower + b.fareUpper) / 2.0 - (promos.containsKey(b.promo) ? promos.get(b.promo) : 0)) + b.tip;
        String text = String.format(Locale.US, "Trip %s to %s: fare %s%.2f", b.id,
                b.noDropOff ? "destination" : b.dropOffKeywords, CURRENCY, fare);
        if (b.paymentTypeId != null) {
            server.billing.charge(b, fare, CURRENCY);
            text += " (card payment declined, please retry)";
        } else {
            text += " (cash)";
        }
        server.billing.message(b.owner, "Receipt " + b.id, text);
    }

    private static String driverState(Booking b) {
        if (b.state.startsWith("CANCELLED")) {
            return "CANCELLED_ACK";
        }
        return b.state.startsWith("COMPLETED") ? "COMPLETED" : b.state;
    }

    /** Where the driver is now: on the way to the pick-up, then to the drop-off. */
    private double[] position(Booking b, Driver d) {
        double[] dest = b.noDropOff ? offset(b.pickUpLat, b.pickUpLng, 3.0, 90) : new double[]{b.dropOffLat, b.dropOffLng};
        double f = Math.min(1.0, b.trackPolls / (double) pollsPerLeg);
        switch (b.state) {
            case "PICKING_UP":
                return new double[]{d.startLat + (b.pickUpLat - d.startLat) * f, d.startLng + (b.pickUpLng - d.startLng) * f,
                    PlacesArea.bearing(d.startLat, d.startLng, b.pickUpLat, b.pickUpLng)};
            case "DROPPING_OFF":
                return new double[]{b.pickUpLat + (dest[0] - b.pickUpLat) * f, b.pickUpLng + (dest[1] - b.pickUpLng) * f,
                    PlacesArea.bearing(b.pickUpLat, b.pickUpLng, dest[0], dest[1])};
            case "COMPLETED":
            case "COMPLETED_CUSTOMER":
                return new double[]{dest[0], dest[1], 0};
            default:
                return new double[]{d.startLat, d.startLng, PlacesArea.bearing(d.startLat, d.startLng, b.pickUpLat, b.pickUpLng)};
        }
    }

    private Map<String, Object> driverJson(Booking b, Driver d, String state) {
        double[] at = position(b, d);
        return o("id", d.id, "name", d.name, "taxiTypeId", d.taxiTypeId, "latitude", at[0], "longitude", at[1],
                "accuracy", 10.0, "bearing", Math.round(at[2]) * 1.0, "state", state, "fleetName", d.fleet,
                "personalPhoneNumber", d.phone, "virtualPhoneNumber", d.virtualPhone, "vehiclePlateNumber", d.plate,
                "vehicleModel", d.model, "cashlessPaymentMethod", new String[]{"CARD"}, "rating", d.rating);
    }

    Map<String, Object> bookingJson(Booking b) {
        TaxiType t = type(b.taxiTypeId);
        Driver d = b.driver;
        Map<String, Object> m = o("code", b.id, "phoneNumber", b.phone, "pickUpTime", b.pickUpTime, "advance", b.advance,
                "taxiTypeId", b.taxiTypeId, "requestedTaxiTypeName", "TAXI+CAR".equals(t.serviceType) ? t.serviceType : t.name, "distance", b.distance,
                "fareLowerBound", (double) b.fareLower, "fareUpperBound", (double) b.fareUpper, "surgeFactor", 1.0,
                "surcharges", 0.0, "fareSignature", b.fareSignature, "fareEstimatedTime", b.travelTime,
                "currencySymbol", CURRENCY, "state", b.state, "remarks", b.remarks, "customerComplete", b.customerComplete,
                "tip", b.tip, "promoCode", b.promo.isEmpty() ? null : b.promo, "promotion", !b.promo.isEmpty(),
                "cashless", b.paymentTypeId != null, "paymentTypeID", b.paymentTypeId,
                "rating_from_passenger", b.rating == null ? null : b.rating.floatValue(), "review_from_passenger", b.comment,
                "expenseTag", b.expenseTag, "expenseCode", b.expenseCode, "expenseMemo", b.expenseMemo,
                "userGroupId", b.userGroupId, "sendReceiptToConcur", b.sendReceiptToConcur, "durationInSec", b.travelTime,
                "distanceProvider", b.distanceProvider, "distanceSignature", b.distanceSignature,
                "pickUpKeywords", b.pickUpKeywords, "pickUpAddress", b.pickUpAddress,
                "pickUpLatitude", b.pickUpLat, "pickUpLongitude", b.pickUpLng);
        if (!b.noDropOff) {
            m.putAll(o("dropOffKeywords", b.dropOffKeywords, "dropOffAddress", b.dropOffAddress,
                    "dropOffLatitude", b.dropOffLat, "dropOffLongitude", b.dropOffLng));
        }
        if (d != null) {
            m.putAll(o("driverId", d.id, "driverName", d.name, "driverTaxiType", d.taxiTypeId,
                    "driverVehiclePlateNumber", d.plate, "driverVehicleModel", d.model, "driverPersonalPhoneNumber", d.phone,
                    "driverFleetName", d.fleet, "driverVirtualPhoneNumber", d.virtualPhone,
                    "driverCashlessPaymentMethod", new String[]{"CARD"}));
        }
        return m;
    }

    // ---- helpers ----

    TaxiType type(String id) {
        for (TaxiType t : types) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static Map<String, Object> typeJson(TaxiType t) {
        return o("id", t.id, "name", t.name, "advance", !"TAXI+CAR".equals(t.serviceType), "default", "1".equals(t.id),
                "currencySymbol", CURRENCY, "currencyCode", "SGD", "tipAllowed", "TAXI".equals(t.serviceType),
                "optionalDropOff", "TAXI".equals(t.serviceType), "priority", t.priority, "serviceType", t.serviceType,
                "paymentMethods", "DELIVERY".equals(t.serviceType) ? new String[]{"CASH"} : new String[]{"CASH", "CARD"},
                "delivery", "DELIVERY".equals(t.serviceType), "showSurgeNotice", false);
    }

    /** The surge factor for a pick-up: that of the high-demand area it lies in, else 1. */
    static double surge(double lat, double lng) {
        for (double[] a : SURGE_AREAS) {
            if (PlacesArea.km(lat, lng, a[0], a[1]) <= a[2]) {
                return a[3];
            }
        }
        return 1.0;
    }

    /** {lower, upper} in whole currency units. */
    static int[] fare(TaxiType t, double km, long seconds) {
        double fare = t.base + t.perKm * Math.max(0, km) + t.perMin * Math.max(0, seconds) / 60.0;
        return new int[]{(int) Math.floor(fare * 0.9), (int) Math.ceil(fare * 1.1)};
    }

    /** The point km away from (lat, lng) towards bearingDeg. */
    static double[] offset(double lat, double lng, double km, double bearingDeg) {
        double dLat = km / 111.32 * Math.cos(Math.toRadians(bearingDeg));
        double dLng = km / (111.32 * Math.max(0.01, Math.cos(Math.toRadians(lat)))) * Math.sin(Math.toRadians(bearingDeg));
        return new double[]{lat + dLat, lng + dLng};
    }

    private String icon(String name) {
        return server.url() + "/static/icons/" + name + ".png";
    }

    private static StandInServer.Res png(String name) throws Exception {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, name.endsWith("-on") ? 0.9f : 0.4f, 0.8f)));
        g.fillOval(2, 2, 44, 44);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StandInServer.Res(200, out.toByteArray(), "image/png");
    }

    private Map<String, Object> announcement() {
        Map<String, Object> answer = announcementText == null ? o() : o("title", announcementTitle, "text", announcementText);
        if (latestRelease != null) {
            answer.put("versionCheck", o("android2", o("majorRelease", latestRelease[0], "minorRelease", latestRelease[1])));
        }
        return answer;
    }

    private Map<String, Object> appFeatures() {
        Map<String, Object> none = o("enabledCountries", new ArrayList<>());
        List<Object> minimum = new ArrayList<>();
        for (Map.Entry<String, int[]> e : minVersions.entrySet()) {
            minimum.add(o(e.getKey(), o("production", e.getValue()[0], "beta", e.getValue()[1])));
        }
        List<Object> sg = new ArrayList<>();
        sg.add(o("SG", o("retryAttempts", 3, "delayInMillis", 5000)));
        return o("SupportCall", o("enabledCountries", one("SG", o("flag", icon("flag-sg"), "cities",
                        one(PlacesArea.CITY, "+65 6655 0100")))), "PaxMinVersion", o("enabledCountries", minimum), "AboutUrls", none,
                "OfficeAddress", o("enabledCountries", one("SG", o("cities",
                        one(PlacesArea.CITY, "8 Sample Street, #02-01, Singapore 123456")))), "SupportCard", none,
                "FailCard", o("enabledCountries", sg), "invite", o("enabledCountries", one("SG", o(
                        "triggers", new String[]{"RATING"},
                        "prfInstructionSmall", "Invite friends",
                        "prfInstructionBig", "Give " + CURRENCY + "5, get " + CURRENCY + "5",
                        "prfDescription", "Friends who sign up with your code get " + CURRENCY + "5 off their first ride, and you get "
                                + CURRENCY + "5 off your next ride when they take it.",
                        "prfTips", "Share your code by message, or copy it and paste it anywhere.",
                        "url", "https://invite.ridehail.example/", "message", "Ride with me! " + CURRENCY + "5 off your first ride:",
                        "shareTo", new String[]{"fbMessenger", "whatsapp", "line", "phoneBook", "wechat", "viber"},
                        "bannerRotationInterval", 5, "bannerSource", new String[0]))),
                "ETAAnimation", none, "hitchRollout", HitchArea.rollout());
    }

    /** A one-entry list holding the map {key: value}, the form of the features' enabledCountries and cities. */
    private static List<Object> one(String key, Object value) {
        List<Object> list = new ArrayList<>();
        list.add(o(key, value));
        return list;
    }
}
