/*
 * Callback that reports whether some work is currently in progress.
 */
package com.zalnonia.passenger.hitch.rides;

public interface ProgressListener {

    void onProgressChanged(boolean inProgress);
}
