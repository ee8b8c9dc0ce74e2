/*
 * Stand-in for the wallet service (cards, failed payments), the cashless and 3-D Secure web pages,
 * the attention (inbox) service and the help-desk ticket endpoint. The card provider goes by the
 * country (Singapore: Adyen, whose cards need the issuer's 3-D Secure check; Malaysia: Stripe;
 * elsewhere the cashless web page). Billing is never settled here: adding a card and every charge
 * or retry is declined, and a payment only becomes paid through a test's own call to
 * StandInServer.markPaid. Cards for tests come from StandInServer.addCard.
 * Part of StandInServer.
 */
package com.zalnonia.stub.server;

import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;

import static com.zalnonia.stub.server.StandInServer.GM;
import static com.zalnonia.stub.server.StandInServer.NONE;
import static com.zalnonia.stub.server.StandInServer.err;
import static com.zalnonia.stub.server.StandInServer.esc;
import static com.zalnonia.stub.server.StandInServer.html;
import static com.zalnonia.stub.server.StandInServer.json;
import static com.zalnonia.stub.server.StandInServer.o;
import static com.zalnonia.stub.server.StandInServer.ok;

final class BillingArea {

    static final class Card {
        String id, owner, type, last4, expiry;
        boolean primary;
        int group;
    }

    static final class Payment {
        String ref, bookingId, owner, currency, paymentTypeId, type, last4, pickUp, dropOff;
        double amount;
        long created;
        int retries;
        boolean paid;
    }

    static final class Message {
        String owner, title, text;
        boolean read;
    }

    final List<Card> cards = new ArrayList<>();
    final List<Payment> payments = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Map<String, Object>> tickets = new ArrayList<>();
    /** Pending 3-D Secure checks: MD -> {owner, card id}. */
    final Map<String, String[]> challenges = new HashMap<>();
    private final KeyPair adyenKeys;
    private int counter;
    private final StandInServer server;

