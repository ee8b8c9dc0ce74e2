package com.solrazo.passenger;

import com.solrazo.passenger.preferences.SystemUtils;

/**
 * Writes its result straight into the app's supportedDevice field, which stays false until this
 * finishes.
 */
class ConnectivityCheckTask implements Runnable {
    final PassengerApplication2 app;

    ConnectivityCheckTask(PassengerApplication2 app) {
        this.app = app;
    }

    @Override
    public void run() {
        // Supported only with more than one CPU and the second system check passing
        this.app.supportedDevice = SystemUtils.getCpuCount() > 1 && SystemUtils.hasEnoughFreeMemory();
    }
}
