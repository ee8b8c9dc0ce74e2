/*
 * Stand-in for the hitch (car-pool) service and its signed file uploads: users, driver onboarding
 * (terms, licence, vehicle, NRIC, insurance -> PENDING; a test's approveDriver -> NORMAL; a driver
 * once licence and vehicle are NORMAL and the terms accepted; a bank account is checked at once),
 * driver plans and candidates, Facebook friends in common (the friendships a test gives), passenger
 * bookings (WAITING -> PICKING_UP when a driver takes it -> DROPPING_OFF -> COMPLETED), tracking,
 * rating, cancel, earnings and cash-out. A booking no user's route takes is taken by one of the
 * server's own drivers, at the pace of the passenger booking chain (StandInServer.setPace): the
 * passenger's polls of the booking see it accepted, picked up and dropped off. Error bodies are
 * {arg, devMessage}; object bodies carry "status" equal to the HTTP code. Part of StandInServer.
 */
package com.zalnonia.stub.server;

import com.solrazo.passenger.rest.GrabHitchAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static com.zalnonia.stub.server.StandInServer.HITCH;
import static com.zalnonia.stub.server.StandInServer.NONE;
import static com.zalnonia.stub.server.StandInServer.herr;
import static com.zalnonia.stub.server.StandInServer.json;
import static com.zalnonia.stub.server.StandInServer.o;
import static com.zalnonia.stub.server.StandInServer.ok;

final class HitchArea {

    /**
     * The car-pool vehicle type. The app knows it by the start of its name, which is the name of
     * the app's car-pool API class less "API".
     */
    static final String TYPE_ID = "30";
    static final String TYPE_NAME = GrabHitchAPI.class.getSimpleName().replaceFirst("API$", "");

    /** The server's own drivers: name, gender, car. */
    private static final String[][] DRIVERS = {{"Farah Ismail", "female", "Toyota Vios"}, {"Daniel Goh", "male", "Honda Civic"},
        {"Mei Ling Tan", "female", "Mazda 3"}, {"Arjun Pillai", "male", "Hyundai Elantra"}};

    static final class User {
        String id, owner, fbId, name, email, phone, gender, ageRange, plate, vehicleAvatar, model, make, petrol, country;
        String bankId, bankAccount, bankNumber;
        String nric = "NONE", vehicle = "NONE", license = "NONE", insurance = "NONE", bank = "NONE", terms = "no";
        double earning, lat, lon, ratingSum;
        int rides, ratings;
        boolean located;
        final List<Map<String, Object>> journals = new ArrayList<>();
    }

    static final class Plan {
        int id, seatNum, schedule;
        String owner, startKeywords, startAddress, endKeywords, endAddress, type, notes, state = "VALID";
        double startLat, startLon, endLat, endLon;
        boolean sameGender;
        long startTime;
    }

    static final class Ride {
        String code, passenger, driver, status = "WAITING", paymentTypeId, notes, currency, taxiTypeId;
        String pickUpKeywords, pickUpAddress, dropOffKeywords, dropOffAddress;
        double pickUpLat, pickUpLng, dropOffLat, dropOffLng, fare, distance;
        int seats, planId, ratingState, rating, polls;
        long pickUpTime;
        boolean sameGender, arrived, standIn;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    /** Facebook id -> the Facebook ids of that user's friends. */
    final Map<String, Set<String>> friends = new HashMap<>();
    final Map<Integer, Plan> plans = new LinkedHashMap<>();
    final Map<String, Ride> rides = new LinkedHashMap<>();
    /** upload token -> {filePath, target}; uploaded files (signed uploads and auth parts): filePath -> bytes. */
    final Map<String, String[]> uploadSlots = new HashMap<>();
    final Map<String, byte[]> uploaded = new LinkedHashMap<>();
    int errorReports;
    private final StandInServer server;

