/*
 * Nests two read-only holders: the response keeps a list of HitchCandidate, and each candidate
 * pairs a HitchBooking with a HitchBonus. No field in these classes has a setter.
 */
package com.solrazo.passenger.rest.model.hitch;

import com.solrazo.passenger.model.HitchBooking;

import java.util.List;

/**
 * Answer to GET /plans/{id}/candidates: passenger bookings that match a plan, each with an
 * optional bonus. The list is null when absent.
 */
public class HitchGetCandidatesResponse extends DefaultHitchResponse {

    private List<HitchCandidate> bookings;

    public List<HitchCandidate> getBookings() {
        return bookings;
    }

    /**
     * Either getter may return null; a candidate without a bonus has a null bonus, so callers
     * check before reading it.
     */
    public static class HitchCandidate {

        private HitchBooking booking;

        private HitchBonus bonus;

        public HitchBooking getBooking() {
            return booking;
        }

        public HitchBonus getBonus() {
            return bonus;
        }
    }

    /**
     * amount is a double with the currency as a separate string, and an amount that is never set
     * reads 0.0.
     */
    public static class HitchBonus {

        private double amount;

        private String comment;

        private String currency;

        public double getAmount() {
            return amount;
        }

        public String getComment() {
            return comment;
        }

        public String getCurrency() {
            return currency;
        }
    }
}