    BillingArea(StandInServer server) {
        this.server = server;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            adyenKeys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // -- wallet --
        server.route("GET", "/v1/wallet/info/?", GM, r -> {
            List<Object> list = new ArrayList<>();
            for (Card c : cards) {
                if (c.owner.equals(owner(r.sid))) {
                    list.add(cardJson(c));
                }
            }
            return ok(o("msgID", r.p("msgID"), "provider", provider(r.p("countryCode")), "methods", list));
        });
        server.route("GET", "/v1/wallet/fund/creditcard/add/request/?", GM, r -> {
            RSAPublicKey key = (RSAPublicKey) adyenKeys.getPublic();
            return ok(o("msgID", r.p("msgID"), "provider", provider(r.p("countryCode")), "payload",
                    o("publishableKey", "pk_standin_" + owner(r.sid), "publicKey",
                            key.getPublicExponent().toString(16) + "|" + key.getModulus().toString(16), "generateTime", iso(now()))));
        });
        server.route("PUT", "/v1/wallet/fund/creditcard/add/callback/?", GM, this::addCardCallback);
        server.route("DELETE", "/v1/wallet/fund/creditcard/delete/?", GM, r -> {
            Card c = card(owner(r.sid), r.p("cardID"));
            if (c == null) {
                return err(404, "Card not found", null, "cardID");
            }
            cards.remove(c);
            if (c.primary) {
                for (Card other : cards) {
                    if (other.owner.equals(c.owner)) {
                        other.primary = true;
                        break;
                    }
                }
            }
            return ok(o("paymentTypeID", c.id, "type", c.type, "refNumber", c.last4, "isPrimary", c.primary));
        });
        server.route("PUT", "/v1/wallet/fund/creditcard/setprimary/?", GM, r -> {
            Card c = card(owner(r.sid), r.p("cardID"));
            if (c == null) {
                return err(404, "Card not found", null, "cardID");
            }
            for (Card other : cards) {
                other.primary = other.owner.equals(c.owner) ? other == c : other.primary;
            }
            return ok(o());
        });
        server.route("GET", "/v1/booking/failedpayment/search/?", GM, r -> {
            List<Object> list = new ArrayList<>();
            for (Payment p : unpaid(owner(r.sid))) {
                list.add(o("bookingCode", p.bookingId, "currency", p.currency, "amount", p.amount,
                        "paymentTypeID", p.paymentTypeId, "type", p.type, "refNumber", p.last4, "created", iso(p.created),
                        "pickUp", p.pickUp, "dropOff", p.dropOff));
            }
            return ok(o("failedPayments", list));
        });
        server.route("POST", "/v1/booking/failedpayment/retry/?", GM, r -> {
            List<Payment> open = unpaid(owner(r.sid));
            if (open.isEmpty()) {
                return ok(o());
            }
            for (Payment p : open) {
                p.retries++;
            }
            return err(400, "Payment declined (" + open.size() + " unpaid)", null, "paymentTypeID");
        });

        // -- web pages: cashless landing page, 3-D Secure return --
        server.route("GET", "/v1/passengers/self/cashless/?", NONE, r -> {
            String who = owner(webSession(r));
            if (who == null) {
                return html("<p>Please sign in again.</p>");
            }
            StringBuilder page = new StringBuilder("<h3>Cards</h3><ul>");
            for (Card c : cards) {
                if (c.owner.equals(who)) {
                    page.append("<li>").append(esc(c.type)).append(" **** ").append(esc(c.last4))
                            .append(c.primary ? " (primary)" : "").append("</li>");
                }
            }
            page.append("</ul><h3>Unpaid</h3><ul>");
            for (Payment p : unpaid(who)) {
                page.append("<li>").append(esc(p.bookingId)).append(": ").append(esc(p.currency))
                        .append(String.format("%.2f", p.amount)).append("</li>");
            }
            return html(page.append("</ul><p>Adding cards is not available (declined).</p>").toString());
        });
        // The issuer's 3-D Secure page: declines the authentication and returns to TermUrl.
        server.route("POST", "/v1/thirdparty/issuer/adyen/authenticate/?", NONE, r -> {
            if (!challenges.containsKey(r.s("MD", ""))) {
                return html("<p>Unknown card authentication request.</p>");
            }
            return html("<p>Your bank did not verify this card.</p><form method=\"POST\" action=\"" + esc(r.p("TermUrl"))
                    + "\"><input type=\"hidden\" name=\"MD\" value=\"" + esc(r.p("MD")) + "\">"
                    + "<input type=\"hidden\" name=\"PaRes\" value=\"N\"></form><script>document.forms[0].submit();</script>");
        });
        server.route("POST", "/v1/thirdparty/issuer/adyen/callback/.*", NONE, r -> {
            String[] pending = challenges.remove(r.s("MD", ""));
            return html(pending == null ? "<p>Card verification expired.</p>"
                    : "<p>Card verification declined: the card was not added.</p>");
        });

        // -- attention (inbox) --
        server.route("GET", "/v1/passenger/count/?", GM, r -> {
            int unread = 0;
            for (Message m : messages) {
                unread += m.owner.equals(owner(r.sid)) && !m.read ? 1 : 0;
            }
            return ok(o("unreadMessages", unread));
        });
        server.route("GET", "/passenger/passenger.html", NONE, r -> {
            String who = owner(webSession(r));
            StringBuilder page = new StringBuilder("<h3>Inbox</h3><ul>");
            for (int i = 0; i < messages.size(); i++) {
                Message m = messages.get(i);
                if (m.owner.equals(who)) {
                    page.append("<li><a href=\"/passenger/message/").append(i).append("\">")
                            .append(m.read ? "" : "<b>").append(esc(m.title)).append(m.read ? "" : "</b>").append("</a></li>");
                }
            }
            return html(who == null ? "<p>Please sign in again.</p>" : page.append("</ul>").toString());
        });
        server.route("GET", "/passenger/message/([0-9]+)", NONE, r -> {
            int i = Integer.parseInt(r.seg(1));
            String who = owner(webSession(r));
            if (i >= messages.size() || !messages.get(i).owner.equals(who)) {
                return html("<p>No such message.</p>");
            }
            messages.get(i).read = true;
            return html("<h3>" + esc(messages.get(i).title) + "</h3><p>" + esc(messages.get(i).text) + "</p>");
        });

        // -- help-desk --
        server.route("POST", "/api/v2/tickets.json", NONE, r -> {
            JsonObject t = r.json != null && r.json.has("ticket") ? r.json.getAsJsonObject("ticket") : null;
            JsonObject who = t != null && t.has("requester") ? t.getAsJsonObject("requester") : null;
            String email = who != null && who.has("email") ? who.get("email").getAsString() : null;
            String body = t != null && t.has("comment") ? t.getAsJsonObject("comment").get("body").getAsString() : null;
            if (email == null || body == null) {
                return json(422, o("error", "RecordInvalid", "description", "requester email and comment body are required"));
            }
            String subject = t.has("subject") ? t.get("subject").getAsString() : "(no subject)";
            Map<String, Object> ticket = o("id", tickets.size() + 1, "subject", subject, "description", body,
                    "status", "new", "requester", o("email", email), "created_at", iso(now()));
            tickets.add(ticket);
            server.send("MAIL", email, "Ticket #" + ticket.get("id") + " received: " + subject);
            return json(201, o("ticket", ticket));
        });
    }

    // ---- used by the passenger area and the test hooks ----

    boolean hasUnpaid(String owner) {
        return !unpaid(owner).isEmpty();
    }

