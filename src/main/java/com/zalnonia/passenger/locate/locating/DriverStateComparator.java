package com.zalnonia.passenger.locate.locating;

import com.solrazo.passenger.model.Driver;

import java.util.Comparator;

class DriverStateComparator implements Comparator {

    final LocatingActivity activity;

    DriverStateComparator(LocatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareDriverStates((Driver) lhs, (Driver) rhs);
    }

    /**
     * Orders drivers by state: states not listed below (other than BID) first, then BID, then the
     * listed states. Returns 0 when both fall in the same group. Neither driver's state may be null.
     */
    public int compareDriverStates(Driver d1, Driver d2) {
        return Integer.compare(stateRank(d1), stateRank(d2));
    }

    private int stateRank(Driver d) {
        switch (d.getState()) {
            case COMPLETED:
            case PICKING_UP:
            case DROPPING_OFF:
            case AWARDED:
            case ADVANCE_AWARDED:
            case ADVANCEAWARDED:
            case READY:
            case READY_ADVANCE:
                return 2;
            case BID:
                return 1;
            default:
                return 0;
        }
    }
}
