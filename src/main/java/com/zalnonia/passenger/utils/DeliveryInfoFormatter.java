/*
 * Builds a one- or two-line delivery summary for a delivery booking from string resources and the
 * booking's contact fields. It returns null when the context or booking is missing, when the
 * booking is not a delivery, or when there is neither a contact nor an address to show.
 */
package com.zalnonia.passenger.utils;

import android.content.Context;
import android.text.TextUtils;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;

public class DeliveryInfoFormatter {

    public static String buildDeliveryInfo(Context context, Booking booking) {
        String strDeliveryInfo = null;

        if (context != null && booking != null && booking.isDelivery()) {
            String strPrefix = context.getString(R.string.grab_express_details_address);
            String strContactLabel = context.getString(R.string.grab_express_details_contact);
            String contactName = booking.getDeliveryName();
            String contactCode = booking.getDeliveryPhoneNumCountryCode();
            String contactPhoneNumber = booking.getDeliveryPhoneNum();
            String contactAddress = booking.getDeliveryAddress();

            // If the name and country code are both present, the result is the label, the name,
            // then the code joined to the number. If the name and number are both empty, there is
            // no contact line. Otherwise the label is followed by the name, or by code plus number
            // when the name is empty. For example, "Ann", "+65" and "81234567" give the label + "
            // Ann +6581234567".
            if (!TextUtils.isEmpty(contactName) && !TextUtils.isEmpty(contactCode)) {
                strDeliveryInfo = strContactLabel + " " + contactName + " " + contactCode + contactPhoneNumber;
            } else if (TextUtils.isEmpty(contactName) && TextUtils.isEmpty(contactPhoneNumber)){
                strDeliveryInfo = null;
            } else {
                strDeliveryInfo = strContactLabel + " " + (TextUtils.isEmpty(contactName) ? contactCode + contactPhoneNumber : contactName);
            }

            if (!TextUtils.isEmpty(contactAddress)) {
                // The address line comes first and any contact line follows after a newline; with
                // no address, only the contact line is returned, or null.
                strDeliveryInfo = strPrefix + " " + contactAddress + (strDeliveryInfo == null ? "" : "\n" + strDeliveryInfo);
            }
        }

        return strDeliveryInfo;
    }
}