    HitchArea(StandInServer server) {
        this.server = server;

        // -- users --
        server.route("POST", "/user", HITCH, r -> {
            User u = user(r.sid);
            u.fbId = r.s("fbId", u.fbId);
            u.name = r.s("name", u.name);
            u.email = r.s("email", u.email);
            u.gender = r.s("gender", u.gender);
            u.ageRange = r.s("ageRange", u.ageRange);
            return done(o());
        });
        server.route("GET", "/user", HITCH, r -> done(userJson(user(r.sid))));
        server.route("GET", "/user/([^/]+)/mutual", HITCH, r -> {
            if (r.s("token", "").isEmpty()) {
                return herr(400, "A Facebook token is required", "token missing");
            }
            Set<String> mine = friends.getOrDefault(user(r.sid).fbId, new HashSet<String>());
            List<Object> list = new ArrayList<>();
            for (String f : friends.getOrDefault(r.seg(1), new HashSet<String>())) {
                if (mine.contains(f)) {
                    list.add(o("avatar", server.url() + "/static/icons/fb-" + f + ".png"));
                }
            }
            return ok(list);
        });
        server.route("PUT", "/user/tracking", HITCH, r -> {
            User u = user(r.sid);
            u.lat = r.d("lat", u.lat);
            u.lon = r.d("lon", u.lon);
            u.located = true;
            return done(o("frequency", 30L));
        });
        server.route("POST", "/user/errors", HITCH, r -> {
            errorReports++;
            return done(o());
        });
        server.route("GET", "/user/wallet", HITCH, r -> done(o("journals", user(r.sid).journals)));
        server.route("POST", "/user/wallet/cashout", HITCH, r -> {
            User u = user(r.sid);
            double amount = r.d("amount", 0);
            if (amount <= 0 || amount > u.earning + 1e-9) {
                return herr(400, "The amount must be between 0 and your earnings", "amount=" + amount);
            }
            u.earning -= amount;
            journal(u, "CashOutRequest", r.s("currency", PassengerArea.CURRENCY), amount);
            return done(o());
        });

        // -- onboarding --
        for (String path : new String[]{"/auth/terms", "/v2/auth/terms"}) {
            server.route("POST", path, HITCH, r -> {
                if (!"yes".equalsIgnoreCase(r.p("agree"))) {
                    return herr(400, "Please accept the terms", "agree=" + r.p("agree"));
                }
                user(r.sid).terms = "yes";
                return done(o());
            });
        }
        for (String path : new String[]{"/auth/bank", "/v2/auth/bank"}) {
            server.route("POST", path, HITCH, r -> {
                if (!r.s("bankNumber", "").replaceAll("[ -]", "").matches("[0-9]{6,17}") || r.s("bankID", "").isEmpty()) {
                    return herr(400, "Bank and an account number of 6 to 17 digits are required", "bankID/bankNumber");
                }
                User u = user(r.sid);
                u.bankId = r.p("bankID");
                u.bankAccount = r.p("bankAccount");
                u.bankNumber = r.p("bankNumber");
                u.bank = "NORMAL";
                return done(o());
            });
        }
        server.route("POST", "/auth/nric", HITCH, r -> {
            if (!needFiles(r, "frontImg", "backImg")) {
                return missing();
            }
            keepFiles(r);
            user(r.sid).nric = "PENDING";
            return done(o());
        });
        server.route("POST", "/auth/insurance", HITCH, r -> {
            if (!needFiles(r, "insuranceImg")) {
                return missing();
            }
            keepFiles(r);
            user(r.sid).insurance = "PENDING";
            return done(o());
        });
        server.route("POST", "/auth/license", HITCH, r -> {
            if (!needFiles(r, "frontImg", "backImg", "selfieImg")) {
                return missing();
            }
            keepFiles(r);
            user(r.sid).license = "PENDING";
            return done(o());
        });
        server.route("POST", "/v2/auth/license", HITCH, r -> {
            for (String k : new String[]{"nrcFrontImg", "nrcBackImg", "licenseFrontImg", "licenseBackImg", "licenseSelfieImg"}) {
                if (!uploaded.containsKey(r.s(k, ""))) {
                    return herr(400, "Please upload all photos", k + " was not uploaded");
                }
            }
            user(r.sid).license = "PENDING";
            return done(o());
        });
        server.route("POST", "/(v2/)?auth/vehicle", HITCH, r -> {
            boolean v2 = r.seg(1) != null;
            if (v2 ? !uploaded.containsKey(r.s("vehicleImg", "")) : !r.files.containsKey("vehicleImg")) {
                return herr(400, "Please add a photo of the vehicle", "vehicleImg missing");
            }
            if (r.s("plateNumber", "").trim().isEmpty()) {
                return herr(400, "Plate number is required", "plateNumber");
            }
            if (!r.s("referralCode", "").isEmpty() && !referralKnown(r.p("referralCode"))) {
                return herr(400, "401", "unknown referral code");
            }
            keepFiles(r);
            User u = user(r.sid);
            u.make = r.p("make");
            u.model = r.p("model");
            u.petrol = r.p("petrol");
            u.plate = r.p("plateNumber").trim();
            u.vehicleAvatar = server.url() + "/static/icons/vehicle-" + u.id + ".png";
            u.vehicle = "PENDING";
            return done(o());
        });
        server.route("GET", "/files/getUploadURL", HITCH, r -> {
            String[] ts = r.s("targetAndSuffix", "").split(",");
            if (ts.length < 2 || ts[0].isEmpty() || ts[1].isEmpty()) {
                return herr(400, "targetAndSuffix must be <target>,<extension>", r.p("targetAndSuffix"));
            }
            String token = Long.toHexString(server.random.nextLong() & Long.MAX_VALUE);
            String path = "hitch/" + user(r.sid).id + "/" + ts[0] + "-" + token + "." + ts[1];
            uploadSlots.put(token, new String[]{path, ts[0]});
            List<Object> list = new ArrayList<>();
            list.add(o("uploadSignedURL", server.url() + "/uploads/" + token + "/" + ts[0] + "." + ts[1] + "?signature="
                    + PlacesArea.sign("upload", token).substring(0, 16), "filePath", path, "target", ts[0]));
            return ok(list);
        });
        server.route("PUT", "/uploads/([0-9a-f]+)/[^/]+", NONE, r -> {
            String[] slot = uploadSlots.get(r.seg(1));
            if (slot == null || !PlacesArea.sign("upload", r.seg(1)).substring(0, 16).equals(r.p("signature"))) {
                return herr(403, "Upload URL is not valid", "unknown token or signature");
            }
            uploaded.put(slot[0], r.body);
            return new StandInServer.Res(200, new byte[0], "text/plain");
        });

        // -- driver plans --
        server.route("POST", "/plan(?:/([0-9]+))?", HITCH, r -> {
            Plan p;
            if (r.seg(1) == null) {
                p = new Plan();
                p.id = plans.size() + 1;
                p.owner = user(r.sid).owner;
                plans.put(p.id, p);
            } else {
                p = plans.get(Integer.parseInt(r.seg(1)));
                if (p == null || !p.owner.equals(user(r.sid).owner)) {
                    return herr(404, "Route not found", "plan " + r.seg(1));
                }
            }
            p.startKeywords = r.p("startKeywords");
            p.startAddress = r.p("startAddress");
            p.startLat = r.d("startLat", 0);
            p.startLon = r.d("startLon", 0);
            p.endKeywords = r.p("endKeywords");
            p.endAddress = r.p("endAddress");
            p.endLat = r.d("endLat", 0);
            p.endLon = r.d("endLon", 0);
            p.seatNum = r.i("seatNumber", 1);
            p.sameGender = r.b("sameGender");
            p.notes = r.p("notes");
            p.schedule = r.i("schedule", 0);
            p.startTime = r.l("startTime", System.currentTimeMillis() / 1000);
            p.type = r.p("type");
            p.state = "VALID";
            return done(o("id", String.valueOf(p.id)));
        });
        server.route("PUT", "/plan/([0-9]+)", HITCH, r -> {
            Plan p = plans.get(Integer.parseInt(r.seg(1)));
            if (p == null || !p.owner.equals(user(r.sid).owner)) {
                return herr(404, "Route not found", "plan " + r.seg(1));
            }
            p.state = "INVALID";
            return done(o());
        });
        server.route("GET", "/plans", HITCH, r -> {
            List<Object> list = new ArrayList<>();
            for (Plan p : plans.values()) {
                if (p.owner.equals(user(r.sid).owner) && p.state.equalsIgnoreCase(r.s("state", "VALID"))) {
                    list.add(planJson(p));
                }
            }
            return ok(list);
        });
        server.route("GET", "/plans/([0-9]+)/candidates", HITCH, r -> {
            Plan p = plans.get(Integer.parseInt(r.seg(1)));
            if (p == null) {
                return herr(404, "Route not found", "plan " + r.seg(1));
            }
            List<Ride> all = candidates(p, r.l("pickupDate", 0), r.s("type", "match"));
            int count = Math.max(1, r.i("count", 20));
            int from = Math.max(0, r.i("page", 1) - 1) * count;
            List<Object> list = new ArrayList<>();
            for (Ride ride : all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()))) {
                list.add(o("booking", rideJson(ride, p), "bonus", o("amount", 0.0, "comment", "", "currency", ride.currency)));
            }
            return done(o("bookings", list));
        });
        server.route("GET", "/plan/([0-9]+)/candidate", HITCH, r -> {
            Plan p = plans.get(Integer.parseInt(r.seg(1)));
            List<Ride> all = p == null ? new ArrayList<Ride>() : candidates(p, 0, "match");
            boolean after = r.s("bookingCode", "").isEmpty();
            for (Ride ride : all) {
                if (after) {
                    return ok(rideJson(ride, p));
                }
                after = ride.code.equals(r.p("bookingCode"));
            }
            return herr(404, "No more bookings", "no candidate after " + r.p("bookingCode"));
        });

