/*
 * Holds one ride booking on top of the pickup and drop-off data kept by BaseBooking, adding fare,
 * driver, rating, payment, expense and delivery details. Bookings travel between Android
 * components as a Parcelable: the Parcel constructor and writeToParcel must handle the same fields
 * in the same order, each after the base class's own part. They are also stored or exchanged as
 * JSON through the shared Gson instance from GsonHolder. A set of is... predicates sorts the
 * current BookingStateEnum value into lifecycle groups such as cancelled, current, completed and
 * in transit. getNewCopy, equals, hashCode and both parcel methods each list fields by hand, so a
 * new field has to be added to every one of them.
 */
package com.solrazo.passenger.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.preferences.GsonHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Besides its own fields, equals and hashCode read BaseBooking's pickup and drop-off fields
 * directly, while getNewCopy reaches them only through the base class's getPickUp/getDropOff and
 * setPickUp/setDropOff.
 */
public class Booking extends BaseBooking {

    public static final String TAG = Booking.class.getSimpleName();

    /**
     * Parcelable needs this creator. The framework calls createFromParcel to rebuild a Booking
     * from the bytes that writeToParcel produced. It calls newArray to size typed arrays when
     * bookings are unparceled as an array.
     */
    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel source) {
            return new Booking(source);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };
    /**
     * phoneNumber is what the public accessors call the customer id (getCustomerId/setCustomerId),
     * and code is what they call the booking id (getBookingId/setBookingId).
     */
    private String phoneNumber;
    private String code;
    /**
     * pickUpTime is boxed so it can be absent; getDateTime returns null in that case instead of
     * converting it.
     */
    private Long pickUpTime;
    /**
     * These initializers give the defaults: not advance, zero fare bounds, UNKNOWN state, a zero
     * tip, no promotion, not a favorite and the "PERSONAL" expense tag. Gson runs them too,
     * because Booking has a no-argument constructor that Gson uses when it builds instances. A
     * JSON document that leaves these keys out therefore keeps the defaults.
     */
    private Boolean advance = false;
    private String taxiTypeId;
    private String requestedTaxiTypeName;
    private Double distance;
    /**
     * The fare bounds are stored as Double but exposed as int by getFareLower/getFareUpper. A
     * stored 12.75 is read back as 12.
     */
    private Double fareLowerBound = 0D;
    private Double fareUpperBound = 0D;
    /**
     * surgeFactor and surcharges are primitives, so they are 0.0 until set, and the parcel carries
     * them as plain doubles.
     */
    private double surgeFactor;
    private double surcharges;
    private String fareSignature;
    private long fareEstimatedTime;
    private String currencySymbol;
    /**
     * state starts as UNKNOWN rather than null. The predicates still check for null because the
     * Parcel constructor and the state-taking constructor can store null.
     */
    private BookingStateEnum state = BookingStateEnum.UNKNOWN;
    private String remarks;
    /**
     * customerComplete has no getter or setter here. It is only parcelled, copied, compared and
     * hashed.
     */
    private Boolean customerComplete;
    private String driverId;
    private String driverName;
    private String driverTaxiType;
    private String driverVehiclePlateNumber;
    private String driverVehicleModel;
    private String driverPersonalPhoneNumber;
    private String driverFleetName;
    private String driverVirtualPhoneNumber;
    /**
     * The driver's cashless methods are compared and hashed by array content through Arrays.
     * getNewCopy and the getter hand out this same array instance rather than a new one.
     */
    private String[] driverCashlessPaymentMethod;
    /**
     * tip is a double, but getTipsValue, equals and hashCode all use it truncated to int.
     */
    private double tip = 0D;
    /**
     * passenger_review has no accessor. The passenger's review text set through
     * setComment/getComment is review_from_passenger.
     */
    private String passenger_review;
    /**
     * The rating stays null until setRating or incoming data sets it. It is boxed so that "no
     * rating" survives parcelling through writeValue/readValue.
     */
    private Float rating_from_passenger;
    private String review_from_passenger;
    private Boolean promotion = false;
    private Boolean favorite = false;
    /**
     * These two primitive flags are parcelled as single bytes, 1 for true and 0 for false.
     */
    private boolean showReverse = false;
    private boolean cashless = false;
    private String promoCode;
    /**
     * The expense tag doubles as the display name of the TagType that getTag builds.
     */
    private String expenseTag = "PERSONAL";
    private String expenseCode;

    /**
     * The JSON key is "expenseMemo" while the Java name is expenseDescription. Renaming the field
     * leaves the JSON unchanged; changing the annotation does not.
     */
    @SerializedName(value = "expenseMemo")
    private String expenseDescription;
    /**
     * userGroupId becomes the id of the TagType from getTag. It is 0 when never set.
     */
    private int userGroupId;
    private boolean sendReceiptToConcur;
    private boolean paidByGroup;

    /**
     * durationInSec is boxed, so it can be null. distanceProvider and distanceSignature travel
     * with the distance and are only stored, copied, compared and parcelled here.
     */
    private Long durationInSec;
    private String distanceProvider;
    private String distanceSignature;

    /**
     * Any non-empty paymentTypeID makes isCashlessSelected true, whatever the cashless flag says.
     */
    private String paymentTypeID;

    /**
     * isDelivery looks only at the name and phone number. clearDeliveryDetails nulls all four
     * delivery fields, and remarks as well.
     */
    private String deliveryName;
    private String deliveryPhoneNumCountryCode;
    private String deliveryPhoneNum;
    private String deliveryAddress;

    /**
     * getNewCopy uses this constructor, and so does Gson, so every field starts from its
     * initializer.
     */
    public Booking() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after super(in) has consumed
     * the base class's part. Any change in order or type on one side shifts every later read.
     * readValue restores boxed fields as null when null was written, and readString does the same
     * for strings.
     */
    protected Booking(Parcel in) {
        super(in);
        phoneNumber = in.readString();
        code = in.readString();
        pickUpTime = (Long) in.readValue(Long.class.getClassLoader());
        advance = (Boolean) in.readValue(Boolean.class.getClassLoader());
        taxiTypeId = in.readString();
        requestedTaxiTypeName = in.readString();
        distance = (Double) in.readValue(Double.class.getClassLoader());
        fareLowerBound = (Double) in.readValue(Double.class.getClassLoader());
        fareUpperBound = (Double) in.readValue(Double.class.getClassLoader());
        surgeFactor = in.readDouble();
        surcharges = in.readDouble();
        fareSignature = in.readString();
        fareEstimatedTime = in.readLong();
        currencySymbol = in.readString();
        // The state is stored as its ordinal, so the value depends on the declaration order of
        // BookingStateEnum. A stored -1 yields a null state, bypassing setState, which would have
        // turned null into UNKNOWN.
        int tmpState = in.readInt();
        state = tmpState == -1 ? null : BookingStateEnum.values()[tmpState];
        remarks = in.readString();
        customerComplete = (Boolean) in.readValue(Boolean.class.getClassLoader());
        driverId = in.readString();
        driverName = in.readString();
        driverTaxiType = in.readString();
        driverVehiclePlateNumber = in.readString();
        driverVehicleModel = in.readString();
        driverPersonalPhoneNumber = in.readString();
        driverFleetName = in.readString();
        driverVirtualPhoneNumber = in.readString();
        // createStringArray returns null when a null array was written, so a missing list of
        // cashless methods stays null.
        driverCashlessPaymentMethod = in.createStringArray();

        tip = in.readDouble();
        passenger_review = in.readString();
        rating_from_passenger = (Float) in.readValue(Float.class.getClassLoader());
        review_from_passenger = in.readString();

        promotion = (Boolean) in.readValue(Boolean.class.getClassLoader());
        favorite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Any non-zero byte reads as true, matching the 1/0 bytes that writeToParcel writes.
        showReverse = in.readByte() != 0;
        cashless = in.readByte() != 0;
        promoCode = in.readString();
        expenseTag = in.readString();
        expenseCode = in.readString();
        expenseDescription = in.readString();
        userGroupId = in.readInt();
        sendReceiptToConcur = in.readByte() != 0;
        paidByGroup = in.readByte() != 0;

        durationInSec = (Long) in.readValue(Long.class.getClassLoader());
        distanceProvider = in.readString();
        distanceSignature = in.readString();
        paymentTypeID = in.readString();

        deliveryName = in.readString();

        deliveryPhoneNumCountryCode = in.readString();
        deliveryPhoneNum = in.readString();
        deliveryAddress = in.readString();
    }


    /**
     * Assigns the state directly, so passing null leaves the state null instead of UNKNOWN as
     * setState would.
     */
    public Booking(BookingStateEnum state) {
        this.state = state;
    }

    /**
     * Returns true for six states: the underscored and joined spellings of cancellation by driver,
     * passenger or operator. Any other state, including a null one, gives false.
     */
    public boolean isCancelled() {
        boolean isCancelled = false;
        if (getState() != null) {
            switch (getState()) {
                case CANCELLED_DRIVER:
                case CANCELLEDDRIVER:
                case CANCELLED_PASSENGER:
                case CANCELLEDPASSENGER:
                case CANCELLED_OPERATOR:
                case CANCELLEDOPERATOR: {
                    isCancelled = true;
                    break;
                }

                default:
                    isCancelled = false;
            }
        }

        return isCancelled;
    }

    /**
     * Groups CONFIRMED, CONFIRMED_STUCK, AWARDED, PICKING_UP and DROPPING_OFF as current. The
     * advance-awarded states are not included here; isInAdvanceState covers them.
     */
    public boolean isCurrent() {
        boolean isCurrent = false;
        if (getState() != null) {
            switch (getState()) {
                case CONFIRMED:
                case CONFIRMED_STUCK:
                case AWARDED:
                case PICKING_UP:
                case DROPPING_OFF: {
                    isCurrent = true;
                    break;
                }
                default:
                    isCurrent = false;
            }
        }
        return isCurrent;
    }

    /**
     * True only for the two spellings of an awarded advance booking.
     */
    public boolean isInAdvanceState() {
        boolean isInAdvanceState = false;
        if (getState() != null) {
            switch (getState()) {
                case ADVANCE_AWARDED:
                case ADVANCEAWARDED:
                    isInAdvanceState = true;
                    break;
                default:
                    isInAdvanceState = false;
            }
        }
        return isInAdvanceState;
    }

    /**
     * COMPLETED and both spellings of COMPLETED_CUSTOMER count as completed, so a booking for
     * which isCompletedCustomer is true is also completed.
     */
    public boolean isCompleted() {
        boolean isCompleted = false;
        if (getState() != null) {
            switch (getState()) {
                case COMPLETED:
                case COMPLETED_CUSTOMER:
                case COMPLETEDCUSTOMER: {
                    isCompleted = true;
                    break;
                }
                default:
                    isCompleted = false;
            }
        }

        return isCompleted;
    }

    /**
     * Narrower than isCompleted: a plain COMPLETED state gives false here.
     */
    public boolean isCompletedCustomer() {
        boolean isCompleted = false;
        if (getState() != null) {
            switch (getState()) {
                case COMPLETED_CUSTOMER:
                case COMPLETEDCUSTOMER: {
                    isCompleted = true;
                    break;
                }
                default:
                    isCompleted = false;
            }
        }
        return isCompleted;
    }

    /**
     * Covers CONFIRMED, AWARDED, PICKING_UP and ADVANCE_AWARDED. Unlike isCurrent it leaves out
     * CONFIRMED_STUCK and DROPPING_OFF, and it matches only the underscored advance spelling, not
     * ADVANCEAWARDED.
     */
    public boolean isTracking() {
        boolean isTracking = false;
        if (getState() != null) {
            switch (getState()) {
                case CONFIRMED:
                case AWARDED:
                case PICKING_UP:
                case ADVANCE_AWARDED:
                    isTracking = true;
                    break;
                default:
                    isTracking = false;
            }
        }

        return isTracking;
    }

    /**
     * Covers DROPPING_OFF plus every completed state, so it overlaps isCompleted. A booking in
     * DROPPING_OFF is both current and in transit.
     */
    public boolean isTransit() {
        boolean isTransit = false;
        if (getState() != null) {
            switch (getState()) {
                case DROPPING_OFF:
                case COMPLETED:
                case COMPLETED_CUSTOMER:
                case COMPLETEDCUSTOMER: {
                    isTransit = true;
                    break;
                }
                default:
                    isTransit = false;
            }
        }
        return isTransit;
    }

    /**
     * Upper-cases the requested taxi type name with Locale.US, so letter case does not matter and
     * the device locale's casing rules do not change the result. Any name that starts with the
     * fixed prefix yields true, whatever follows it. A null or empty name yields false.
     */
    public boolean isGCTaxiType() {
        boolean isGCTaxiType = false;
        if (!TextUtils.isEmpty(requestedTaxiTypeName)) {
            String uRequestedTaxiTypeName = requestedTaxiTypeName.toUpperCase(Locale.US);
            if ("GRABCAR".equals(uRequestedTaxiTypeName) || uRequestedTaxiTypeName.startsWith("GRABCAR")) {
                isGCTaxiType = true;
            }
        }
        return isGCTaxiType;
    }

    /**
     * A booking counts as cashless either when a payment type id is present or when the cashless
     * flag is set. For example, cashless false with payment type id "7" gives true.
     */
    public boolean isCashlessSelected() {
        return !TextUtils.isEmpty(getPaymentTypeID()) || cashless;
    }

    public BookingStateEnum getState() {
        return state;
    }

    /**
     * Null is replaced by UNKNOWN, so a state set through here is never null.
     */
    public void setState(BookingStateEnum state) {
        if (state == null) {
            this.state = BookingStateEnum.UNKNOWN;
        } else {
            this.state = state;
        }
    }

    /**
     * The booking id is kept in the code field.
     */
    public String getBookingId() {
        return code;
    }

    public void setBookingId(String bookingId) {
        this.code = bookingId;
    }

    /**
     * The customer id is kept in the phoneNumber field.
     */
    public String getCustomerId() {
        return phoneNumber;
    }

    public void setCustomerId(String customerId) {
        this.phoneNumber = customerId;
    }

    public Long getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(Long pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    /**
     * Returns null when no pickup time is set. Otherwise it builds a new Calendar through
     * DateFormatter on each call.
     */
    public Calendar getDateTime() {
        return (pickUpTime == null ? null : DateFormatter.calendarFromLong(pickUpTime));
    }

    /**
     * True when BaseBooking holds no drop-off, that is, when getDropOff returns null.
     */
    public Boolean getNoDropOff() {
        return getDropOff() == null;
    }

    /**
     * Returns the stored Boolean as it is, which can be null after setAdvanceBooking(null) or
     * after unparcelling a null value.
     */
    public Boolean isAdvanceBooking() {
        return advance;
    }

    public void setAdvanceBooking(Boolean advanceBooking) {
        this.advance = advanceBooking;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getTaxiTypeId() {
        return taxiTypeId;
    }

    public void setTaxiTypeId(String taxiTypeId) {
        this.taxiTypeId = taxiTypeId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPlateNum() {
        return driverVehiclePlateNumber;
    }

    public void setDriverPlateNum(String driverPlateNum) {
        this.driverVehiclePlateNumber = driverPlateNum;
    }

    public String getDriverVehicleModel() {
        return driverVehicleModel;
    }

    public void setDriverVehicleModel(String driverVehicleModel) {
        this.driverVehicleModel = driverVehicleModel;
    }

    public String getDriverPhoneNum() {
        return driverPersonalPhoneNumber;
    }

    public void setDriverPhoneNum(String driverPhoneNum) {
        this.driverPersonalPhoneNumber = driverPhoneNum;
    }

    public String getDriverFleetName() {
        return driverFleetName;
    }

    public void setDriverFleetName(String driverFleetName) {
        this.driverFleetName = driverFleetName;
    }

    public String getDriverVirtualPhoneNumber() {
        return driverVirtualPhoneNumber;
    }

    public void setDriverVirtualPhoneNumber(String driverVirtualPhoneNumber) {
        this.driverVirtualPhoneNumber = driverVirtualPhoneNumber;
    }

    public Long getDurationInSec() {
        return durationInSec;
    }

    public void setDurationInSec(Long durationInSec) {
        this.durationInSec = durationInSec;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getDistanceProvider() {
        return distanceProvider;
    }

    public void setDistanceProvider(String distanceProvider) {
        this.distanceProvider = distanceProvider;
    }

    public String getDistanceSignature() {
        return distanceSignature;
    }

    public void setDistanceSignature(String distanceSignature) {
        this.distanceSignature = distanceSignature;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    /**
     * Truncates toward zero: 12.75 gives 12. A null bound, which only parcel or JSON data can
     * leave, gives 0.
     */
    public int getFareLower() {
        return null != fareLowerBound ? fareLowerBound.intValue() : 0;
    }

    /**
     * Widens the int, so 15 is stored as 15.0 and read back as 15. A fractional bound can only
     * arrive through JSON, a parcel or getNewCopy.
     */
    public void setFareLower(int fareLower) {
        this.fareLowerBound = (double) fareLower;
    }

    public int getFareUpper() {
        return null != fareUpperBound ? fareUpperBound.intValue() : 0;
    }

    public void setFareUpper(int fareUpper) {
        this.fareUpperBound = (double) fareUpper;
    }

    /**
     * Truncates the stored tip: 4.6 gives 4.
     */
    public int getTipsValue() {
        return (int) tip;
    }

    public void setTipsValue(int tipsValue) {
        this.tip = tipsValue;
    }

    /**
     * Boxed, so it returns null when there is no rating. setRating takes a primitive, so it can
     * never clear the value back to null.
     */
    public Float getRating() {
        return rating_from_passenger;
    }

    public void setRating(float rating) {
        rating_from_passenger = rating;
    }

    /**
     * Reads review_from_passenger, not passenger_review.
     */
    public String getComment() {
        return review_from_passenger;
    }

    public void setComment(String comment) {
        this.review_from_passenger = comment;
    }

    /**
     * True when the promotion flag is set or a non-empty promo code exists. setPromo changes only
     * the flag, so after setPromo(false) this still returns true while a code is present.
     */
    public Boolean isPromo() {
        return promotion || !TextUtils.isEmpty(promoCode);
    }

    public void setPromo(Boolean promo) {
        promotion = promo;
    }

    public Boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getExpenseTag() {
        return expenseTag;
    }

    public void setExpenseTag(String expenseTag) {
        this.expenseTag = expenseTag;
    }

    public String getExpenseCode() {
        return expenseCode;
    }

    public void setExpenseCode(String expenseCode) {
        this.expenseCode = expenseCode;
    }

    public String getExpenseDescription() {
        return expenseDescription;
    }

    public void setExpenseDescription(String expenseDescription) {
        this.expenseDescription = expenseDescription;
    }

    public String getRequestedTaxiTypeName() {
        return requestedTaxiTypeName;
    }

    public void setRequestedTaxiTypeName(String requestedTaxiTypeName) {
        this.requestedTaxiTypeName = requestedTaxiTypeName;
    }

    /**
     * Declared final, so subclasses cannot override the driver taxi type accessors.
     */
    public final String getDriverTaxiType() {
        return driverTaxiType;
    }

    public final void setDriverTaxiType(final String driverTaxiType) {
        this.driverTaxiType = driverTaxiType;
    }

    public String getPaymentTypeID() {
        return paymentTypeID;
    }

    public void setPaymentTypeID(String paymentTypeID) {
        this.paymentTypeID = paymentTypeID;
    }

    /**
     * Returns the stored array itself. Edits made by the caller change this booking and its equals
     * and hashCode results.
     */
    public String[] getDriverCashlessPaymentMethod() {
        return driverCashlessPaymentMethod;
    }

    public void setDriverCashlessPaymentMethod(String[] driverCashlessPaymentMethod) {
        this.driverCashlessPaymentMethod = driverCashlessPaymentMethod;
    }

    public boolean isShowReverse() {
        return showReverse;
    }

    public void setShowReverse(boolean showReverse) {
        this.showReverse = showReverse;
    }

    public boolean isCashless() {
        return cashless;
    }

    public void setCashless(boolean cashless) {
        this.cashless = cashless;
    }

    /**
     * Each delivery setter stores its value without checks. isDelivery then decides from the name
     * and phone number alone.
     */
    public void setDeliveryName(String name) {
        deliveryName = name;
    }

    public void setDeliveryPhoneNum(String number) {
        deliveryPhoneNum = number;
    }

    public void setDeliveryAddress(String address) {
        deliveryAddress = address;
    }

    public String getDeliveryName() {
        return deliveryName;
    }

    public String getDeliveryPhoneNum() {
        return deliveryPhoneNum;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryPhoneNumCountryCode(String deliveryPhoneNumCountryCode) {
        this.deliveryPhoneNumCountryCode = deliveryPhoneNumCountryCode;
    }

    public String getDeliveryPhoneNumCountryCode() {
        return deliveryPhoneNumCountryCode;
    }

    public void setSurcharges(double surcharges) {
        this.surcharges = surcharges;
    }

    public double getSurcharges() {
        return surcharges;
    }

    public void setSurgeFactor(double surgeFactor) {
        this.surgeFactor = surgeFactor;
    }

    public double getSurgeFactor() {
        return surgeFactor;
    }

    public String getFareSignature() {
        return fareSignature;
    }

    public void setFareSignature(String fareSignature) {
        this.fareSignature = fareSignature;
    }

    public long getFareEstimatedTime() {
        return fareEstimatedTime;
    }

    public void setFareEstimatedTime(long newFareEstimatedTime) {
        this.fareEstimatedTime = newFareEstimatedTime;
    }

    /**
     * Needs both a non-empty recipient name and a non-empty phone number. The address and the
     * country code are not required.
     */
    public boolean isDelivery() {
        return !TextUtils.isEmpty(deliveryName) && !TextUtils.isEmpty(deliveryPhoneNum);
    }

    /**
     * Clears remarks as well as the four delivery fields, so any plain remarks are lost too.
     */
    public void clearDeliveryDetails() {
        deliveryAddress = null;
        deliveryName = null;
        deliveryPhoneNumCountryCode = null;
        deliveryPhoneNum = null;
        remarks = null;
    }

    /**
     * Builds a new TagType on every call from userGroupId and expenseTag. Changes to the returned
     * object do not reach this booking.
     */
    public TagType getTag() {
        TagType tt = new TagType();
        tt.setId(userGroupId);
        tt.setDisplayName(expenseTag);
        return tt;
    }

    /**
     * Passing Booking.class makes Gson serialize using Booking's declared type, including the
     * fields it inherits from BaseBooking.
     */
    public String toJsonString() {
        return GsonHolder.getGson().toJson(this, Booking.class);
    }

    /**
     * Gson returns null for null or empty input, so callers should expect a null Booking.
     */
    public static Booking fromJsonString(String jsonString) {
        return GsonHolder.getGson().fromJson(jsonString, Booking.class);
    }

    /**
     * The anonymous TypeToken subclass keeps the ArrayList<Booking> element type that erasure
     * would otherwise lose, so each element is written as a Booking.
     */
    public static String toJsonArrayString(ArrayList<Booking> bookings) {
        return GsonHolder.getGson().toJson(bookings, new TypeToken<ArrayList<Booking>>() {
        }.getType());
    }

    /**
     * The Type-based fromJson cannot check generic types at compile time, which is why the cast is
     * unchecked. The TypeToken still makes Gson build each element as a Booking.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Booking> fromJsonArrayString(String jsonString) {
        return (ArrayList<Booking>) GsonHolder.getGson().fromJson(jsonString, new TypeToken<ArrayList<Booking>>() {
        }.getType());
    }

    /**
     * Builds a new Booking and copies fields one by one. Strings and boxed values are shared, the
     * cashless-method array is the same instance, and the pickup and drop-off objects are whatever
     * the base getters return. Three fields change on the way: the tip is cut to an int, a null
     * state becomes UNKNOWN through setState, and driverTaxiType and the other listed fields are
     * copied as they are.
     */
    public Booking getNewCopy() {
        Booking copy = new Booking();

        copy.setCustomerId(getCustomerId());
        copy.setBookingId(code);

        copy.setPickUpTime(getPickUpTime());
        copy.setPickUp(getPickUp());
        copy.setDropOff(getDropOff());

        copy.setAdvanceBooking(advance);
        copy.setTaxiTypeId(taxiTypeId);
        copy.setRequestedTaxiTypeName(requestedTaxiTypeName);
        copy.setDistance(distance);
        // The fare bounds are assigned directly rather than through the int setters. This keeps
        // fractions and nulls: 12.75 stays 12.75 instead of becoming 12.0.
        copy.fareLowerBound = fareLowerBound;
        copy.fareUpperBound = fareUpperBound;
        copy.setSurgeFactor(surgeFactor);
        copy.setSurcharges(surcharges);
        copy.setFareSignature(fareSignature);
        copy.setFareEstimatedTime(fareEstimatedTime);
        copy.setCurrencySymbol(currencySymbol);
        // setState turns a null state into UNKNOWN, so the copy of a booking whose state is null
        // is not equal to its source.
        copy.setState(state);
        copy.setRemarks(remarks);
        copy.customerComplete = customerComplete;


        copy.setDriverId(driverId);
        copy.setDriverName(driverName);
        copy.setDriverTaxiType(driverTaxiType);
        copy.setDriverPlateNum(driverVehiclePlateNumber);
        copy.setDriverVehicleModel(driverVehicleModel);
        copy.setDriverPhoneNum(driverPersonalPhoneNumber);
        copy.setDriverFleetName(driverFleetName);
        copy.setDriverVirtualPhoneNumber(driverVirtualPhoneNumber);
        copy.setDriverCashlessPaymentMethod(driverCashlessPaymentMethod);

        // Goes through the int accessors, so a tip of 4.6 becomes 4.0 in the copy. equals compares
        // tips as int, so source and copy still match on the tip.
        copy.setTipsValue(getTipsValue());
        copy.passenger_review = passenger_review;
        copy.rating_from_passenger = rating_from_passenger;
        copy.setComment(review_from_passenger);
        copy.setPromo(promotion);
        copy.setFavorite(favorite);
        copy.setShowReverse(showReverse);
        copy.setCashless(cashless);
        copy.setPromoCode(promoCode);
        copy.setExpenseTag(expenseTag);
        copy.setExpenseCode(expenseCode);
        copy.setExpenseDescription(expenseDescription);
        copy.setUserGroupId(userGroupId);
        copy.setSendReceiptToConcur(sendReceiptToConcur);
        copy.setPaidByGroup(paidByGroup);

        copy.setDeliveryName(deliveryName);
        copy.setDeliveryPhoneNumCountryCode(deliveryPhoneNumCountryCode);
        copy.setDeliveryPhoneNum(deliveryPhoneNum);
        copy.setDeliveryAddress(deliveryAddress);

        copy.setDurationInSec(durationInSec);
        copy.setDistanceProvider(distanceProvider);
        copy.setDistanceSignature(distanceSignature);

        copy.setPaymentTypeID(paymentTypeID);

        return copy;
    }

    /**
     * Compares field by field after an exact class check, so a subclass instance never equals a
     * plain Booking. driverTaxiType and driverVirtualPhoneNumber are not compared, so bookings
     * that differ only in those fields count as equal.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Booking booking = (Booking) o;

        // Tips are compared after truncation to int: 4.2 and 4.9 count as equal, while 4.9 and 5.0
        // do not.
        if ((int) tip != (int) booking.tip) return false;
        if (showReverse != booking.showReverse) return false;
        if (cashless != booking.cashless) return false;
        if (phoneNumber != null ? !phoneNumber.equals(booking.phoneNumber) : booking.phoneNumber != null)
            return false;
        if (code != null ? !code.equals(booking.code) : booking.code != null) return false;
        if (pickUpTime != null ? !pickUpTime.equals(booking.pickUpTime) : booking.pickUpTime != null)
            return false;
        // These pickup and drop-off fields belong to BaseBooking and are read directly.
        if (pickUpKeywords != null ? !pickUpKeywords.equals(booking.pickUpKeywords) : booking.pickUpKeywords != null)
            return false;
        if (pickUpAddress != null ? !pickUpAddress.equals(booking.pickUpAddress) : booking.pickUpAddress != null)
            return false;
        // Coordinates are compared exactly with !=, with no tolerance.
        if (pickUpLatitude != booking.pickUpLatitude) return false;
        if (pickUpLongitude != booking.pickUpLongitude) return false;
        if (dropOffKeywords != null ? !dropOffKeywords.equals(booking.dropOffKeywords) : booking.dropOffKeywords != null)
            return false;
        if (dropOffAddress != null ? !dropOffAddress.equals(booking.dropOffAddress) : booking.dropOffAddress != null)
            return false;
        if (dropOffLatitude != booking.dropOffLatitude) return false;
        if (dropOffLongitude != booking.dropOffLongitude) return false;
        if (advance != null ? !advance.equals(booking.advance) : booking.advance != null)
            return false;

        if (taxiTypeId != null ? !taxiTypeId.equals(booking.taxiTypeId) : booking.taxiTypeId != null)
            return false;
        if (requestedTaxiTypeName != null ? !requestedTaxiTypeName.equals(booking.requestedTaxiTypeName) : booking.requestedTaxiTypeName != null)
            return false;
        if (distance != null ? !distance.equals(booking.distance) : booking.distance != null)
            return false;
        if (fareLowerBound != null ? !fareLowerBound.equals(booking.fareLowerBound) : booking.fareLowerBound != null)
            return false;
        if (fareUpperBound != null ? !fareUpperBound.equals(booking.fareUpperBound) : booking.fareUpperBound != null)
            return false;
        if (surgeFactor != booking.surgeFactor) return false;
        if (surcharges != booking.surcharges) return false;
        if (fareSignature != null ? !fareSignature.equals(booking.getFareSignature()) : booking.fareSignature != null)
            return false;
        if (fareEstimatedTime != booking.fareEstimatedTime) return false;
        if (currencySymbol != null ? !currencySymbol.equals(booking.currencySymbol) : booking.currencySymbol != null)
            return false;
        // Enum constants are compared by identity. Two null states are equal, but null never
        // equals UNKNOWN.
        if (state != booking.state) return false;
        if (remarks != null ? !remarks.equals(booking.remarks) : booking.remarks != null)
            return false;
        if (customerComplete != null ? !customerComplete.equals(booking.customerComplete) : booking.customerComplete != null)
            return false;

        if (driverId != null ? !driverId.equals(booking.driverId) : booking.driverId != null)
            return false;
        if (driverName != null ? !driverName.equals(booking.driverName) : booking.driverName != null)
            return false;
        if (driverVehiclePlateNumber != null ? !driverVehiclePlateNumber.equals(booking.driverVehiclePlateNumber) : booking.driverVehiclePlateNumber != null)
            return false;
        if (driverVehicleModel != null ? !driverVehicleModel.equals(booking.driverVehicleModel) : booking.driverVehicleModel != null)
            return false;
        if (driverPersonalPhoneNumber != null ? !driverPersonalPhoneNumber.equals(booking.driverPersonalPhoneNumber) : booking.driverPersonalPhoneNumber != null)
            return false;
        if (driverFleetName != null ? !driverFleetName.equals(booking.driverFleetName) : booking.driverFleetName != null)
            return false;
        // Arrays.equals compares content, and two null arrays are equal.
        if (!Arrays.equals(driverCashlessPaymentMethod, booking.driverCashlessPaymentMethod))
            return false;
        if (passenger_review != null ? !passenger_review.equals(booking.passenger_review) : booking.passenger_review != null)
            return false;
        if (rating_from_passenger != null ? !rating_from_passenger.equals(booking.rating_from_passenger) : booking.rating_from_passenger != null)
            return false;
        if (review_from_passenger != null ? !review_from_passenger.equals(booking.review_from_passenger) : booking.review_from_passenger != null)
            return false;
        if (promotion != null ? !promotion.equals(booking.promotion) : booking.promotion != null)
            return false;
        if (favorite != null ? !favorite.equals(booking.favorite) : booking.favorite != null)
            return false;
        if (promoCode != null ? !promoCode.equals(booking.promoCode) : booking.promoCode != null)
            return false;
        if (expenseTag != null ? !expenseTag.equals(booking.expenseTag) : booking.expenseTag != null)
            return false;
        if (expenseCode != null ? !expenseCode.equals(booking.expenseCode) : booking.expenseCode != null)
            return false;
        if (expenseDescription != null ? !expenseDescription.equals(booking.expenseDescription) : booking.expenseDescription != null)
            return false;
        if (userGroupId != booking.userGroupId) return false;
        if (sendReceiptToConcur != booking.sendReceiptToConcur) return false;
        if (paidByGroup != booking.paidByGroup) return false;
        if (durationInSec != null ? !durationInSec.equals(booking.durationInSec) : booking.durationInSec != null)
            return false;
        if (distanceProvider != null ? !distanceProvider.equals(booking.distanceProvider) : booking.distanceProvider != null)
            return false;
        if (distanceSignature != null ? !distanceSignature.equals(booking.distanceSignature) : booking.distanceSignature != null)
            return false;

        if (deliveryName != null ? !deliveryName.equals(booking.deliveryName) : booking.deliveryName != null)
            return false;
        if (deliveryPhoneNumCountryCode != null ? !deliveryPhoneNumCountryCode.equals(booking.deliveryPhoneNumCountryCode) : booking.deliveryPhoneNumCountryCode != null)
            return false;
        if (deliveryPhoneNum != null ? !deliveryPhoneNum.equals(booking.deliveryPhoneNum) : booking.deliveryPhoneNum != null)
            return false;
        if (deliveryAddress != null ? !deliveryAddress.equals(booking.deliveryAddress) : booking.deliveryAddress != null)
            return false;
        if (paymentTypeID != null ? !paymentTypeID.equals(booking.paymentTypeID) : booking.paymentTypeID != null)
            return false;

        return true;
    }

    /**
     * Combines fields with the usual multiplier of 31. Numeric primitives are cast to int, so
     * latitudes 1.35 and 1.99 both contribute 1. Values that are equal still hash the same, which
     * keeps this consistent with equals, but nearby values collide more often. The same fields
     * that equals skips are also left out here.
     */
    @Override
    public int hashCode() {
        int result = phoneNumber != null ? phoneNumber.hashCode() : 0;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (pickUpTime != null ? pickUpTime.hashCode() : 0);
        result = 31 * result + (pickUpKeywords != null ? pickUpKeywords.hashCode() : 0);
        result = 31 * result + (pickUpAddress != null ? pickUpAddress.hashCode() : 0);
        result = 31 * result + (int) pickUpLatitude;
        result = 31 * result + (int) pickUpLongitude;
        result = 31 * result + (dropOffKeywords != null ? dropOffKeywords.hashCode() : 0);
        result = 31 * result + (dropOffAddress != null ? dropOffAddress.hashCode() : 0);
        result = 31 * result + (int) dropOffLatitude;
        result = 31 * result + (int) dropOffLongitude;
        result = 31 * result + (advance != null ? advance.hashCode() : 0);
        result = 31 * result + (taxiTypeId != null ? taxiTypeId.hashCode() : 0);
        result = 31 * result + (requestedTaxiTypeName != null ? requestedTaxiTypeName.hashCode() : 0);
        result = 31 * result + (distance != null ? distance.hashCode() : 0);
        result = 31 * result + (fareLowerBound != null ? fareLowerBound.hashCode() : 0);
        result = 31 * result + (fareUpperBound != null ? fareUpperBound.hashCode() : 0);
        result = 31 * result + (int) surgeFactor;
        result = 31 * result + (int) surcharges;
        result = 31 * result + (fareSignature != null ? fareSignature.hashCode() : 0);
        // The cast keeps only the low 32 bits of the long estimated time.
        result = 31 * result + (int) fareEstimatedTime;
        result = 31 * result + (currencySymbol != null ? currencySymbol.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (remarks != null ? remarks.hashCode() : 0);
        result = 31 * result + (customerComplete != null ? customerComplete.hashCode() : 0);
        result = 31 * result + (driverId != null ? driverId.hashCode() : 0);
        result = 31 * result + (driverName != null ? driverName.hashCode() : 0);
        result = 31 * result + (driverVehiclePlateNumber != null ? driverVehiclePlateNumber.hashCode() : 0);
        result = 31 * result + (driverVehicleModel != null ? driverVehicleModel.hashCode() : 0);
        result = 31 * result + (driverPersonalPhoneNumber != null ? driverPersonalPhoneNumber.hashCode() : 0);
        result = 31 * result + (driverFleetName != null ? driverFleetName.hashCode() : 0);
        // Arrays.hashCode is content-based, matching the Arrays.equals check in equals.
        result = 31 * result + (driverCashlessPaymentMethod != null ? Arrays.hashCode(driverCashlessPaymentMethod) : 0);
        // Hashed as int, matching the int comparison of tips in equals.
        result = 31 * result + (int) tip;
        result = 31 * result + (passenger_review != null ? passenger_review.hashCode() : 0);
        result = 31 * result + (rating_from_passenger != null ? rating_from_passenger.hashCode() : 0);
        result = 31 * result + (review_from_passenger != null ? review_from_passenger.hashCode() : 0);
        result = 31 * result + (promotion != null ? promotion.hashCode() : 0);
        result = 31 * result + (favorite != null ? favorite.hashCode() : 0);
        result = 31 * result + (showReverse ? 1 : 0);
        result = 31 * result + (cashless ? 1 : 0);
        result = 31 * result + (promoCode != null ? promoCode.hashCode() : 0);
        result = 31 * result + (expenseTag != null ? expenseTag.hashCode() : 0);
        result = 31 * result + (expenseCode != null ? expenseCode.hashCode() : 0);
        result = 31 * result + (expenseDescription != null ? expenseDescription.hashCode() : 0);
        result = 31 * result + userGroupId;
        result = 31 * result + (sendReceiptToConcur ? 1 : 0);
        result = 31 * result + (paidByGroup ? 1 : 0);
        result = 31 * result + (durationInSec != null ? durationInSec.hashCode() : 0);
        result = 31 * result + (distanceProvider != null ? distanceProvider.hashCode() : 0);
        result = 31 * result + (distanceSignature != null ? distanceSignature.hashCode() : 0);
        result = 31 * result + (paymentTypeID != null ? paymentTypeID.hashCode() : 0);
        result = 31 * result + (deliveryName != null ? deliveryName.hashCode() : 0);
        result = 31 * result + (deliveryPhoneNumCountryCode != null ? deliveryPhoneNumCountryCode.hashCode() : 0);
        result = 31 * result + (deliveryPhoneNum != null ? deliveryPhoneNum.hashCode() : 0);
        result = 31 * result + (deliveryAddress != null ? deliveryAddress.hashCode() : 0);
        return result;
    }

    /**
     * Writes the base class's part first and then every field in the order the Parcel constructor
     * reads them. Boxed fields use writeValue so that null survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(phoneNumber);
        dest.writeString(code);
        dest.writeValue(pickUpTime);
        dest.writeValue(advance);
        dest.writeString(taxiTypeId);
        dest.writeString(requestedTaxiTypeName);
        dest.writeValue(distance);
        dest.writeValue(fareLowerBound);
        dest.writeValue(fareUpperBound);
        dest.writeDouble(surgeFactor);
        dest.writeDouble(surcharges);
        dest.writeString(fareSignature);
        dest.writeLong(fareEstimatedTime);
        dest.writeString(currencySymbol);
        // Writes the state's ordinal, or -1 for a null state; the Parcel constructor reverses this
        // mapping.
        dest.writeInt(state == null ? -1 : state.ordinal());
        dest.writeString(remarks);
        dest.writeValue(customerComplete);
        dest.writeString(driverId);
        dest.writeString(driverName);
        dest.writeString(driverTaxiType);
        dest.writeString(driverVehiclePlateNumber);
        dest.writeString(driverVehicleModel);
        dest.writeString(driverPersonalPhoneNumber);
        dest.writeString(driverFleetName);
        dest.writeString(driverVirtualPhoneNumber);
        // writeStringArray accepts a null array and writes a marker that createStringArray reads
        // back as null.
        dest.writeStringArray(driverCashlessPaymentMethod);
        dest.writeDouble(tip);
        dest.writeString(passenger_review);
        dest.writeValue(rating_from_passenger);
        dest.writeString(review_from_passenger);
        dest.writeValue(promotion);
        dest.writeValue(favorite);
        // Primitive booleans are written as bytes, 1 for true and 0 for false.
        dest.writeByte(showReverse ? (byte) 1 : (byte) 0);
        dest.writeByte(cashless ? (byte) 1 : (byte) 0);
        dest.writeString(promoCode);
        dest.writeString(expenseTag);
        dest.writeString(expenseCode);
        dest.writeString(expenseDescription);
        dest.writeInt(userGroupId);
        dest.writeByte(sendReceiptToConcur ? (byte) 1 : (byte) 0);
        dest.writeByte(paidByGroup ? (byte) 1 : (byte) 0);
        dest.writeValue(durationInSec);
        dest.writeString(distanceProvider);
        dest.writeString(distanceSignature);
        dest.writeString(paymentTypeID);

        dest.writeString(deliveryName);
        dest.writeString(deliveryPhoneNumCountryCode);
        dest.writeString(deliveryPhoneNum);
        dest.writeString(deliveryAddress);
    }

    /**
     * Also used by getTag as the id of the TagType it builds.
     */
    public int getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(int userGroupId) {
        this.userGroupId = userGroupId;
    }

    public boolean isSendReceiptToConcur() {
        return sendReceiptToConcur;
    }

    /**
     * Stored as a primitive flag; it is parcelled as a byte and compared and hashed with the other
     * fields.
     */
    public void setSendReceiptToConcur(boolean sendReceiptToConcur) {
        this.sendReceiptToConcur = sendReceiptToConcur;
    }

    public boolean isPaidByGroup() {
        return paidByGroup;
    }

    public void setPaidByGroup(boolean paidByGroup) {
        this.paidByGroup = paidByGroup;
    }
}
