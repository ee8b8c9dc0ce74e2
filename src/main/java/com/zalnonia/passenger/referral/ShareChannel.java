/*
 * Maps channel names from the server's referral config to the icon and label shown for each share
 * option. fromName compares names ignoring case, so "WhatsApp" matches WHATSAPP. Any name with no
 * match, including null, returns UNKNOWN, whose resource ids are 0.
 */
package com.zalnonia.passenger.referral;

import com.grabbike.passenger.R;

public enum ShareChannel {

    FB_MESSANGER("fbMessenger", R.drawable.promo_facebook_messenger, R.string.facebook_messenger),
    WHATSAPP("whatsapp", R.drawable.promo_whatsapp, R.string.whatsapp),
    LINE("line", R.drawable.promo_line, R.string.line),
    PHONEBOOK("phoneBook", R.drawable.promo_contact, R.string.contacts),
    WECHAT("wechat", R.drawable.promo_wechat, R.string.wechat),
    VIBER("viber", R.drawable.promo_viber, R.string.viber),
    UNKNOWN("", 0, 0);

    private final String channelName;
    private final int iconRes;
    private final int labelRes;

    private ShareChannel(String channelName, int iconRes, int labelRes) {
        this.channelName = channelName;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }

    public static ShareChannel fromName(String name) {
        for (ShareChannel shareChannel : values()) {
            if (shareChannel.getChannelName().equalsIgnoreCase(name)) {
                return shareChannel;
            }
        }

        return UNKNOWN;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getLabelRes() {
        return labelRes;
    }
}
