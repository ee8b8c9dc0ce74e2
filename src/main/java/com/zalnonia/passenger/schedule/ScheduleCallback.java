/*
 * Callback for a schedule change; its flag tells whether the change was a cancellation.
 */
package com.zalnonia.passenger.schedule;

public interface ScheduleCallback {
    public void onScheduleChanged(boolean isCancelled);
}
