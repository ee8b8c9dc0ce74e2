package com.solrazo.passenger.preferences;

import android.os.Build;

import com.solrazo.passenger.PassengerApplication2;

import java.io.File;

public class SystemUtils {

    public static boolean isSignedIn() {
        return PreferenceHelper.hasSessionId(PassengerApplication2.getAppContext());
    }

    /**
     * Returns the hardware thread count of this device.
     */
    public static int getCpuCount() {
        // Above Jelly Bean the runtime count is used. Older releases count matching entries under
        // /sys/devices/system/cpu, and any failure there, including a null listing, leaves the
        // count at 1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            return Runtime.getRuntime().availableProcessors();
        } else {
            return countCpuFiles();
        }
    }

    /**
     * Determine if the device has enough free memory to perform a memory-intensive operation.
     *
     * @return Returns true if the free heap memory is more than a tenth of the total heap memory.
     */
    public static boolean hasEnoughFreeMemory() {
        // Both figures describe the current heap, not its maximum. With 64 MB allocated, more than
        // 6.4 MB must be free.
        return (Runtime.getRuntime().freeMemory() > (Runtime.getRuntime().totalMemory() / 10));
    }


    private static int countCpuFiles() {
        int cpuCount = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            cpuCount = dir.listFiles(new CpuDirFilter()).length;
        } catch(Exception ignored) { }
        return cpuCount;
    }

}
