/*
 * Read-only list over an int array that returns each value as its decimal string, so {1, 2} gives
 * "1" and "2".
 */
package com.zalnonia.passenger.hitch.route;

import java.util.AbstractList;

class IntStringList extends AbstractList {

    final HitchCreatePlanActivity activity;

    final int[] values;

    IntStringList(HitchCreatePlanActivity activity, int[] values) {
        this.activity = activity;
        this.values = values;
    }

    @Override
    public Object get(int index) {
        return String.valueOf(values[index]);
    }

    @Override
    public int size() {
        return values.length;
    }
}
