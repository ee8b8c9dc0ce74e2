/*
 * Keeps one shared tracker that turns passenger-app events into Google Analytics hits, Apsalar
 * events and, for a few events, Facebook app events. After init configures the Google Analytics
 * tracker, most public event methods go through createEvent. It builds a Google Analytics event
 * and a JSON payload from the same positional parameters, then hands both to dispatch. Timing
 * methods call start and end methods on a TimingTracker and pass the end result through dispatch.
 * State shared between calls includes the device unique ID used in every payload and a launch
 * query that appLaunchEvent saves and the next trackScreen call uses. When
 * PassengerApplication2.appEnabled is true, dispatch, logFacebookEvent, trackScreen,
 * appLaunchEvent and init all return early.
 */
package com.solrazo.passenger.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.apsalar.sdk.Apsalar;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solrazo.passenger.BuildConfigValues;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.DeviceInfo;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.rest.model.PassengerFeatureResponse;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To simplify logging, A ready-made tracker is supplied for common events.
 * <p/>
 * {@link #init(android.content.Context)} needs to be called to switch on this tracker.
 */
public class AnalyticsTracker {
  private static final String TAG = AnalyticsTracker.class.getSimpleName();

  /**
   * Positional keys for event parameters: the parameter at index i is sent under PARAM_KEYS[i], so
   * the first is "a" and the third is "c". This also caps every event at 26 parameters.
   */
  private static final String[] PARAM_KEYS = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
      "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", };

  /**
   * Created eagerly when the class loads, so getInstance never returns null and needs no locking.
   */
  private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

  /**
   * Stays null until init completes, and dispatch and trackScreen skip Google Analytics while it
   * is null.
   */
  private Tracker tracker;

  /**
   * Null until init reaches its last step, and logFacebookEvent does nothing while it is null.
   */
  private AppEventsLogger facebookLogger;

  /**
   * Device UUID as a string, or "" when the device has none. It is null before init, and
   * buildEventJson reads it for every payload.
   */
  private String uniqueId;

  /**
   * Launch query saved by appLaunchEvent and used as campaign parameters by the next trackScreen
   * that has a tracker, which then clears it.
   */
  private String pendingQuery;

  /**
   * Holds timing state between the paired start and end calls made by the timing methods below.
   */
  private TimingTracker eventRecorder = new TimingTracker();

  private AnalyticsTracker() {
  }

  public static AnalyticsTracker getInstance() {
    return INSTANCE;
  }

  /**
   * Synchronized so that concurrent first calls cannot create two trackers. It throws
   * IllegalArgumentException on a null context, because the application context is needed for
   * every library set up here.
   */
  public synchronized void init(Context context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }

    // Repeat calls return here once a tracker exists, so the libraries are set up at most once.
    if (tracker != null) {
      return;
    }

    // This returns before tracker is assigned, so a later init call will try the setup again.
    if (PassengerApplication2.appEnabled) {
      return;
    }

    Context appContext = context.getApplicationContext();

    DeviceInfo deviceInfo = DeviceInfo.create(context);
    // The UUID is stored as "" rather than null, so that the "&UniqueID" tracker field below gets
    // a string.
    uniqueId = deviceInfo.getUuid() == null ? "" : deviceInfo.getUuid().toString();

    String gaKey = "UA-00000000-3";
    if (PassengerApplication2.appEnabled == true) {
      gaKey = "UA-00000000-4";
    }

    final int versionCode = BuildConfigValues.versionCode;
    GoogleAnalytics analytics = GoogleAnalytics.getInstance(appContext);
    tracker = analytics.newTracker(gaKey);
    tracker.enableAdvertisingIdCollection(true);
    tracker.enableAutoActivityTracking(false);
    tracker.enableExceptionReporting(false);
    // The session timeout is given in seconds, so a hit more than 300 seconds after the last one
    // starts a new Google Analytics session.
    tracker.setSessionTimeout(300L);
    // Fields set on the tracker itself are added to every later hit it sends, so each screen view
    // and event carries the app version and the device ID.
    tracker.set("&av", String.valueOf(versionCode));
    tracker.set("&UniqueID", uniqueId);

    Apsalar.setFBAppId(BuildConfigValues.facebookApiKey);
    // The Facebook app ID is set on Apsalar before its session is started.
    Apsalar.startSession(appContext, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");

    facebookLogger = AppEventsLogger.newLogger(appContext);
  }

  /**
   * Sends one built event to each backend that can take it and ignores a null argument. Timing
   * methods rely on this, because their end calls may yield null.
   */
  private void dispatch(AnalyticsData data) {
    if (data == null) {
      return;
    }

    if (PassengerApplication2.appEnabled == true) {
      return;
    }

    // Google Analytics hits are sent only after a successful init has set tracker.
    if (tracker != null && data.getGaData() != null) {
      tracker.send(data.getGaData());
    }
    // Apsalar is called regardless of init. It is skipped only when there is no name or the JSON
    // is null, which buildEventJson returns after a JSONException.
    if (!TextUtils.isEmpty(data.getEventName()) && data.getApsalarData() != null) {
      Apsalar.eventJSON(data.getEventName(), data.getApsalarData());
    }
  }

  /**
   * Only some callers use this, in addition to dispatch: appLaunchEvent, allocationSuccess and the
   * profile registration and activation events.
   */
  private void logFacebookEvent(AnalyticsData data) {
    if (PassengerApplication2.appEnabled == true) {
      return;
    }

    if (facebookLogger == null || data == null || TextUtils.isEmpty(data.getEventName())) {
      return;
    }
    // The name is rewritten for Facebook, for example "PROFILE:REGISTRATION" becomes
    // "PROFILE-REGISTRATION".
    String eventName = data.getEventName().replace(":", "-");
    facebookLogger.logEvent(eventName);
  }

  /**
   * Sends a Google Analytics screen view named after screen and ignores empty names.
   */
  public void trackScreen(String screen) {
    if (TextUtils.isEmpty(screen)) {
      return;
    }

    if (PassengerApplication2.appEnabled == true) {
      return;
    }

    // The saved query is read once here, so the screen view and the parsing below use the same
    // value.
    String query = pendingQuery;

    if (tracker != null) {
      tracker.setScreenName(screen);
      Map<String, String> data;
      if (TextUtils.isEmpty(query)) {
        data = new HitBuilders.ScreenViewBuilder().build();
      } else {
        // The launch query is parsed for campaign parameters such as utm_source and attached to
        // this one screen view.
        data = new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(query).build();
        // Cleared only after it has been used. If tracker is null, the query stays pending for a
        // later call.
        pendingQuery = null;
      }
      tracker.send(data);
    }

    JSONObject apsalarData = new JSONObject();
    try {
      apsalarData.put("av", BuildConfigValues.versionCode);

      apsalarData.put("UniqueID", uniqueId);
    } catch (JSONException ignored) {
    }

    if (!TextUtils.isEmpty(query)) {
      Scanner scanner = null;
      try {
        List<NameValuePair> pairs = new ArrayList<>();
        scanner = new Scanner(query);
        URLEncodedUtils.parse(pairs, scanner, "UTF-8");

        for (NameValuePair pair : pairs) {
          apsalarData.put(pair.getName(), pair.getValue());
        }
      } catch (JSONException ignored) {
      } finally {
        if (scanner != null) {
          scanner.close();
        }
      }
    }
  }

  /**
   * Encodes parameters as a form query with the positional keys. For example, ("x y", "5") gives
   * "a=x+y&b=5". It returns "" for no parameters.
   */
  public static String buildQuery(String... params) {
    if (params == null || params.length < 1) {
      return "";
    }

    // More than 26 parameters would run past PARAM_KEYS, so such calls are rejected.
    if (params.length > PARAM_KEYS.length) {
      throw new IllegalArgumentException();
    }

    List<NameValuePair> pairs = new ArrayList<>();
    for (int i = 0; i < params.length; i++) {
      String key = PARAM_KEYS[i];
      String value = params[i];
      pairs.add(new BasicNameValuePair(key, value));
    }

    return URLEncodedUtils.format(pairs, "UTF-8");
  }

  /**
   * Builds the Apsalar payload: one entry per positional parameter, an optional "ev", the app
   * version and the unique ID. It throws IllegalArgumentException for more than 26 parameters.
   */
  public static JSONObject buildEventJson(Long eventValue, String... params) {
    if (params != null && params.length > PARAM_KEYS.length) {
      throw new IllegalArgumentException();
    }

    JSONObject json = new JSONObject();
    try {
      if (params != null && params.length > 0) {
        for (int i = 0; i < params.length; i++) {
          String key = PARAM_KEYS[i];
          String value = params[i];
          json.put(key, value);
        }
      }

      if (eventValue != null) {
        // The event value is stored as text. For example, 42 becomes "ev":"42", whereas Google
        // Analytics gets it as a number in createEvent.
        json.putOpt("ev", String.valueOf(eventValue));
      }

      json.put("av", BuildConfigValues.versionCode);

      // The ID is read from the singleton, so payloads built before init do not carry the device
      // UUID.
      json.put("UniqueID", getInstance().uniqueId);
    } catch (JSONException e) {
      // A null payload makes dispatch skip Apsalar for this event, while Google Analytics still
      // receives it.
      json = null;
    }

    return json;
  }

  /**
   * Returns the lowercase hex MD5 of the UTF-8 bytes of text, always 32 characters. It returns ""
   * for null input or when MD5 is unavailable.
   */
  public static String md5Hex(String text) {
    if (text == null) {
      return "";
    }

    String digestHex = "";
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.reset();
      byte[] md5 = digest.digest(text.getBytes(Charset.forName("UTF8")));
      StringBuilder digestWrapper = new StringBuilder();
      for (byte b : md5) {
        // OR-ing with 0x100 forces three hex digits and the substring keeps the last two, so each
        // byte is zero-padded. For example, 0x0a becomes "10a", then "0a". A byte of -1 masks to
        // 0xff, becomes "1ff", then "ff".
        digestWrapper.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
      }
      digestHex = digestWrapper.toString();
    } catch (NoSuchAlgorithmException e) {
      Logger.logException(e);
    }

    return digestHex;
  }

  /**
   * Builds a Google Analytics event and an Apsalar payload from the same parameters, sends both
   * through dispatch and returns them. The data is returned even when dispatch sent nothing.
   */
  private AnalyticsData createEvent(String category, String action, Long eventValue,
      String... params) {
    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(category);
    event.setAction(action);
    // The label is the positional query. For example, category "BOOKING" with params ("abc") gets
    // label "a=abc".
    event.setLabel(buildQuery(params));
    if (eventValue != null) {
      event.setValue(eventValue);
    }

    JSONObject json = buildEventJson(eventValue, params);

    // The combined name keys the Apsalar event, and logFacebookEvent reuses it after swapping the
    // colon.
    String eventName = category + ":" + action;
    AnalyticsData data = new AnalyticsData(eventName, event.build(), json);
    dispatch(data);
    return data;
  }

  /**
   * Records the app launch under "SPLASH:APP_LAUNCH", with the hashed user ID, the launch time in
   * seconds and the source as parameters a to c. The raw launch query is appended to the label. It
   * returns null when appEnabled is true.
   */
  public AnalyticsData appLaunchEvent(String userId, long time, String query, String source) {
    if (PassengerApplication2.appEnabled == true) {
      return null;
    }

    String screen = "SPLASH";
    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(screen);

    String action = "APP_LAUNCH";
    event.setAction(action);

    // The user ID is sent only as an MD5 hash, or as "" when missing.
    String hashedUserId = TextUtils.isEmpty(userId) ? "" : md5Hex(userId);
    String params =
        buildQuery(hashedUserId, String.valueOf(time / 1000), source);
    if (!TextUtils.isEmpty(query)) {
      params += "&" + query;
      // The query goes into the label unencoded, and is also kept for the next trackScreen call to
      // use as campaign parameters.
      pendingQuery = query;
    }
    event.setLabel(params);

    JSONObject json = buildEventJson(null, hashedUserId, String.valueOf(time / 1000), source);

    String eventName = screen + ":" + action;

    Scanner scanner = null;
    try {
      if (!TextUtils.isEmpty(query)) {
        List<NameValuePair> pairs = new ArrayList<>();
        scanner = new Scanner(query);
        // Every pair from the launch query is copied into the payload. A query key named "a", "b"
        // or "c" replaces the positional value with the same key.
        URLEncodedUtils.parse(pairs, scanner, "UTF-8");

        for (NameValuePair pair : pairs) {
          json.put(pair.getName(), pair.getValue());
        }
      }
    } catch (JSONException ignored) {
    } finally {
      if (scanner != null) {
        scanner.close();
      }
    }

    AnalyticsData data = new AnalyticsData(eventName, event.build(), json);
    dispatch(data);
    // The launch is also logged to Facebook, as "SPLASH-APP_LAUNCH".
    logFacebookEvent(data);
    return data;
  }

  /**
   * Records which taxi type was chosen from the list offered, with a different action for
   * automatic and manual choice. It returns null without sending when the list or the choice is
   * null.
   */
  public AnalyticsData bookingTaxiTypeEvent(List<TaxiType> taxiTypes, TaxiType selectedTaxiType,
      boolean isAutoSelect) {
    if (taxiTypes == null || selectedTaxiType == null) {
      return null;
    }

    String action = isAutoSelect ? "AUTO_SELECT_TAXI_TYPE" : "SELECT_TAXI_TYPE";
    new HitBuilders.EventBuilder().setCategory("BOOKING").setAction(action);

    JSONArray taxiTypeJsonArray = new JSONArray();
    for (TaxiType type : taxiTypes) {
      // Null entries or null IDs become "", so the array keeps one slot per offered type in list
      // order.
      String id = type != null ? type.getId() : null;
      if (id == null) {
        id = "";
      }
      taxiTypeJsonArray.put(id);
    }

    Long selectedTaxiTypeId = null;
    try {
      // A non-numeric or null ID makes Long.valueOf throw NumberFormatException. It is caught
      // here, and the event is then sent with no value.
      selectedTaxiTypeId = Long.valueOf(selectedTaxiType.getId());
    } catch (NumberFormatException ignored) {
    }
    return createEvent("BOOKING", action, selectedTaxiTypeId,
        JSONArrayInstrumentation.toString(taxiTypeJsonArray));
  }

  /**
   * Maps a place-selection action (1 pickup, 2 dropoff) and the tab it came from to a POI event,
   * with selectedIndex as the event value. Any other action returns null without sending.
   */
  public AnalyticsData poiEvent(int action, int tab, int resultType, String gsId, long selectedIndex) {
    String selection;
    switch (action) {
      case 1:
        selection = "SELECT_PICKUP";
        break;
      case 2:
        selection = "SELECT_DROPOFF";
        break;
      default:
        return null;
    }

    switch (tab) {
      case 1:
        return createEvent("POI", "MSG_TAB", selectedIndex, selection, gsId, "RECENT_CLICK");
      case 2:
        return createEvent("POI", "FAV_TAB", selectedIndex, selection, gsId);
      case 4:
        return createEvent("POI", "4SQUARE_TAB", selectedIndex, selection, gsId);
      case 5:
        return createEvent("POI", "GOOGLE_TAB", selectedIndex, selection, gsId);
      case 6:
        // Tab 6 sends only the selection, with no value and no gsId.
        return createEvent("POI", "MAP_TAB", null, selection);
      default:
        // A tab outside 1, 2, 4, 5 and 6 falls back to resultType: 1 is a search result and 2 is a
        // nearby result, and anything else returns null without sending.
        switch (resultType) {
          case 1:
            return createEvent("POI", "MSG_TAB", selectedIndex, selection, gsId, "SEARCH_RESULT_CLICK");
          case 2:
            return createEvent("POI", "MSG_TAB", selectedIndex, selection, gsId, "NEARBY_CLICK");
          default:
            return null;
        }
    }
  }

  /**
   * Sends the confirmation details as parameters a to e, with processingTime converted from
   * milliseconds to seconds. An empty method skips the event and returns null.
   */
  public AnalyticsData bookingConfirmationEvent(String method, String receipt, String email,
      long processingTime, int daysDelta) {
    if (!TextUtils.isEmpty(method)) {
      return createEvent("BOOKING_DETAILS", "CONFIRMATION", null, method, receipt, email,
          String.valueOf(processingTime / 1000), String.valueOf(daysDelta));
    }
    return null;
  }

  public AnalyticsData poiPickupSelect(boolean confirm) {
    // The confirm flag only switches the category, between "BOOKING_DETAILS" and "BOOKING".
    return createEvent(confirm ? "BOOKING_DETAILS" : "BOOKING", "POI_PICKUP_SELECT", null);
  }

  public AnalyticsData poiDropoffSelect(boolean confirm) {
    return createEvent(confirm ? "BOOKING_DETAILS" : "BOOKING", "POI_DROPOFF_SELECT", null);
  }

  public AnalyticsData taxiInfoSelect(String name) {
    return createEvent("BOOKING", "TAXI_INFO_SELECT", null, name);
  }

  public AnalyticsData bookingNext() {
    return createEvent("BOOKING", "NEXT", null);
  }

  public AnalyticsData menuSelect() {
    return createEvent("BOOKING", "MENU_SELECT", null);
  }

  public AnalyticsData retryWithSp() {
    return createEvent("ALLOCATION_FAIL_BOOKING_RETRY", "RETRY_WITH_SP", null);
  }

  public AnalyticsData retryWithoutSp() {
    return createEvent("ALLOCATION_FAIL_BOOKING_RETRY", "RETRY_WITHOUT_SP", null);
  }

  public AnalyticsData allocationSuccess() {
    // This event is also logged to Facebook, as "ALLOCATION_SUCCESS-ALLOCATION_SUCCESS".
    AnalyticsData data = createEvent("ALLOCATION_SUCCESS", "ALLOCATION_SUCCESS", null);
    logFacebookEvent(data);
    return data;
  }

  public AnalyticsData promoCode(String promoCode) {
    return createEvent("BOOKING_DETAILS", "PROMO_CODE", null, promoCode);
  }

  public AnalyticsData pickupNowSelect() {
    return createEvent("BOOKING_DETAILS", "PICKUP_NOW_SELECT", null);
  }

  public AnalyticsData pickupLaterSelect() {
    return createEvent("BOOKING_DETAILS", "PICKUP_LATER_SELECT", null);
  }

  public AnalyticsData notesToDrivers(String text) {
    return createEvent("BOOKING_DETAILS", "NOTES_TO_DRIVERS", null, text);
  }

  public AnalyticsData grabPaySelect() {
    return createEvent("SIDE_MENU", "SELECT_GRABPAY", null);
  }

  public AnalyticsData historySelect() {
    return createEvent("SIDE_MENU", "SELECT_HISTORY", null);
  }

  public AnalyticsData supportSelect() {
    return createEvent("SIDE_MENU", "SELECT_SUPPORT", null);
  }

  public AnalyticsData hScroll(String gestureType) {
    return createEvent("CHOOSE_SERVICE_TYPES", "H_SCROLL", null, gestureType);
  }

  public AnalyticsData serviceTypesSelect(String name) {
    return createEvent("CHOOSE_SERVICE_TYPES", "SERVICE_TYPES_SELECT", null, name);
  }

  public AnalyticsData etaUpdate(long processingTime, int eta) {
    // The processing time is the numeric event value, and the ETA goes in as parameter a.
    return createEvent("TRACKING_DRIVER", "ETA_UPDATE", processingTime, String.valueOf(eta));
  }

  public AnalyticsData preBookingCancel(String reason) {
    // An empty reason sends nothing and returns null. The same guard appears in the share and
    // cancel events below.
    if (!TextUtils.isEmpty(reason)) {
      return createEvent("BOOKING", "PRE_BOOKING_CANCEL", null, reason);
    }

    return null;
  }

  public AnalyticsData shareRide(String placeName) {
    if (!TextUtils.isEmpty(placeName)) {
      return createEvent("TRACKING_DRIVER", "SHARE_RIDE", null, placeName);
    }

    return null;
  }

  public AnalyticsData openDriverDetail() {
    return createEvent("TRACKING_DRIVER", "OPEN_DRIVER_DETAIL", null);
  }

  public AnalyticsData cancelBooking(String reason) {
    if (!TextUtils.isEmpty(reason)) {
      return createEvent("CANCEL_BOOKING", "CANCEL", null, reason);
    }

    return null;
  }

  public AnalyticsData dontCancelBooking(String eventValue) {
    if (!TextUtils.isEmpty(eventValue)) {
      return createEvent("CANCEL_BOOKING", "DONT_CANCEL", null, eventValue);
    }

    return null;
  }

  public AnalyticsData registrationNext() {
    return createEvent("REGISTRATION", "NEXT", null);
  }

  public AnalyticsData facebookLogin() {
    return createEvent("REGISTRATION", "FACEBOOK_LOGIN", null);
  }

  public AnalyticsData validActivationCode() {
    return createEvent("ACTIVATION", "VALID_ACTIVATION_CODE", null);
  }

  /**
   * The email is hashed before sending, and an empty email sends nothing. The event is also logged
   * to Facebook.
   */
  public AnalyticsData profileRegistration(String email) {
    if (!TextUtils.isEmpty(email)) {
      AnalyticsData data = createEvent("PROFILE", "REGISTRATION", null, md5Hex(email));
      logFacebookEvent(data);
      return data;
    }

    return null;
  }

  public AnalyticsData profileActivation(String email) {
    if (!TextUtils.isEmpty(email)) {
      AnalyticsData data = createEvent("PROFILE", "ACTIVATION", null, md5Hex(email));
      logFacebookEvent(data);
      return data;
    }

    return null;
  }

  public void trackRegisteredUser(String email) {
    if (!TextUtils.isEmpty(email)) {
      // Calls Apsalar directly, with the hashed email as a single attribute, rather than through
      // createEvent and dispatch.
      Apsalar.event("registration", "registered_user_id", md5Hex(email));
    }
  }

  public AnalyticsData referralShare(String email, int sourceId) {
    if (!TextUtils.isEmpty(email)) {
      // The source ID is sent as text in parameter b, next to the hashed email in a.
      return createEvent("REFERRAL", "SELECT_SHARE", null, md5Hex(email), String.valueOf(sourceId));
    }

    return null;
  }

  public AnalyticsData referralCopyCode(String email) {
    if (!TextUtils.isEmpty(email)) {
      return createEvent("REFERRAL", "COPY_CODE", null, md5Hex(email));
    }

    return null;
  }

  /**
   * One event type covers every contact method, told apart by mediaId in parameter a: callDriver
   * passes 1 and messageDriver passes 2. The public wrappers discard the returned data.
   */
  private AnalyticsData contactDriver(int mediaId) {
    return createEvent("TRACKING_DRIVER", "CONTACT_DRIVER", null, String.valueOf(mediaId));
  }

  public void callDriver() {
    contactDriver(1);
  }

  public void messageDriver() {
    contactDriver(2);
  }

  /**
   * Shared body of the two ILIF events. It sends the hashed uuid, the current time in seconds, the
   * text, the city and the destination as parameters a to e.
   */
  private AnalyticsData ilifEvent(boolean sellingReason, String uuid, String text, String city,
      String destination, String eventName) {
    String hashedUserId = TextUtils.isEmpty(uuid) ? "" : md5Hex(uuid);
    String currentTimeSeconds = String.valueOf(System.currentTimeMillis() / 1000);
    // The click event has no value. The display event sends 1 when sellingReason is true and 0
    // otherwise.
    return createEvent("BOOKING", eventName, "CLICK_ILIF".equals(eventName) ? null
        : sellingReason ? 1l : 0l, hashedUserId, currentTimeSeconds, text, city, destination);
  }

  public AnalyticsData ilifDisplay(boolean sellingReason, String uuid, String text, String city,
      String destination) {
    return ilifEvent(sellingReason, uuid, text, city, destination, "DISPLAY_ILIF");
  }

  public AnalyticsData ilifClick(String uuid, String text, String city, String destination) {
    return ilifEvent(false, uuid, text, city, destination, "CLICK_ILIF");
  }

  /**
   * The error codes are joined into one JSON-array string, for example (3, 7) gives "[3,7]". No
   * codes gives "[]".
   */
  public AnalyticsData facebookLoginFailedInfo(int... errorCode) {
    JSONArray jsonArray = new JSONArray();
    for (int code : errorCode) {
      jsonArray.put(code);
    }
    return createEvent("SIMPLIFIED_REGISTRATION", "FACEBOOK_LOGIN_FAILED_INFO", null,
        JSONArrayInstrumentation.toString(jsonArray));
  }

  public AnalyticsData phoneNumberLogin() {
    return createEvent("SIMPLIFIED_REGISTRATION", "PHONE_NUMBER_LOGIN", null);
  }

  public AnalyticsData phoneNumberLoginFailedInfo(int... errorCode) {
    JSONArray jsonArray = new JSONArray();
    for (int code : errorCode) {
      jsonArray.put(code);
    }
    return createEvent("SIMPLIFIED_REGISTRATION", "PHONE_NUMBER_LOGIN_FAILED_INFO", null,
        JSONArrayInstrumentation.toString(jsonArray));
  }

  public AnalyticsData receiveSms() {
    return createEvent("SIMPLIFIED_REGISTRATION", "RECEIVE_SMS", null);
  }

  public AnalyticsData readSms() {
    return createEvent("SIMPLIFIED_REGISTRATION", "READ_SMS", null);
  }

  public AnalyticsData receiveSmsTimeout() {
    return createEvent("SIMPLIFIED_REGISTRATION", "RECEIVE_SMS_TIMEOUT", null);
  }

  public AnalyticsData readSmsFailed() {
    return createEvent("SIMPLIFIED_REGISTRATION", "READ_SMS_FAILED", null);
  }

  /**
   * Sends the three labels, reg, concur and a Concur status as parameters a to f. The status is
   * read from the cached feature response and the saved preference.
   */
  public AnalyticsData updateBookingTag(String firstLabel, String secondLabel,
      String thirdLabel, String reg, String concur, Context context) {
    PassengerFeatureResponse response =
        PassengerFeatureResponse.fromJsonString(PreferenceHelper.getFeatureApiResponse(context));
    // The status is "-1" when there is no cached feature response or Concur is off. Otherwise it
    // is "1" or "0", depending on the saved checkbox preference.
    String concurChecked = (response != null && response.isConcur()) ?
        (PreferenceHelper.isConcurChecked(context) ? "1" : "0") : "-1";
    String eventName = "UPDATE_BOOKING_TAG";
    return createEvent("BOOKING_TAG", eventName, null, firstLabel, secondLabel, thirdLabel, reg,
        concur, concurChecked);
  }

  /**
   * Ends the timing that stopDriverDetails started with startBookingDetailsConfirm. Like the other
   * end methods, it relies on dispatch ignoring a null result and returns that result unchanged.
   */
  public AnalyticsData tripStarted() {
    AnalyticsData data = eventRecorder.endBookingDetailsConfirm();
    dispatch(data);
    return data;
  }

  public AnalyticsData tripArrived() {
    // Ends the timing that stopWallet started with startBookingNext.
    AnalyticsData data = eventRecorder.endBookingNext();
    dispatch(data);
    return data;
  }

  public AnalyticsData tripPaused() {
    // Ends the timing that stopReview started with startAllocationSuccess.
    AnalyticsData data = eventRecorder.endAllocationSuccess();
    dispatch(data);
    return data;
  }

  public AnalyticsData tripResumed() {
    // Ends the recorder's registration timing. None of this class's start calls begins it.
    AnalyticsData data = eventRecorder.endRegistration();
    dispatch(data);
    return data;
  }

  public AnalyticsData tripEnded() {
    // Ends the recorder's activation timing. None of this class's start calls begins it.
    AnalyticsData data = eventRecorder.endActivation();
    dispatch(data);
    return data;
  }

  /**
   * Hands pending timing state to the recorder's flushAll. Nothing here passes the result through
   * dispatch.
   */
  public void clearSession() {
    eventRecorder.flushAll();
  }

  /**
   * Ends the recorder's splash announcement timing, with the message attached by the recorder.
   */
  public AnalyticsData stopTracking(String errorMessage) {
    AnalyticsData data = eventRecorder.endSplashAnnouncement(errorMessage);
    dispatch(data);
    return data;
  }

  public AnalyticsData stopTracking(int errorCode) {
    // Ends the recorder's splash error timing, for a numeric error code.
    AnalyticsData data = eventRecorder.endSplashError(errorCode);
    dispatch(data);
    return data;
  }

  /**
   * Only starts the recorder's taxi-type load timing. This overload sends nothing itself.
   */
  public void stopTracking() {
    eventRecorder.startLoadTaxiType();
  }

  public void pauseTracking() {
    // Starts the timing that resumeTracking ends.
    eventRecorder.startGrabPayWebpage();
  }

  public AnalyticsData resumeTracking() {
    AnalyticsData data = eventRecorder.endGrabPayWebpage();
    dispatch(data);
    return data;
  }

  /**
   * Starts the timing that openHitchHome ends.
   */
  public void closeSession() {
    eventRecorder.startRegistrationActivation();
  }

  public AnalyticsData openHitchHome() {
    AnalyticsData data = eventRecorder.endRegistrationActivation();
    dispatch(data);
    return data;
  }

  /**
   * Starts pickup or dropoff selection timing. The matching end call is chosen by the same flag in
   * hitchPoi.
   */
  public void setHitchMode(boolean pickup) {
    if (pickup) {
      eventRecorder.startPoiPickupSelection();
    } else {
      eventRecorder.startPoiDropoffSelection();
    }
  }

  /**
   * Picks the pickup or dropoff end call on the recorder and returns its data as is.
   */
  public AnalyticsData hitchPoi(boolean pickup, int action, int tab, String gsId, int index) {
    if (pickup) {
      return eventRecorder.endPoiPickupSelection(action, tab, gsId, index);
    }

    return eventRecorder.endPoiDropoffSelection(action, tab, gsId, index);
  }

  public AnalyticsData selectPax() {
    return createEvent("HITCH_HOME_SCREEN", "SELECT_PAX", null);
  }

  public AnalyticsData selectDriver() {
    return createEvent("HITCH_HOME_SCREEN", "SELECT_DRIVER", null);
  }

  /**
   * Starts passenger or driver route timing. hitchRoute ends it with the same flag.
   */
  public void setHitchRoute(boolean pax) {
    if (pax) {
      eventRecorder.startHitchSelectPax();
    } else {
      eventRecorder.startHitchSelectDriver();
    }
  }

  /**
   * Ends the timing chosen by pax, with the booking gsId passed to the recorder, and dispatches
   * the result.
   */
  public AnalyticsData hitchRoute(boolean pax, String gsId) {
    AnalyticsData data;
    if (pax) {
      data = eventRecorder.endHitchSelectPax(gsId);
    } else {
      data = eventRecorder.endHitchSelectDriver(gsId);
    }

    dispatch(data);
    return data;
  }

  /**
   * Starts the pickup-time timing that hitchEnd ends.
   */
  public void stopHitchRoute() {
    eventRecorder.startHitchPickupTime();
  }

  public AnalyticsData hitchEnd() {
    AnalyticsData data = eventRecorder.endHitchPickupTime();
    dispatch(data);
    return data;
  }

  public AnalyticsData selectHitchPickup() {
    return createEvent("HITCH_PAX_HOME_SCREEN", "SELECT_PICKUP", null);
  }

  public AnalyticsData selectHitchDropoff() {
    return createEvent("HITCH_PAX_HOME_SCREEN", "SELECT_DROPOFF", null);
  }

  public AnalyticsData noteToDriver() {
    return createEvent("HITCH_PAX_HOME_SCREEN", "NOTE_TO_DRIVER", null);
  }

  public AnalyticsData numberOfPax() {
    return createEvent("HITCH_PAX_HOME_SCREEN", "NUMBER_OF_PAX", null);
  }

  public AnalyticsData sameGenderDriver() {
    return createEvent("HITCH_PAX_HOME_SCREEN", "SAME_GENDER_DRIVER", null);
  }

  public AnalyticsData scheduleButton() {
    return createEvent("HITCH_PAX_HOME_SCREEN", "SCHEDULE_BUTTON", null);
  }

  /**
   * Starts the passenger home-screen timing that hitchScheduled ends, with "SCHEDULED" passed to
   * the recorder.
   */
  public void stopHitchTracking() {
    eventRecorder.startPaxHomeScreenAvg();
  }

  public AnalyticsData hitchScheduled() {
    AnalyticsData data = eventRecorder.endPaxHomeScreenAvg("SCHEDULED");
    dispatch(data);
    return data;
  }

  /**
   * Starts the booking timing that paxBookingEvent ends for a given gsId.
   */
  public void stopPaxBooking() {
    eventRecorder.startPaxBookingTiming();
  }

  public AnalyticsData paxBookingEvent(String gsId) {
    AnalyticsData data = eventRecorder.endPaxBookingTiming(gsId);
    dispatch(data);
    return data;
  }

  public AnalyticsData ridesTab() {
    return createEvent("HITCH_DRIVER_HOME_SCREEN", "RIDES_TAB", null);
  }

  public AnalyticsData balanceTab() {
    return createEvent("HITCH_DRIVER_HOME_SCREEN", "BALANCE_TAB", null);
  }

  public AnalyticsData createRouteButton() {
    return createEvent("HITCH_DRIVER_HOME_SCREEN", "CREATE_ROUTE_BUTTON", null);
  }

  /**
   * Starts the driver home-screen timing that hitchDriverEvent ends.
   */
  public void stopHitchDriver() {
    eventRecorder.startDriverHomeScreenAvg();
  }

  public AnalyticsData hitchDriverEvent() {
    AnalyticsData data = eventRecorder.endDriverHomeScreenAvg();
    dispatch(data);
    return data;
  }

  /**
   * Starts the press-create timing that hitchDriverEnd ends.
   */
  public void stopHitchDriverRoute() {
    eventRecorder.startHitchPressCreate();
  }

  public AnalyticsData hitchDriverEnd() {
    AnalyticsData data = eventRecorder.endHitchPressCreate();
    dispatch(data);
    return data;
  }

  /**
   * Starts the route-selection timing that hitchDriverCreate ends.
   */
  public void stopHitchDriverTrack() {
    eventRecorder.startCreateRouteSelectTime();
  }

  public AnalyticsData hitchDriverCreate() {
    AnalyticsData data = eventRecorder.endCreateRouteSelectTime();
    dispatch(data);
    return data;
  }

  public AnalyticsData routeSelectPickup() {
    return createEvent("HITCH_CREATE_ROUTE_SCREEN", "SELECT_PICKUP", null);
  }

  public AnalyticsData routeSelectDropoff() {
    return createEvent("HITCH_CREATE_ROUTE_SCREEN", "SELECT_DROPOFF", null);
  }

  public AnalyticsData selectSeats() {
    return createEvent("HITCH_CREATE_ROUTE_SCREEN", "SELECT_SEATS", null);
  }

  public AnalyticsData sameGenderPax() {
    return createEvent("HITCH_CREATE_ROUTE_SCREEN", "SAME_GENDER_PAX", null);
  }

  public AnalyticsData routeCreateButton() {
    return createEvent("HITCH_CREATE_ROUTE_SCREEN", "CREATE_ROUTE_BUTTON", null);
  }

  /**
   * Starts the timing that routeCreated ends.
   */
  public void stopRouteCreate() {
    eventRecorder.startCreateRouteAvg();
  }

  public AnalyticsData routeCreated() {
    AnalyticsData data = eventRecorder.endCreateRouteAvg();
    dispatch(data);
    return data;
  }

  /**
   * Starts the timing that endCreateRouteTiming ends, with the route distance passed to the
   * recorder.
   */
  public void stopRouteDetail() {
    eventRecorder.startCreateRouteTiming();
  }

  public AnalyticsData endCreateRouteTiming(int distance) {
    AnalyticsData data = eventRecorder.endCreateRouteTiming(distance);
    dispatch(data);
    return data;
  }

  /**
   * Tracking-screen buttons send the booking gsId as "a" and the endpoint as "b".
   */
  public AnalyticsData navigationButton(String gsId, String endpoint) {
    return createEvent("HITCH_PAX_DRIVER_TRACKING", "NAVIGATION_BUTTON", null, gsId, endpoint);
  }

  public AnalyticsData shareButton(String gsId, String endpoint) {
    return createEvent("HITCH_PAX_DRIVER_TRACKING", "SHARE_BUTTON", null, gsId, endpoint);
  }

  public AnalyticsData phoneButton(String gsId, String endpoint) {
    return createEvent("HITCH_PAX_DRIVER_TRACKING", "PHONE_BUTTON", null, gsId, endpoint);
  }

  public AnalyticsData smsButton(String gsId, String endpoint) {
    return createEvent("HITCH_PAX_DRIVER_TRACKING", "SMS_BUTTON", null, gsId, endpoint);
  }

  public AnalyticsData cancelBookingButton(String gsId, String endpoint) {
    return createEvent("HITCH_PAX_DRIVER_TRACKING", "CANCEL_BOOKING_BUTTON", null, gsId, endpoint);
  }

  public AnalyticsData imHereButton(String gsId, String endpoint) {
    return createEvent("HITCH_PAX_DRIVER_TRACKING", "IMHERE_BUTTON", null, gsId, endpoint);
  }

  public AnalyticsData pickupButton(String gsId, String endpoint) {
    return createEvent("HITCH_PAX_DRIVER_TRACKING", "PICKUP_BUTTON", null, gsId, endpoint);
  }

  public AnalyticsData dropoffButton(String gsId, String endpoint) {
    return createEvent("HITCH_PAX_DRIVER_TRACKING", "DROPOFF_BUTTON", null, gsId, endpoint);
  }

  /**
   * Starts driver-tracking timing for a booking. trackingEvent ends it with the same gsId and an
   * endpoint.
   */
  public void stopTrackingDriver(String gsId) {
    eventRecorder.startPaxDriverTrackingAvg(gsId);
  }

  public AnalyticsData trackingEvent(String gsId, String endpoint) {
    AnalyticsData data = eventRecorder.endPaxDriverTrackingAvg(gsId, endpoint);
    dispatch(data);
    return data;
  }

  public AnalyticsData swipeUps(String gsId, String endpoint) {
    return createEvent("HITCH_PAX_DRIVER_TRACKING", "SWIPE_UPS", null, gsId, endpoint);
  }

  public AnalyticsData cancelBookingConfirm(String gsId, String endpoint) {
    return createEvent("HITCH_PAX_DRIVER_TRACKING", "CANCEL_BOOKING_CONFIRM", null, gsId, endpoint);
  }

  public AnalyticsData cancelBookingCancel(String gsId, String endpoint) {
    return createEvent("HITCH_PAX_DRIVER_TRACKING", "CANCEL_BOOKING_CANCEL", null, gsId, endpoint);
  }

  /**
   * Starts the recorder's cancel-booking timing, which driverShareEvent ends.
   */
  public void stopDriverShare(String gsId) {
    eventRecorder.startCancelBooking(gsId);
  }

  public AnalyticsData driverShareEvent(String gsId, String endpoint) {
    AnalyticsData data = eventRecorder.endCancelBooking(gsId, endpoint);
    dispatch(data);
    return data;
  }

  public AnalyticsData cancelBookingWaiting() {
    return createEvent("HITCH_PAX_WAITING", "CANCEL_BOOKING_BUTTON", null);
  }

  public AnalyticsData minimiseButton() {
    return createEvent("HITCH_PAX_WAITING", "MINIMISE_BUTTON", null);
  }

  public AnalyticsData driverDetailsNext() {
    return createEvent("HITCH_PAX_DRIVER_DETAILS", "NEXT_BUTTON", null);
  }

  /**
   * Starts the booking-details timing that tripStarted ends.
   */
  public void stopDriverDetails() {
    eventRecorder.startBookingDetailsConfirm();
  }

  /**
   * Ends the recorder's passenger waiting timing for the given booking and dispatches it.
   */
  public AnalyticsData walletEvent(String gsId) {
    AnalyticsData data = eventRecorder.endPaxWaitingAvg(gsId);
    dispatch(data);
    return data;
  }

  /**
   * Starts the timing that tripArrived ends.
   */
  public void stopWallet() {
    eventRecorder.startBookingNext();
  }

  /**
   * Ends the recorder's driver-details timing for the given booking and dispatches it.
   */
  public AnalyticsData bankingEvent(String gsId) {
    AnalyticsData data = eventRecorder.endPaxDriverDetailsAvg(gsId);
    dispatch(data);
    return data;
  }

  public AnalyticsData cashoutButton() {
    return createEvent("HITCH_WALLET", "CASHOUT_BUTTON", null);
  }

  public AnalyticsData bankingOkButton() {
    return createEvent("HITCH_BANKING", "OK_BUTTON", null);
  }

  /**
   * Starts the timing that tripPaused ends.
   */
  public void stopReview() {
    eventRecorder.startAllocationSuccess();
  }

  /**
   * Ends the recorder's review timing and dispatches it.
   */
  public AnalyticsData reviewEvent() {
    AnalyticsData data = eventRecorder.endReviewAvg();
    dispatch(data);
    return data;
  }

  public AnalyticsData ratingButton() {
    return createEvent("HITCH_REVIEW", "RATING_BUTTON", null);
  }

  public AnalyticsData reviewSubmitButton() {
    return createEvent("HITCH_REVIEW", "SUBMIT_BUTTON", null);
  }

  /**
   * Only starts the recorder's allocation-fail timing.
   */
  public void stopSummary() {
    eventRecorder.startAllocationFail();
  }

  /**
   * Ends the recorder's summary timing and dispatches it.
   */
  public AnalyticsData summaryEvent() {
    AnalyticsData data = eventRecorder.endSummaryAvg();
    dispatch(data);
    return data;
  }

  /**
   * Starts the timing that finalEvent ends.
   */
  public void stopFinal() {
    eventRecorder.startSignupSuccess();
  }

  /**
   * Ends the signup-success timing begun by stopFinal and dispatches it.
   */
  public AnalyticsData finalEvent() {
    AnalyticsData data = eventRecorder.endSignupSuccess();
    dispatch(data);
    return data;
  }
}
