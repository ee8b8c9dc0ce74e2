/*
 * Callback that reports a changed boolean flag to a listener.
 */
package com.zalnonia.passenger.history;

public interface OnFlagChangedListener {
    void onFlagChanged(boolean pFlag);
}
