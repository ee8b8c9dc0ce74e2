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
     * Returns 0 for equal states, and 1 when d1 is BID and d2 is none of the listed states. Every
     * other case returns -1. Neither driver's state may be null.
     */
    public int compareDriverStates(Driver d1, Driver d2) {
        int order = -1;
        if (d1.getState().equals(d2.getState())) {
            order = 0;
        } else {
            switch (d2.getState()) {
                case COMPLETED:
                case PICKING_UP:
                case DROPPING_OFF:
                case AWARDED:
                case ADVANCE_AWARDED:
                case ADVANCEAWARDED:
                case READY:
                case READY_ADVANCE:
                    break;
                default:
                    switch (d1.getState()) {
                        case BID:
                            order = 1;
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }

        return order;
    }
}