        // -- bookings --
        server.route("POST", "/bookings", HITCH, r -> {
            User u = user(r.sid);
            for (Ride ride : rides.values()) {
                if (ride.passenger.equals(u.owner) && isOpen(ride)) {
                    return herr(400, "401", "passenger already has booking " + ride.code);
                }
            }
            if (r.d("pickUpLatitude", 0) == 0 || r.d("dropOffLatitude", 0) == 0) {
                return herr(400, "Pick-up and drop-off are required", "pickUp/dropOff");
            }
            Ride ride = new Ride();
            ride.code = "HB" + (rides.size() + 1001);
            ride.passenger = u.owner;
            ride.seats = Math.max(1, r.i("passengerCount", 1));
            ride.paymentTypeId = r.p("paymentTypeId");
            ride.pickUpTime = r.l("pickUpTime", System.currentTimeMillis() / 1000);
            ride.pickUpKeywords = r.p("pickUpKeywords");
            ride.pickUpAddress = r.p("pickUpAddress");
            ride.pickUpLat = r.d("pickUpLatitude", 0);
            ride.pickUpLng = r.d("pickUpLongitude", 0);
            ride.dropOffKeywords = r.p("dropOffKeywords");
            ride.dropOffAddress = r.p("dropOffAddress");
            ride.dropOffLat = r.d("dropOffLatitude", 0);
            ride.dropOffLng = r.d("dropOffLongitude", 0);
            ride.taxiTypeId = r.p("bookingTaxiTypeId");
            ride.currency = r.s("bookingCurrency", PassengerArea.CURRENCY);
            ride.notes = r.p("bookingNotes");
            ride.sameGender = r.b("sameGender");
            ride.fare = r.d("bookingFare", 0);
            ride.distance = r.d("bookingDistance", 0);
            rides.put(ride.code, ride);
            return done(o("bookingCode", ride.code));
        });
        server.route("GET", "/booking/([^/]+)", HITCH, r -> {
            Ride ride = rides.get(r.seg(1));
            if (ride != null && ride.passenger.equals(user(r.sid).owner)) {
                pace(ride);
            }
            return ride == null ? herr(404, "Booking not found", r.seg(1)) : ok(rideJson(ride, null));
        });
        server.route("GET", "/booking/([^/]+)/tracking", HITCH, r -> {
            Ride ride = rides.get(r.seg(1));
            if (ride == null || ride.driver == null) {
                return herr(404, ride == null ? "Booking not found" : "No driver yet", r.seg(1));
            }
            User d = byOwner(ride.driver);
            Plan p = plans.get(ride.planId);
            double lat = d.located ? d.lat : p.startLat, lon = d.located ? d.lon : p.startLon;
            boolean toDrop = "DROPPING_OFF".equals(ride.status);
            double km = PlacesArea.roadKm(lat, lon, toDrop ? ride.dropOffLat : ride.pickUpLat, toDrop ? ride.dropOffLng : ride.pickUpLng);
            return done(o("lat", lat, "lon", lon, "eta", (double) PlacesArea.seconds(km)));
        });
        server.route("GET", "/bookings", HITCH, r -> {
            String me = user(r.sid).owner;
            boolean asDriver = "driver".equalsIgnoreCase(r.p("as"));
            boolean isDone = r.b("isDone");
            List<Object> list = new ArrayList<>();
            for (Ride ride : rides.values()) {
                // isDone asks for the finished rides only; otherwise every ride is listed.
                if (me.equals(asDriver ? ride.driver : ride.passenger) && !(isDone && isOpen(ride))) {
                    list.add(rideJson(ride, null));
                }
            }
            return ok(list);
        });
        server.route("PUT", "/booking/([^/]+)/([a-z]+)", HITCH, this::act);
        server.route("POST", "/booking/([^/]+)/rating", HITCH, r -> {
            Ride ride = rides.get(r.seg(1));
            int rating = r.i("rating", 0);
            if (ride == null || !ride.passenger.equals(user(r.sid).owner)) {
                return herr(404, "Booking not found", r.seg(1));
            }
            if (!"COMPLETED".equals(ride.status) || rating < 1 || rating > 10) {
                return herr(400, "Only a completed ride can be rated (1 to 10)", ride.status + "/" + rating);
            }
            ride.rating = rating;
            ride.ratingState = 1;
            User d = byOwner(ride.driver);
            d.ratingSum += rating;
            d.ratings++;
            return done(o());
        });
    }

    /** PUT /booking/{code}/{action}: pickup, imhere, dropoff, cancel, or taking the booking (form planID). */
    private StandInServer.Res act(StandInServer.Req r) {
        Ride ride = rides.get(r.seg(1));
        String action = r.seg(2);
        String me = user(r.sid).owner;
        if (ride == null) {
            return herr(404, "Booking not found", r.seg(1));
        }
        if ("cancel".equals(action)) {
            if (!isOpen(ride) || !(me.equals(ride.passenger) || me.equals(ride.driver))) {
                return herr(400, "This booking can no longer be cancelled", ride.status);
            }
            boolean byPassenger = me.equals(ride.passenger);
            ride.status = byPassenger ? "CANCELLED_PASSENGER" : "CANCELLED_DRIVER";
            // The other side hears of it, with the reason chosen (its number in the app's list).
            User other = byOwner(byPassenger ? ride.driver : ride.passenger);
            if (other != null && other.phone != null) {
                server.send("SMS", other.phone, "Car-pool booking " + ride.code + " was cancelled by the "
                        + (byPassenger ? "passenger" : "driver") + " (reason " + r.i("reason", 0)
                        + (r.s("custom", "").isEmpty() ? "" : ": " + r.p("custom")) + ")");
            }
            return done(o());
        }
        if (r.p("planID") != null && !"pickup".equals(action) && !"imhere".equals(action) && !"dropoff".equals(action)) {
            Plan p = plans.get(r.i("planID", -1));
            if (p == null || !p.owner.equals(me) || !"VALID".equals(p.state)) {
                return herr(400, "Choose one of your routes", "planID=" + r.p("planID"));
            }
            if (!"WAITING".equals(ride.status) || ride.passenger.equals(me)) {
                return herr(400, "This booking is no longer available", ride.status);
            }
            int busy = 0;
            for (Ride taken : rides.values()) {
                busy += me.equals(taken.driver) && isOpen(taken) ? 1 : 0;
            }
            if (busy >= 2) {
                return herr(429, "You already have two rides", "driver has " + busy + " rides in progress");
            }
            take(ride, p);
            return ok(rideJson(ride, p));
        }
        if (!me.equals(ride.driver)) {
            return herr(403, "Not your booking", ride.code);
        }
        User d = user(r.sid);
        d.lat = r.d("lat", d.lat);
        d.lon = r.d("lon", d.lon);
        d.located = r.p("lat") != null || d.located;
        String need = "dropoff".equals(action) ? "DROPPING_OFF" : "PICKING_UP";
        if (!need.equals(ride.status) || !("pickup".equals(action) || "imhere".equals(action) || "dropoff".equals(action))) {
            return herr(400, "Cannot " + action + " now", ride.status);
        }
        if ("imhere".equals(action)) {
            ride.arrived = true;
        } else if ("pickup".equals(action)) {
            ride.status = "DROPPING_OFF";
        } else {
            dropOff(ride, d);
        }
        return ok(rideJson(ride, null));
    }

    private void take(Ride ride, Plan p) {
        ride.driver = p.owner;
        ride.planId = p.id;
        ride.status = "PICKING_UP";
        ride.polls = 0;
    }

    private void dropOff(Ride ride, User d) {
        ride.status = "COMPLETED";
        d.earning += ride.fare;
        d.rides++;
        journal(d, "EarnFromBooking", ride.currency, ride.fare);
    }

    /**
     * A passenger's poll of a booking: a waiting one is taken by one of the server's drivers on
     * poll acceptOnPoll (or left without a driver once its pick-up time has passed); that driver reaches the pick-up (and picks up) after pollsPerLeg polls,
     * and the drop-off after pollsPerLeg more, moving along the way.
     */
    private void pace(Ride ride) {
        int accept = server.passenger.acceptOnPoll, leg = server.passenger.pollsPerLeg;
        if ("WAITING".equals(ride.status)) {
            if (System.currentTimeMillis() / 1000 > ride.pickUpTime) {
                ride.status = "UNALLOCATED";
            } else if (++ride.polls >= accept) {
                take(ride, standInPlan(ride));
                ride.standIn = true;
            }
            return;
        }
        if (!ride.standIn || !("PICKING_UP".equals(ride.status) || "DROPPING_OFF".equals(ride.status))) {
            return;
        }
        User d = byOwner(ride.driver);
        Plan p = plans.get(ride.planId);
        boolean toPickUp = "PICKING_UP".equals(ride.status);
        double f = Math.min(1.0, ++ride.polls / (double) leg);
        double fromLat = toPickUp ? p.startLat : ride.pickUpLat, fromLng = toPickUp ? p.startLon : ride.pickUpLng;
        d.lat = fromLat + ((toPickUp ? ride.pickUpLat : ride.dropOffLat) - fromLat) * f;
        d.lon = fromLng + ((toPickUp ? ride.pickUpLng : ride.dropOffLng) - fromLng) * f;
        d.located = true;
        if (ride.polls >= leg) {
            ride.polls = 0;
            if (toPickUp) {
                ride.arrived = true;
                ride.status = "DROPPING_OFF";
            } else {
                dropOff(ride, d);
            }
        }
    }

    /** One of the server's drivers, with a route from 2 km off the pick-up to the drop-off. */
    private Plan standInPlan(Ride ride) {
        User pax = users.get(ride.passenger);
        int n = Math.abs(ride.code.hashCode());
        String[] who = DRIVERS[n % DRIVERS.length];
        if (ride.sameGender && pax.gender != null && !pax.gender.equalsIgnoreCase(who[1])) {
            who = DRIVERS[(n + 1) % DRIVERS.length];
        }
        User d = new User();
        d.owner = "driver-" + ride.code;
        d.id = d.owner;
        d.fbId = String.valueOf(1000000000L + n % 900000000);
        d.name = who[0];
        d.gender = who[1];
        d.model = who[2];
        d.phone = "+659" + (1000000 + n % 9000000);
        d.plate = "SJ" + (1000 + n % 9000) + (char) ('A' + n % 26);
        d.vehicleAvatar = server.url() + "/static/icons/vehicle-" + d.id + ".png";
        d.vehicle = "NORMAL";
        d.license = "NORMAL";
        d.terms = "yes";
        users.put(d.owner, d);
        double[] start = PassengerArea.offset(ride.pickUpLat, ride.pickUpLng, 2.0, n % 360);
        Plan p = new Plan();
        p.id = plans.size() + 1;
        p.owner = d.owner;
        p.startLat = start[0];
        p.startLon = start[1];
        p.endKeywords = ride.dropOffKeywords;
        p.endAddress = ride.dropOffAddress;
        p.endLat = ride.dropOffLat;
        p.endLon = ride.dropOffLng;
        p.seatNum = Math.max(3, ride.seats);
        p.sameGender = ride.sameGender;
        p.startTime = ride.pickUpTime;
        p.type = "1";
        plans.put(p.id, p);
        return p;
    }

    /** The features' car-pool rollout: the car-pool type is open in full. */
    static Map<String, Object> rollout() {
        List<Object> types = new ArrayList<>();
        types.add(o("id", TYPE_ID, "rollout", "full"));
        List<Object> countries = new ArrayList<>();
        countries.add(o("SG", types));
        return o("enabledCountries", countries);
    }

    // ---- helpers ----

    private User user(String sid) {
        String owner = server.sessions.get(sid);
        User u = users.get(owner);
        if (u == null) {
            PassengerArea.Profile p = server.passenger.profileOf(sid);
            u = new User();
            u.owner = owner;
            u.id = owner;
            u.name = p == null ? null : p.name;
            u.email = p == null ? null : p.email;
            u.phone = p == null ? null : p.phone;
            u.country = p == null || p.countryCode == null ? "SG" : p.countryCode.toUpperCase();
            users.put(owner, u);
        }
        return u;
    }

    private User byOwner(String owner) {
        return users.get(owner);
    }

    private boolean referralKnown(String code) {
        for (PassengerArea.Profile p : server.passenger.profiles.values()) {
            if (code.equalsIgnoreCase(p.referralCode)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOpen(Ride ride) {
        return "WAITING".equals(ride.status) || "PICKING_UP".equals(ride.status) || "DROPPING_OFF".equals(ride.status);
    }

    private static boolean needFiles(StandInServer.Req r, String... names) {
        for (String n : names) {
            if (!r.files.containsKey(n)) {
                return false;
            }
        }
        return true;
    }

    /** Keeps the request's file parts as hitch/{user}/{part}. */
    private void keepFiles(StandInServer.Req r) {
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            uploaded.put("hitch/" + user(r.sid).id + "/" + f.getKey(), f.getValue());
        }
    }

    /** Test hook: the reviewer approves every pending document of the hitch user with this Facebook id. */
    boolean approve(String fbId) {
        for (User u : users.values()) {
            if (fbId.equals(u.fbId)) {
                u.nric = "PENDING".equals(u.nric) ? "NORMAL" : u.nric;
                u.vehicle = "PENDING".equals(u.vehicle) ? "NORMAL" : u.vehicle;
                u.license = "PENDING".equals(u.license) ? "NORMAL" : u.license;
                u.insurance = "PENDING".equals(u.insurance) ? "NORMAL" : u.insurance;
                return true;
            }
        }
        return false;
    }

    private StandInServer.Res missing() {
        return herr(400, "Please add all photos", "a file part is missing");
    }

    /** A 200 object body that also carries "status": 200. */
    private StandInServer.Res done(Map<String, Object> body) {
        body.put("status", 200);
        return json(200, body);
    }

    private void journal(User u, String type, String currency, double amount) {
        u.journals.add(o("type", type, "currency", currency, "amount", amount, "time", System.currentTimeMillis() / 1000));
    }

    /**
     * Open bookings a plan can take: picked up within two hours of the plan's time on the day asked
     * (pickupDate, in seconds; else the plan's start) and at most 10 km off the plan's route. Sorted
     * by type: "nearby" nearest pick-up to the plan's start, "price" highest fare, else ("match")
     * shortest detour.
     */
    private List<Ride> candidates(Plan p, long at, String type) {
        long when = at > 0 ? at : p.startTime;
        User driver = users.get(p.owner);
        List<Ride> list = new ArrayList<>();
        for (Ride ride : rides.values()) {
            User pax = users.get(ride.passenger);
            boolean genderOk = !(ride.sameGender || p.sameGender) || pax == null || driver == null
                    || pax.gender == null || pax.gender.equalsIgnoreCase(driver.gender);
            if ("WAITING".equals(ride.status) && !ride.passenger.equals(p.owner) && ride.seats <= Math.max(1, p.seatNum) && genderOk
                    && Math.abs(ride.pickUpTime - when) <= 2 * 3600 && detour(p, ride) <= 10) {
                list.add(ride);
            }
        }
        if ("nearby".equals(type)) {
            list.sort((a, b) -> Double.compare(PlacesArea.km(p.startLat, p.startLon, a.pickUpLat, a.pickUpLng),
                    PlacesArea.km(p.startLat, p.startLon, b.pickUpLat, b.pickUpLng)));
        } else if ("price".equals(type)) {
            list.sort((a, b) -> Double.compare(b.fare, a.fare));
        } else {
            list.sort((a, b) -> Double.compare(detour(p, a), detour(p, b)));
        }
        return list;
    }

    /** Ratings are on the app's scale of 10 (stars times 2); with none yet, full marks. */
    private static double rating(User u) {
        return u.ratings == 0 ? 10.0 : u.ratingSum / u.ratings;
    }

    /** The km a driver adds to the plan's route to take the ride. */
    private static double detour(Plan p, Ride ride) {
        return PlacesArea.km(p.startLat, p.startLon, ride.pickUpLat, ride.pickUpLng)
                + PlacesArea.km(ride.pickUpLat, ride.pickUpLng, ride.dropOffLat, ride.dropOffLng)
                + PlacesArea.km(ride.dropOffLat, ride.dropOffLng, p.endLat, p.endLon)
                - PlacesArea.km(p.startLat, p.startLon, p.endLat, p.endLon);
    }

    private Map<String, Object> userJson(User u) {
        boolean driver = "NORMAL".equals(u.vehicle) && "NORMAL".equals(u.license) && "yes".equals(u.terms);
        return o("avatar", server.url() + "/static/icons/user-" + u.id + ".png", "nricAuthState", u.nric,
                "vehicleAuthState", u.vehicle, "licenseAuthState", u.license, "insuranceAuthState", u.insurance,
                "bankAuthState", u.bank, "driverRating", rating(u),
                "totalEarning", u.earning, "totalEarningCurrencySymbol", PassengerArea.CURRENCY, "totalRides", u.rides,
                "vehiclePlateNumber", u.plate, "vehicleAvatar", u.vehicleAvatar, "vehicleModel", u.model, "termsState", u.terms,
                "isDriver", driver, "countryCode", u.country, "cityCode", "MY".equals(u.country) ? "KUL" : "SIN");
    }

    private static Map<String, Object> planJson(Plan p) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(p.startTime * 1000);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        return o("id", p.id, "startKeywords", p.startKeywords, "startAddress", p.startAddress, "startLatitude", p.startLat,
                "startLongitude", p.startLon, "endKeywords", p.endKeywords, "endAddress", p.endAddress, "endLatitude", p.endLat,
                "endLongitude", p.endLon, "seatNum", p.seatNum, "sameGender", p.sameGender, "schedule", p.schedule,
                "startTime", p.startTime, "startHour", hour,
                "startMin", c.get(Calendar.MINUTE), "timeType", hour >= 12 ? 1 : 0, "type", p.type);
    }

    private Map<String, Object> rideJson(Ride ride, Plan plan) {
        User pax = users.get(ride.passenger);
        User drv = ride.driver == null ? null : users.get(ride.driver);
        Map<String, Object> m = o("bookingCode", ride.code, "bookingStatus", ride.status, "passengerId", pax.fbId != null ? pax.fbId : pax.id,
                "passengerPhone", pax.phone, "passengerCount", ride.seats, "passengerGender", pax.gender,
                "passengerName", pax.name, "passengerEmail", pax.email, "passengerRating", 10.0,
                "passengerAvatar", server.url() + "/static/icons/user-" + pax.id + ".png",
                "paymentTypeId", ride.paymentTypeId, "pickUpTime", ride.pickUpTime, "bookingNotes", ride.notes,
                "bookingDistance", ride.distance, "bookingFare", ride.fare, "bookingCurrencySymbol", ride.currency,
                "bookingTaxiTypeId", ride.taxiTypeId, "bookingPaymentType", ride.paymentTypeId == null ? "CASH" : "CARD",
                "sameGender", ride.sameGender, "ratingState", ride.ratingState,
                "driverIncome", ride.fare,
                "pickUpKeywords", ride.pickUpKeywords, "pickUpAddress", ride.pickUpAddress, "pickUpLatitude", ride.pickUpLat,
                "pickUpLongitude", ride.pickUpLng, "dropOffKeywords", ride.dropOffKeywords, "dropOffAddress", ride.dropOffAddress,
                "dropOffLatitude", ride.dropOffLat, "dropOffLongitude", ride.dropOffLng);
        Plan route = plan != null ? plan : plans.get(ride.planId);
        if (route != null) {
            m.put("pickUpDistance", (double) Math.round(PlacesArea.km(route.startLat, route.startLon, ride.pickUpLat, ride.pickUpLng) * 1000));
        }
        if (drv != null) {
            m.putAll(o("driverId", drv.fbId != null ? drv.fbId : drv.id, "driverName", drv.name, "driverPhone", drv.phone,
                    "driverRating", rating(drv), "driverEmail", drv.email,
                    "driverGender", drv.gender, "driverAvatar", server.url() + "/static/icons/user-" + drv.id + ".png",
                    "driverVehiclePlateNumber", drv.plate, "driverVehicleAvatar", drv.vehicleAvatar, "driverVehicleModel", drv.model));
        }
        return m;
    }
}