    boolean hasCard(String owner, String paymentTypeId) {
        return card(owner, paymentTypeId) != null;
    }

    /** A card charge: always declined, so it stays an unpaid (failed) payment. */
    void charge(PassengerArea.Booking b, double amount, String currency) {
        Payment p = new Payment();
        Card c = card(b.owner, b.paymentTypeId);
        p.ref = "PAY" + (++counter);
        p.bookingId = b.id;
        p.owner = b.owner;
        p.amount = Math.round(amount * 100) / 100.0;
        p.currency = currency;
        p.paymentTypeId = b.paymentTypeId;
        p.type = c == null ? "CARD" : c.type;
        p.last4 = c == null ? "" : c.last4;
        p.pickUp = b.pickUpKeywords;
        p.dropOff = b.noDropOff ? null : b.dropOffKeywords;
        p.created = now();
        payments.add(p);
    }

    void message(String owner, String title, String text) {
        Message m = new Message();
        m.owner = owner;
        m.title = title;
        m.text = text;
        messages.add(m);
    }

    boolean markPaid(String id) {
        boolean found = false;
        for (Payment p : payments) {
            if (!p.paid && (p.ref.equals(id) || p.bookingId.equals(id))) {
                p.paid = true;
                found = true;
            }
        }
        return found;
    }

    String addCard(String sessionId, String type, String last4, int group) {
        String who = owner(sessionId);
        if (who == null) {
            throw new IllegalArgumentException("Unknown session " + sessionId);
        }
        Card c = new Card();
        c.id = "card-" + (++counter);
        c.owner = who;
        c.type = type;
        c.last4 = last4;
        c.expiry = "12/30";
        c.group = group;
        c.primary = true;
        for (Card other : cards) {
            c.primary &= !other.owner.equals(who);
        }
        cards.add(c);
        return c.id;
    }

    /**
     * A new card: the Adyen-encrypted card data must open with the wallet's key; the card then
     * needs the issuer's 3-D Secure check, which declines. Other providers' tokens are declined.
     */
    private StandInServer.Res addCardCallback(StandInServer.Req r) {
        JsonObject payload = r.json != null && r.json.has("payload") ? r.json.getAsJsonObject("payload") : null;
        String data = payload != null && payload.has("adyen-encrypted-data") ? payload.get("adyen-encrypted-data").getAsString() : "";
        if (!"adyen".equals(r.p("provider")) || !data.startsWith("adyenan0_1_1$")) {
            return err(400, "Card declined (the stand-in billing service adds no cards)", null, "payload");
        }
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, adyenKeys.getPrivate());
            // Only the RSA part after the first $ is checked here: it must decrypt to a 32-byte
            // key. The card data after the second $ is never read, whereas Adyen decrypts it with
            // that key.
            if (rsa.doFinal(Base64.getDecoder().decode(data.split("\\$")[1])).length != 32) {
                throw new IllegalArgumentException("key length");
            }
        } catch (Exception e) {
            return err(400, "The card data could not be read", null, "adyen-encrypted-data");
        }
        String md = "MD" + (++counter);
        String cardId = "card-" + (++counter);
        challenges.put(md, new String[]{owner(r.sid), cardId});
        StandInServer.Res res = ok(o("msgID", r.p("msgID"), "cardID", cardId, "provider", "adyen", "isActive", false,
                "payload", o("md", md, "paRequest", Base64.getEncoder().encodeToString((md + ":" + cardId).getBytes()),
                        "issuerUrl", server.url() + "/v1/thirdparty/issuer/adyen/authenticate",
                        "urlInfo", server.passenger.profileOf(r.sid).email)));
        res.headers.put("Set-Cookie", "issuer_session=" + md + "; Path=/");
        return res;
    }

    /** The card provider of a country's wallet. */
    private static String provider(String countryCode) {
        return "SG".equals(countryCode) ? "adyen" : "MY".equals(countryCode) ? "stripe" : "cybersource";
    }

    // ---- helpers ----

    private String owner(String sid) {
        return sid == null ? null : server.sessions.get(sid);
    }

    private String webSession(StandInServer.Req r) {
        String sid = r.sid != null ? r.sid : r.p("auth_token");
        return sid != null && server.sessions.containsKey(sid) ? sid : null;
    }

    private Card card(String owner, String id) {
        for (Card c : cards) {
            if (c.owner.equals(owner) && c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private List<Payment> unpaid(String owner) {
        List<Payment> list = new ArrayList<>();
        for (Payment p : payments) {
            if (!p.paid && p.owner.equals(owner)) {
                list.add(p);
            }
        }
        return list;
    }

    private static Map<String, Object> cardJson(Card c) {
        return o("paymentTypeID", c.id, "type", c.type, "refNumber", c.last4, "expiryDate", c.expiry,
                "isPrimary", c.primary, "userGroupID", c.group);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
