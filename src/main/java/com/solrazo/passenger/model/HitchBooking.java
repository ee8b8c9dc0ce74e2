/*
 * Booking record for a hitch ride that adds passenger, driver, vehicle, fare and status data to
 * the fields of BaseBooking. It moves between components as an Android Parcel, as Gson JSON, or
 * through plain setters. The Parcel constructor and writeToParcel must handle the fields in
 * exactly the same order, after the superclass's own fields. All status checks (isCancelled,
 * isCurrent, isCompleted and the two phase checks) read the single bookingStatus enum, which
 * defaults to UNKNOWN. equals and hashCode cover the declared fields plus the inherited pick-up
 * and drop-off fields.
 */
package com.solrazo.passenger.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.preferences.GsonHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HitchBooking extends BaseBooking {
  public static final String TAG = HitchBooking.class.getSimpleName();

  /* Passenger part */
  private String passengerId;
  private String passengerPhone;
  private int passengerCount;
  private String passengerGender;
  private String passengerAvatar;
  private String passengerName;
  private double passengerRating;
  private String passengerEmail;
  private String paymentTypeId;
  /**
   * Zero or below counts as unset when formatting; getFormattedPickUpTime multiplies the stored
   * value by 1000 before turning it into a calendar.
   */
  private long pickUpTime;
  private double pickUpDistance;
  private String bookingCode;
  private String bookingNotes;
  private double bookingDistance;
  private double bookingFare;
  private String bookingCurrencySymbol;
  private String bookingTaxiTypeId;
  private String bookingPaymentType;

  /* Driver part */
  private String driverId;
  private String driverName;
  private String driverPhone;
  private double driverRating;
  private String driverEmail;
  private String driverGender;
  private String driverAvatar;
  private String driverVehiclePlateNumber;
  private String driverVehicleAvatar;
  private String driverVehicleModel;

  /* State */
  private boolean sameGender;
  /**
   * Stored as a primitive int, although its accessors take and return Integer.
   */
  private int ratingState;
  /**
   * Defaults to UNKNOWN so status checks have a value before any setter runs; setBookingStatusEnum
   * can still store null, which every isX method treats as false.
   */
  private HitchBookingStateEnum bookingStatus = HitchBookingStateEnum.UNKNOWN;

  /* Misc */
  private double driverIncome;

  /**
   * Leaves every field at its default, so the status starts as UNKNOWN and numbers start at zero.
   */
  public HitchBooking() {
    super();
  }

  /**
   * Rebuilds an instance from a Parcel written by writeToParcel; super(in) runs first to consume
   * the base fields. Each read below must match the type and position of the matching write, or
   * every later field shifts and receives the wrong bytes.
   */
  public HitchBooking(Parcel in) {
    super(in);
    passengerId = in.readString();
    passengerPhone = in.readString();
    passengerCount = in.readInt();
    passengerGender = in.readString();
    passengerAvatar = in.readString();
    passengerName = in.readString();
    passengerRating = in.readDouble();
    passengerEmail = in.readString();
    paymentTypeId = in.readString();
    pickUpTime = in.readLong();
    pickUpDistance = in.readDouble();
    bookingCode = in.readString();
    bookingNotes = in.readString();
    bookingDistance = in.readDouble();
    bookingFare = in.readDouble();
    bookingCurrencySymbol = in.readString();
    bookingTaxiTypeId = in.readString();
    bookingPaymentType = in.readString();
    driverId = in.readString();
    driverName = in.readString();
    driverPhone = in.readString();
    driverRating = in.readDouble();
    driverEmail = in.readString();
    driverGender = in.readString();
    driverAvatar = in.readString();
    driverVehiclePlateNumber = in.readString();
    driverVehicleAvatar = in.readString();
    driverVehicleModel = in.readString();
    // The boolean travels as an int: 1 reads as true, and 0 or any other value reads as false.
    sameGender = in.readInt() == 1;
    ratingState = in.readInt();
    // Status travels as the enum name, so a null written for a null status comes back as UNKNOWN,
    // and a round trip of a null status is not exact. A name with no matching constant makes
    // valueOf throw IllegalArgumentException.
    String tempStatus = in.readString();
    bookingStatus = (tempStatus != null) ?
        HitchBookingStateEnum.valueOf(tempStatus) : HitchBookingStateEnum.UNKNOWN;
    // Read last, matching its last place in writeToParcel.
    driverIncome = in.readDouble();
  }

  /**
   * Writes the superclass fields first, then this class's fields in the same order the Parcel
   * constructor reads them; a new field must go in at the same position in both methods.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(passengerId);
    dest.writeString(passengerPhone);
    dest.writeInt(passengerCount);
    dest.writeString(passengerGender);
    dest.writeString(passengerAvatar);
    dest.writeString(passengerName);
    dest.writeDouble(passengerRating);
    dest.writeString(passengerEmail);
    dest.writeString(paymentTypeId);
    dest.writeLong(pickUpTime);
    dest.writeDouble(pickUpDistance);
    dest.writeString(bookingCode);
    dest.writeString(bookingNotes);
    dest.writeDouble(bookingDistance);
    dest.writeDouble(bookingFare);
    dest.writeString(bookingCurrencySymbol);
    dest.writeString(bookingTaxiTypeId);
    dest.writeString(bookingPaymentType);
    dest.writeString(driverId);
    dest.writeString(driverName);
    dest.writeString(driverPhone);
    dest.writeDouble(driverRating);
    dest.writeString(driverEmail);
    dest.writeString(driverGender);
    dest.writeString(driverAvatar);
    dest.writeString(driverVehiclePlateNumber);
    dest.writeString(driverVehicleAvatar);
    dest.writeString(driverVehicleModel);
    dest.writeInt(sameGender ? 1 : 0);
    dest.writeInt(ratingState);
    // name() produces exactly the string the reader passes to valueOf; for example, PICKING_UP is
    // written as "PICKING_UP" and read back as the same constant.
    dest.writeString(bookingStatus != null ? bookingStatus.name() : null);
    dest.writeDouble(driverIncome);
  }

  /**
   * Android finds this static field by name to unparcel the class; createFromParcel delegates to
   * the Parcel constructor, and newArray only allocates an empty array of the requested size.
   */
  public static final Parcelable.Creator<HitchBooking> CREATOR = new Parcelable.Creator<HitchBooking>() {
    @Override public HitchBooking createFromParcel(Parcel in) {
      return new HitchBooking(in);
    }

    @Override public HitchBooking[] newArray(int size) {
      return new HitchBooking[size];
    }
  };

  //region Get booking state
  public boolean isCancelled() {
    // True for the three cancelled states (by passenger, driver or operator); a null status or any
    // other constant falls through to false.
    if (getBookingStatus() != null) {
      switch (getBookingStatus()) {
        case CANCELLED_PASSENGER:
        case CANCELLED_DRIVER:
        case CANCELLED_OPERATOR:
          return true;
      }
    }
    return false;
  }

  public boolean isCurrent() {
    // True while the trip is being picked up or dropped off; WAITING does not count, so a booking
    // still waiting returns false.
    if (getBookingStatus() != null) {
      switch (getBookingStatus()) {
        case PICKING_UP:
        case DROPPING_OFF:
          return true;
      }
    }
    return false;
  }

  public boolean isCompleted() {
    // PAYING counts as completed along with COMPLETED, so a booking still in payment already
    // returns true here and false from isCurrent.
    if (getBookingStatus() != null) {
      switch (getBookingStatus()) {
        case PAYING:
        case COMPLETED:
          return true;
      }
    }
    return false;
  }
  //endregion

  //region Get trip phase
  public boolean isInPickingUp() {
    // Narrower than isCurrent: only PICKING_UP counts, so DROPPING_OFF returns false here and true
    // in isInTrasit.
    if (getBookingStatus() != null) {
      switch (getBookingStatus()) {
        case PICKING_UP:
          return true;
      }
    }
    return false;
  }

  public boolean isInTrasit() {
    // Only DROPPING_OFF returns true, so this and isInPickingUp never both return true for the
    // same status.
    if (getBookingStatus() != null) {
      switch (getBookingStatus()) {
        case DROPPING_OFF:
          return true;
      }
    }
    return false;
  }
  //endregion

  //region Getter and Setter
  public HitchBookingStateEnum getBookingStatus() {
    return bookingStatus;
  }

  /**
   * Parses the status by exact, case-sensitive enum name. Null or empty input gives UNKNOWN, while
   * a non-empty name that matches no constant makes valueOf throw IllegalArgumentException. For
   * example, "COMPLETED" sets COMPLETED, "" sets UNKNOWN, and "completed" throws.
   */
  public void setBookingStatus(String bookingState) {
    if (!TextUtils.isEmpty(bookingState)) {
      bookingStatus = HitchBookingStateEnum.valueOf(bookingState);
    } else {
      bookingStatus = HitchBookingStateEnum.UNKNOWN;
    }
  }

  /**
   * Stores the value as given, including null, and skips the UNKNOWN fallback that the String
   * setter applies.
   */
  public void setBookingStatusEnum(HitchBookingStateEnum bookingStatus) {
    this.bookingStatus = bookingStatus;
  }

  public String getBookingCode() {
    return bookingCode;
  }

  public void setBookingCode(String bookingCode) { this.bookingCode = bookingCode;
  }

  public String getPassengerPhone() {
    return passengerPhone;
  }

  public void setPassengerPhone(String passengerPhone) {
    this.passengerPhone = passengerPhone;
  }

  public void setPassengerId(String passengerId) {
    this.passengerId = passengerId;
  }

  public String getFormattedPickUpTime() {
    // Returns the empty string when pickUpTime is zero or negative. Otherwise the stored value is
    // multiplied by 1000 in long arithmetic before conversion and formatting; for example, 1,500
    // is passed on as 1,500,000.
    String dateTime = "";
    if (pickUpTime > 0) {
      dateTime = DateFormatter.formatDatePipeTime(
          DateFormatter.calendarFromLong(pickUpTime * 1000));
    }
    return dateTime;
  }

  public long getPickUpTime() {
    return pickUpTime;
  }

  public void setPickUpTime(long pickUpTime) {
    this.pickUpTime = pickUpTime;
  }

  public void setBookingFare(double bookingFare) {
    this.bookingFare = bookingFare;
  }

  public String getPassengerEmail() {
    return passengerEmail;
  }

  public void setPassengerEmail(String passengerEmail) {
    this.passengerEmail = passengerEmail;
  }

  public double getPickUpDistance() {
    return pickUpDistance;
  }

  public void setPickUpDistance(double pickUpDistance) {
    this.pickUpDistance = pickUpDistance;
  }

  public String getDriverEmail() {
    return driverEmail;
  }

  public void setDriverEmail(String driverEmail) {
    this.driverEmail = driverEmail;
  }

  public String getDriverGender() {
    return driverGender;
  }

  public void setDriverGender(String driverGender) {
    this.driverGender = driverGender;
  }

  public String getBookingNotes() {
    return bookingNotes;
  }

  public void setBookingNotes(String bookingNotes) {
    this.bookingNotes = bookingNotes;
  }

  public String getDriverId() {
    return driverId;
  }

  public void setDriverId(String driverId) {
    this.driverId = driverId;
  }

  public String getDriverName() {
    return driverName;
  }

  public void setDriverName(String driverName) {
    this.driverName = driverName;
  }

  public String getDriverVehicleModel() {
    return driverVehicleModel;
  }

  public void setDriverVehicleModel(String driverVehicleModel) {
    this.driverVehicleModel = driverVehicleModel;
  }

  public String getDriverPhone() {
    return driverPhone;
  }

  public String getBookingCurrencySymbol() {
    return bookingCurrencySymbol;
  }

  public void setBookingCurrencySymbol(String bookingCurrencySymbol) {
    this.bookingCurrencySymbol = bookingCurrencySymbol;
  }

  public String getBookingTaxiTypeId() {
    return bookingTaxiTypeId;
  }

  public void setBookingTaxiTypeId(String bookingTaxiTypeId) {
    this.bookingTaxiTypeId = bookingTaxiTypeId;
  }

  public String getBookingPaymentType() {
    return bookingPaymentType;
  }

  public void setBookingPaymentType(String bookingPaymentType) {
    this.bookingPaymentType = bookingPaymentType;
  }

  public double getBookingFare() {
    return bookingFare;
  }

  /**
   * Formats with grouping separators and exactly two decimals in the default locale, rounding
   * half-up; for example, 12345.678 becomes "12,345.68" in a locale that uses commas and dots.
   */
  public String getFormattedBookingFare() {
    return String.format("%1$,.2f", bookingFare);
  }

  public void setDriverIncome(double driverIncome) {
    this.driverIncome = driverIncome;
  }

  public double getDriverIncome() {
    return driverIncome;
  }

  /**
   * Uses the same format as the fare; for example, 7.5 becomes "7.50" and 0 becomes "0.00".
   */
  public String getFormattedDriverIncome() {
    return String.format("%1$,.2f", driverIncome);
  }

  public String getPassengerId() {
    return passengerId;
  }

  public int getPassengerCount() {
    return passengerCount;
  }

  public void setPassengerCount(int passengerCount) {
    this.passengerCount = passengerCount;
  }

  public String getPassengerGender() {
    return passengerGender;
  }

  public void setPassengerGender(String passengerGender) {
    this.passengerGender = passengerGender;
  }

  public String getPassengerAvatar() {
    return passengerAvatar;
  }

  public void setPassengerAvatar(String passengerAvatar) {
    this.passengerAvatar = passengerAvatar;
  }

  public String getPassengerName() {
    return passengerName;
  }

  public void setPassengerName(String passengerName) {
    this.passengerName = passengerName;
  }

  public double getPassengerRating() {
    return passengerRating;
  }

  public void setPassengerRating(double passengerRating) {
    this.passengerRating = passengerRating;
  }

  public String getPaymentTypeId() {
    return paymentTypeId;
  }

  public void setPaymentTypeId(String paymentTypeId) {
    this.paymentTypeId = paymentTypeId;
  }

  public double getBookingDistance() {
    return bookingDistance;
  }

  public void setBookingDistance(double bookingDistance) {
    this.bookingDistance = bookingDistance;
  }

  public void setDriverPhone(String driverPhone) {
    this.driverPhone = driverPhone;
  }

  public double getDriverRating() {
    return driverRating;
  }

  public void setDriverRating(double driverRating) {
    this.driverRating = driverRating;
  }

  public String getDriverAvatar() {
    return driverAvatar;
  }

  public void setDriverAvatar(String driverAvatar) {
    this.driverAvatar = driverAvatar;
  }

  public String getDriverVehiclePlateNumber() {
    return driverVehiclePlateNumber;
  }

  public void setDriverVehiclePlateNumber(String driverVehiclePlateNumber) {
    this.driverVehiclePlateNumber = driverVehiclePlateNumber;
  }

  public String getDriverVehicleAvatar() {
    return driverVehicleAvatar;
  }

  public void setDriverVehicleAvatar(String driverVehicleAvatar) {
    this.driverVehicleAvatar = driverVehicleAvatar;
  }

  public boolean getSameGender() {
    return sameGender;
  }

  public void setSameGender(boolean sameGender) {
    this.sameGender = sameGender;
  }

  /**
   * Boxes the int field, so the result is never null.
   */
  public Integer getRatingState() {
    return ratingState;
  }

  /**
   * Unboxes into the int field, so passing null throws NullPointerException.
   */
  public void setRatingState(Integer rating) {
    ratingState = rating;
  }
  //endregion

  //region Serializer
  public String toJsonString() {
    // Serializes through the shared Gson instance from GsonHolder with the declared class, so the
    // JSON holds both this class's fields and the inherited BaseBooking fields that Gson picks up.
    return GsonHolder.getGson().toJson(this, HitchBooking.class);
  }

  public static HitchBooking fromJsonString(String json) {
    // Gson returns null for null or empty input, so callers must be ready for a null booking.
    return GsonHolder.getGson().fromJson(json, HitchBooking.class);
  }

  public static String toJsonArrayString(ArrayList<HitchBooking> bookingList) {
    // The anonymous TypeToken subclass keeps the generic type List<HitchBooking>, which erasure
    // would otherwise drop, so Gson knows the element class.
    Type typeOfList = new TypeToken<List<HitchBooking>>() {
    }.getType();
    return GsonHolder.getGson().toJson(bookingList, typeOfList);
  }

  public static ArrayList<HitchBooking> fromJsonArrayString(String json) {
    Type typeOfList = new TypeToken<List<HitchBooking>>() {
    }.getType();
    // Gson builds a List as an ArrayList by default, which is what lets the result be returned as
    // ArrayList; null or empty input returns null.
    return GsonHolder.getGson().fromJson(json, typeOfList);
  }
  //endregion

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass rather than using instanceof means an instance of any subclass never
    // equals a plain HitchBooking, which keeps the relation symmetric.
    if (o == null || getClass() != o.getClass()) return false;

    HitchBooking that = (HitchBooking) o;

    // Each reference field is compared null-safely: both null counts as a match, and exactly one
    // null counts as a mismatch.
    if (passengerId != null ? !passengerId.equals(that.passengerId) : that.passengerId != null)
      return false;
    if (passengerPhone != null ? !passengerPhone.equals(that.passengerPhone)
        : that.passengerPhone != null) return false;
    if (passengerCount != that.passengerCount) return false;
    if (passengerGender != null ? !passengerGender.equals(that.passengerGender)
        : that.passengerGender != null) return false;
    if (passengerAvatar != null ? !passengerAvatar.equals(that.passengerAvatar)
        : that.passengerAvatar != null) return false;
    if (passengerName != null ? !passengerName.equals(that.passengerName)
        : that.passengerName != null) return false;
    // Doubles are compared with exact equality, so values such as 10.0 and 10.000001 make two
    // bookings unequal.
    if (passengerRating != that.passengerRating) return false;
    if (passengerEmail != null ? !passengerEmail.equals(that.passengerEmail)
        : that.passengerEmail != null) return false;
    if (paymentTypeId != null ? !paymentTypeId.equals(that.paymentTypeId)
        : that.paymentTypeId != null) return false;
    if (pickUpTime != that.pickUpTime) return false;
    // The pick-up and drop-off keywords, addresses and coordinates are inherited fields, and they
    // are checked here directly instead of through a superclass equals.
    if (pickUpKeywords != null ? !pickUpKeywords.equals(that.pickUpKeywords)
        : that.pickUpKeywords != null) return false;
    if (pickUpAddress != null ? !pickUpAddress.equals(that.pickUpAddress)
        : that.pickUpAddress != null) return false;
    if (pickUpLatitude != that.pickUpLatitude) return false;
    if (pickUpLongitude != that.pickUpLongitude) return false;
    if (pickUpDistance != that.pickUpDistance) return false;
    if (dropOffKeywords != null ? !dropOffKeywords.equals(that.dropOffKeywords)
        : that.dropOffKeywords != null) return false;
    if (dropOffAddress != null ? !dropOffAddress.equals(that.dropOffAddress)
        : that.dropOffAddress != null) return false;
    if (dropOffLatitude != that.dropOffLatitude) return false;
    if (dropOffLongitude != that.dropOffLongitude) return false;
    if (bookingCode != null ? !bookingCode.equals(that.bookingCode) : that.bookingCode != null)
      return false;
    if (bookingNotes != null ? !bookingNotes.equals(that.bookingNotes) : that.bookingNotes != null)
      return false;
    if (bookingDistance != that.bookingDistance) return false;
    if (bookingFare != that.bookingFare) return false;
    if (bookingCurrencySymbol != null ? !bookingCurrencySymbol
        .equals(that.bookingCurrencySymbol) : that.bookingCurrencySymbol != null) return false;
    if (bookingTaxiTypeId != null ? !bookingTaxiTypeId.equals(that.bookingTaxiTypeId)
        : that.bookingTaxiTypeId != null) return false;
    if (bookingPaymentType != null ? !bookingPaymentType.equals(that.bookingPaymentType)
        : that.bookingPaymentType != null) return false;
    if (driverId != null ? !driverId.equals(that.driverId) : that.driverId != null) return false;
    if (driverName != null ? !driverName.equals(that.driverName) : that.driverName != null)
      return false;
    if (driverPhone != null ? !driverPhone.equals(that.driverPhone) : that.driverPhone != null)
      return false;
    if (driverRating != that.driverRating) return false;
    if (driverEmail != null ? !driverEmail.equals(that.driverEmail) : that.driverEmail != null)
      return false;
    if (driverGender != null ? !driverGender.equals(that.driverGender) : that.driverGender != null)
      return false;
    if (driverAvatar != null ? !driverAvatar.equals(that.driverAvatar) : that.driverAvatar != null)
      return false;
    if (driverVehiclePlateNumber != null ? !driverVehiclePlateNumber
        .equals(that.driverVehiclePlateNumber) : that.driverVehiclePlateNumber != null)
      return false;
    if (driverVehicleAvatar != null ? !driverVehicleAvatar.equals(that.driverVehicleAvatar)
        : that.driverVehicleAvatar != null) return false;
    if (driverVehicleModel != null ? !driverVehicleModel.equals(that.driverVehicleModel)
        : that.driverVehicleModel != null) return false;
    if (sameGender != that.sameGender) return false;
    if (ratingState != that.ratingState) return false;
    // Enum constants are singletons, so a reference comparison is enough and also handles two null
    // statuses as equal.
    if (bookingStatus != that.bookingStatus) return false;
    return driverIncome == that.driverIncome;
  }

  @Override
  public int hashCode() {
    // Combines the same fields that equals compares, using the usual multiply-by-31 chaining, and
    // starts from the passenger id's hash, or 0 when it is null.
    int result = passengerId != null ? passengerId.hashCode() : 0;
    result = 31 * result + (passengerPhone != null ? passengerPhone.hashCode() : 0);
    result = 31 * result + passengerCount;
    result = 31 * result + (passengerGender != null ? passengerGender.hashCode() : 0);
    result = 31 * result + (passengerAvatar != null ? passengerAvatar.hashCode() : 0);
    result = 31 * result + (passengerName != null ? passengerName.hashCode() : 0);
    // Doubles are truncated to int, so ratings 4.2 and 4.9 both contribute 4. Equal doubles still
    // give equal hashes, which keeps the contract with equals, although nearby values collide.
    result = 31 * result + (int) passengerRating;
    result = 31 * result + (passengerEmail != null ? passengerEmail.hashCode() : 0);
    result = 31 * result + (paymentTypeId != null ? paymentTypeId.hashCode() : 0);
    // The cast keeps only the low 32 bits of the long pick-up time.
    result = 31 * result + (int) pickUpTime;
    result = 31 * result + (pickUpKeywords != null ? pickUpKeywords.hashCode() : 0);
    result = 31 * result + (pickUpAddress != null ? pickUpAddress.hashCode() : 0);
    result = 31 * result + (int) pickUpLatitude;
    result = 31 * result + (int) pickUpLongitude;
    result = 31 * result + (int) pickUpDistance;
    result = 31 * result + (dropOffKeywords != null ? dropOffKeywords.hashCode() : 0);
    result = 31 * result + (dropOffAddress != null ? dropOffAddress.hashCode() : 0);
    result = 31 * result + (int) dropOffLatitude;
    result = 31 * result + (int) dropOffLongitude;
    result = 31 * result + (bookingCode != null ? bookingCode.hashCode() : 0);
    result = 31 * result + (bookingNotes != null ? bookingNotes.hashCode() : 0);
    result = 31 * result + (int) bookingDistance;
    result = 31 * result + (int) bookingFare;
    result = 31 * result + (bookingCurrencySymbol != null ? bookingCurrencySymbol.hashCode() : 0);
    result = 31 * result + (bookingTaxiTypeId != null ? bookingTaxiTypeId.hashCode() : 0);
    result = 31 * result + (bookingPaymentType != null ? bookingPaymentType.hashCode() : 0);
    result = 31 * result + (driverId != null ? driverId.hashCode() : 0);
    result = 31 * result + (driverName != null ? driverName.hashCode() : 0);
    result = 31 * result + (driverPhone != null ? driverPhone.hashCode() : 0);
    result = 31 * result + (int) driverRating;
    result = 31 * result + (driverEmail != null ? driverEmail.hashCode() : 0);
    result = 31 * result + (driverGender != null ? driverGender.hashCode() : 0);
    result = 31 * result + (driverAvatar != null ? driverAvatar.hashCode() : 0);
    result =
        31 * result + (driverVehiclePlateNumber != null ? driverVehiclePlateNumber.hashCode() : 0);
    result = 31 * result + (driverVehicleAvatar != null ? driverVehicleAvatar.hashCode() : 0);
    result = 31 * result + (driverVehicleModel != null ? driverVehicleModel.hashCode() : 0);
    result = 31 * result + (sameGender ? 1 : 0);
    result = 31 * result + ratingState;
    // A null status contributes 0, consistent with equals treating two null statuses as equal.
    result = 31 * result + (!(bookingStatus == null) ? bookingStatus.hashCode() : 0);
    result = 31 * result + (int) driverIncome;
    return result;
  }
}
