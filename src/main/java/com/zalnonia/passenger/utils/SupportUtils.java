/*
 * Groups outbound actions: opening the dialer, browser, store page and share sheet through
 * implicit intents, and checking whether a package is installed. It also files support tickets.
 * submitFeedback gathers the stored profile, a copy of the default tags plus the current city, and
 * a sectioned text body from buildFeedbackBody, which loads one booking via getLastBooking and
 * formats its fare with formatFare. The ticket goes to ZendeskAPI.INSTANCE.createTicket with the
 * caller's callback. dialPhone, openUrl and openMarketPage log and swallow
 * ActivityNotFoundException when no app handles the intent.
 */
package com.zalnonia.passenger.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.grabbike.passenger.R;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.preferences.FlavorLookup;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.zalnonia.passenger.services.zendesk.ZendeskAPI;
import com.zalnonia.passenger.services.zendesk.callback.IZendeskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SupportUtils {

    private static final String TAG = SupportUtils.class.getSimpleName();
    /**
     * Shared template list; submitFeedback copies it before adding a city, so adding a city to one
     * ticket does not change the defaults.
     */
    private static final List<String> SUPPORT_TAGS = new DefaultSupportTags();

    private SupportUtils() {
    }

    public static void dialPhone(Context context, String strPhone) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The number is appended to the tel: URI as given, and an empty or null string still
            // builds a URI, so dialPhoneIfNotEmpty is the guarded entry point.
            Uri data = Uri.parse("tel:" + strPhone);
            intent.setData(data);
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    public static void dialPhoneIfNotEmpty(Context context, String strPhone) {
        if (!TextUtils.isEmpty(strPhone)) {
            dialPhone(context, strPhone);
        }
    }

    public static void openUrl(Context context, String strUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The string should be a full URI with a scheme; Uri.parse does not validate it, so a
            // malformed value shows up only as a missing handler, which is logged.
            Uri data = Uri.parse(strUrl);
            intent.setData(data);
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    public  static void openTermsPage(Context context) {
        openUrl(context, "http://company.example/terms");
    }

    public  static void openPrivacyPage(Context context) {
        openUrl(context, "http://company.example/privacy");
    }

    public static void openMarketPage(Context context) {
        try {
            // The store URL is a formatted string resource filled with the current flavor's
            // package name, so each build flavor links to its own listing.
            String url = context.getString(R.string.market_url, FlavorLookup.getCurrentFlavor().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse(url);
            intent.setData(data);
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    public static void shareText(Context context, String dialogTitle, String body) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setType("text/plain");
        // The text is offered through a chooser titled dialogTitle rather than sent straight to a
        // default app.
        context.startActivity(Intent.createChooser(intent, dialogTitle));
    }

    public static boolean isPackageInstalled(final Context context, final String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            // Only the exception matters here: a successful lookup means the package is installed,
            // NameNotFoundException means it is not, and the returned info is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void submitFeedback(final String feedback, final IZendeskCallback callback,
            final String bookingId) {
        final PassengerApplication2 app = PassengerApplication2.getInstance();
        final String name = UserPrefs2.getInstance().getName();
        final String email = UserPrefs2.getInstance().getEmail();
        final String phone = UserPrefs2.getInstance().getFormattedPhone();
        final List<String> tags = new ArrayList<>(SUPPORT_TAGS);
        final String city = LocationProvider.getInstance().getCity();
        if (!TextUtils.isEmpty(city)) {
            // The city is lower-cased with Locale.US so the tag does not depend on the device
            // locale; for example, "Jakarta" becomes "jakarta". An empty city adds no tag.
            tags.add(city.toLowerCase(Locale.US));
        }
        final String body = buildFeedbackBody(app, feedback, name, email, phone, bookingId);
        // The phone number is added to the subject in parentheses only when one is stored.
        final String subject = TextUtils.isEmpty(phone) ? "App Support Ticket - Android"
                : "App Support Ticket - Android (" + phone + ")";

        ZendeskAPI.INSTANCE.createTicket(name, email, subject, body, tags, callback);
    }

    /**
     * With a booking ID, that exact booking is loaded; without one, the most recent stored booking
     * is used. Either lookup may return null, which buildFeedbackBody writes as blank fields.
     */
    private static Booking getLastBooking(final String bookingId) {
        Booking lastBooking = null;
        if (!TextUtils.isEmpty(bookingId)) {
            lastBooking = BookingDao.getInstance().findByBookingId(bookingId);
        } else {
            lastBooking = BookingDao.getInstance().getLatestBookingAny();
        }
        return lastBooking;
    }

    private static String buildFeedbackBody(final PassengerApplication2 app, final String feedback,
            final String name, final String email, final String phone, final String bookingId) {
        final Booking lastBooking = getLastBooking(bookingId);

        // @formatter:off
        final StringBuilder stringBuilder = new StringBuilder();
        // The sections are Feedback, Passenger Info, Driver Info, Booking Details and App Details,
        // in that order, each closed by a "---" line. Each field line is written even when its
        // value is blank.
        stringBuilder.append("Feedback").append('\n')
                     .append(feedback).append('\n')
                     .append("---");

        stringBuilder.append('\n')
                     .append("Passenger Info")
                     .append('\n').append("Name: ").append(TextUtils.isEmpty(name) ? "" : name)
                     .append('\n').append("Email: ").append(TextUtils.isEmpty(email) ? "" : email)
                     .append('\n').append("Phone: ").append(TextUtils.isEmpty(phone) ? "" : phone)
                     .append('\n').append("---");

        stringBuilder.append('\n')
                     .append("Driver Info")
                     .append('\n').append("Name: ").append(lastBooking != null ? lastBooking.getDriverName() : "")
                     .append('\n').append("Plate Number: ").append(lastBooking != null ? lastBooking.getDriverPlateNum() : "")
                     .append('\n').append("Mobile Number: ").append(lastBooking != null ? lastBooking.getDriverPhoneNum() : "")
                     .append('\n').append("Fleet Name: ").append(lastBooking != null ? lastBooking.getDriverFleetName() : "")
                     .append('\n').append("---");

        stringBuilder.append('\n')
                     .append("Booking Details")
                     .append('\n').append("Last Booking ID: ").append(lastBooking != null ? lastBooking.getBookingId() : "")
                     .append('\n').append("Vertical: ").append(lastBooking != null ? lastBooking.getDriverTaxiType() : "")
                     .append('\n').append("Time of Pick-up: ").append(lastBooking != null ? (Object) lastBooking.getPickUpTime() : "")
                     .append('\n').append("Pick-up Location: ").append(lastBooking != null && lastBooking.getPickUp() != null ? lastBooking.getPickUp().getFullAddress() : "")
                     .append('\n').append("Drop-off Location: ").append(lastBooking != null && lastBooking.getDropOff() != null ? lastBooking.getDropOff().getFullAddress() : "")
                     .append('\n').append("Estimated Fare: " + formatFare(lastBooking))
                     .append('\n').append("Payment Method: ").append(lastBooking != null && lastBooking.isCashless() ? "Card" : "Cash")
                     .append('\n').append("Distance: ").append(lastBooking != null ? (Object) lastBooking.getDistance() : "0").append("KM")
                     .append('\n').append("Booking State: ").append(lastBooking != null ? (Object) lastBooking.getState() : "")
                     .append('\n').append("---");

        stringBuilder.append('\n')
                     .append("App Details")
                     .append('\n').append("App Version : " + app.getVersionLabel())
                     .append('\n').append("OS Version : " + Build.VERSION.RELEASE)
                     .append('\n').append("BRAND : " + Build.BRAND)
                     .append('\n').append("CPU_ABI : " + Build.CPU_ABI)
                     .append('\n').append("CPU_ABI2 : " + Build.CPU_ABI2)
                     .append('\n').append("MANUFACTURER : " + Build.MANUFACTURER)
                     .append('\n').append("MODEL : " + Build.MODEL);
        // @formatter:on

        return stringBuilder.toString();
    }

    /**
     * If both bounds are non-zero, the fare is a range with the symbol only before the lower
     * bound, such as "$10 - 15". Otherwise one value is shown, the upper bound when positive, else
     * the lower one. So lower 0 and upper 12 give "$12", and both 0 give "$0".
     */
    private static String formatFare(final Booking lastBooking) {
        String fare = "";
        if (lastBooking == null) {
            return fare;
        }
        final int lowerFare = lastBooking.getFareLower();
        final int upperFare = lastBooking.getFareUpper();

        if (lowerFare != 0 && upperFare != 0) {
            fare = lastBooking.getCurrencySymbol() + lowerFare + " - " + upperFare;
        } else {
            fare = lastBooking.getCurrencySymbol() + "" + (upperFare > 0 ? upperFare : lowerFare);
        }
        return fare;
    }

    /**
     * Returns alternate when primary is null or empty, even if alternate is itself empty or null.
     */
    public static String firstNonEmpty(final String primary, final String alternate) {
        return TextUtils.isEmpty(primary) ? alternate : primary;
    }
}
