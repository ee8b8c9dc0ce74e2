/*
 * Gathers identifiers for the device and installation into a value object that only create can
 * fill. create reads build constants, the telephony device id (only when READ_PHONE_STATE is
 * granted), the secure Android ID, and a per-install UUID kept in UserPrefs2. getOrCreateUuid
 * returns the stored UUID when it parses and otherwise stores a fresh random one. UserPrefs2 must
 * be initialised first: without that the read gives null and the write is dropped, so every call
 * yields a new UUID.
 */
package com.solrazo.passenger.preferences;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solrazo.passenger.prefs.UserPrefs2;

import java.util.UUID;

public final class DeviceInfo {

    private String manufacturer;
    private String model;
    private String platform;
    private String deviceId;
    private String meid;
    private String serial;
    private String androidId;
    private UUID uuid;

    /**
     * Private so that instances come only from create, and no getter sees a half-filled object.
     */
    private DeviceInfo() { }

    /**
     * Create a new DeviceInfo instance, or null if no context is given.
     */
    public static synchronized DeviceInfo create(Context context) {
        if (context == null) {
            return null;
        }

        DeviceInfo deviceInfo = new DeviceInfo();

        deviceInfo.manufacturer = Build.MANUFACTURER;
        deviceInfo.model = Build.MODEL;
        deviceInfo.platform = "android2";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone type decides whether the hardware id is stored as deviceId or as meid.
        int type = telephonyManager.getPhoneType();

        // Stays null without the permission, so the field chosen by the switch below holds null.
        String deviceId = null;
        // The device id is only read when READ_PHONE_STATE has been granted
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = telephonyManager.getDeviceId();
        }

        // On CDMA phones getDeviceId reports the MEID, so that value goes to meid and deviceId is
        // set to ""; every other phone type gets the reverse.
        switch (type) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                deviceInfo.deviceId = "";
                deviceInfo.meid = deviceId;
                break;
            default:
                deviceInfo.deviceId = deviceId;
                deviceInfo.meid = "";
        }

        deviceInfo.serial = Build.SERIAL;

        deviceInfo.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Unlike the other ids, this one comes from app storage rather than the system.
        deviceInfo.uuid = getOrCreateUuid();

        return deviceInfo;
    }


    /**
     * Example: a stored "not-a-uuid" makes UUID.fromString throw, id stays null, and a new random
     * UUID replaces the bad value in prefs.
     */
    private static final UUID getOrCreateUuid() {
        UUID id = null;
        String strId = UserPrefs2.getInstance().getUuid();
        if (!TextUtils.isEmpty(strId)) {
            try {
                id = UUID.fromString(strId);
            } catch (Exception ex) {
                /* Do nothing. This might throw if uuid stored in prefs is not valid. */
            }
        }
        if (id == null) {
            id = UUID.randomUUID();
            if (id != null) {
                UserPrefs2.getInstance().setUuid(id.toString());
            }
        }

        return id;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getPlatform() {
        return platform;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMeid() {
        return meid;
    }

    public String getSerial() {
        return serial;
    }

}
