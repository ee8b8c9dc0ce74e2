/*
 * Mutable route plan that the create-plan screen fills through setters. It is passed between
 * components as a Parcelable, written and read field by field in one fixed order. isSingleRoute
 * and isRepeatRoute check type against the two constants, and id has no setter.
 */
package com.solrazo.passenger.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A driver's route plan, as listed by GET /plans and edited on the create-plan screen. Field names
 * are the JSON keys. startTime is in seconds; startHour and startMin are the time of day in GMT;
 * timeType is 0 for AM and 1 for PM; schedule is a weekday bit mask with bit 0 for Sunday; type is
 * "one" for a single route or "repeat" for a repeating one.
 */
public class HitchPlan implements Parcelable {
  /**
   * These are the only values type is compared with; any other string, or null, makes both
   * isSingleRoute and isRepeatRoute false.
   */
  public static final String TYPE_SINGLE = "one";
  public static final String TYPE_REPEAT = "repeat";

  /**
   * A plan made with the no-argument constructor has id 0, and nothing in this class changes it
   * afterwards.
   */
  private int id;
  private String startKeywords;
  private String startAddress;
  private double startLatitude;
  private double startLongitude;
  private String endKeywords;
  private String endAddress;
  private double endLatitude;
  private double endLongitude;
  private int seatNum;
  private boolean sameGender;
  /**
   * E.g. a plan for Monday and Wednesday has bits 1 and 3 set: 2 + 8 = 10.
   */
  private int schedule;
  private long startTime;
  private int startHour;
  private int startMin;
  private int timeType;
  private String type;

  public HitchPlan() {
  }

  /**
   * Fields are read in exactly the order writeToParcel writes them.
   */
  protected HitchPlan(Parcel in) {
    id = in.readInt();
    startKeywords = in.readString();
    startAddress = in.readString();
    startLatitude = in.readDouble();
    startLongitude = in.readDouble();
    endKeywords = in.readString();
    endAddress = in.readString();
    endLatitude = in.readDouble();
    endLongitude = in.readDouble();
    seatNum = in.readInt();
    // sameGender travels as an int; any nonzero value reads back as true.
    sameGender = in.readInt() != 0;
    schedule = in.readInt();
    startTime = in.readLong();
    startHour = in.readInt();
    startMin = in.readInt();
    timeType = in.readInt();
    type = in.readString();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Mirror of the Parcel constructor: adding, removing or reordering a field here without the
    // same change there shifts every later read.
    dest.writeInt(id);
    dest.writeString(startKeywords);
    dest.writeString(startAddress);
    dest.writeDouble(startLatitude);
    dest.writeDouble(startLongitude);
    dest.writeString(endKeywords);
    dest.writeString(endAddress);
    dest.writeDouble(endLatitude);
    dest.writeDouble(endLongitude);
    dest.writeInt(seatNum);
    // Written as 1 or 0, because the matching read expects an int.
    dest.writeInt(sameGender ? 1 : 0);
    dest.writeInt(schedule);
    dest.writeLong(startTime);
    dest.writeInt(startHour);
    dest.writeInt(startMin);
    dest.writeInt(timeType);
    dest.writeString(type);
  }

  /**
   * 0, because nothing in the parcel is a file descriptor.
   */
  @Override public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<HitchPlan> CREATOR = new Parcelable.Creator<HitchPlan>() {
    @Override public HitchPlan createFromParcel(Parcel in) {
      return new HitchPlan(in);
    }

    // Parcel uses this to size arrays of plans; the elements start null.
    @Override public HitchPlan[] newArray(int size) {
      return new HitchPlan[size];
    }
  };

  public boolean isSingleRoute() {
    // The constant comes first, so a null type returns false instead of throwing.
    return TYPE_SINGLE.equals(type);
  }

  public boolean isRepeatRoute() {
    return TYPE_REPEAT.equals(type);
  }

  public int getId() {
    return id;
  }

  public String getStartKeywords() {
    return startKeywords;
  }

  public void setStartKeywords(String startKeywords) {
    this.startKeywords = startKeywords;
  }

  public String getStartAddress() {
    return startAddress;
  }

  public void setStartAddress(String startAddress) {
    this.startAddress = startAddress;
  }

  public double getStartLatitude() {
    return startLatitude;
  }

  public void setStartLatitude(double startLatitude) {
    this.startLatitude = startLatitude;
  }

  public double getStartLongitude() {
    return startLongitude;
  }

  public void setStartLongitude(double startLongitude) {
    this.startLongitude = startLongitude;
  }

  public String getEndKeywords() {
    return endKeywords;
  }

  public void setEndKeywords(String endKeywords) {
    this.endKeywords = endKeywords;
  }

  public String getEndAddress() {
    return endAddress;
  }

  public void setEndAddress(String endAddress) {
    this.endAddress = endAddress;
  }

  public double getEndLatitude() {
    return endLatitude;
  }

  public void setEndLatitude(double endLatitude) {
    this.endLatitude = endLatitude;
  }

  public double getEndLongitude() {
    return endLongitude;
  }

  public void setEndLongitude(double endLongitude) {
    this.endLongitude = endLongitude;
  }

  public int getSeatNum() {
    return seatNum;
  }

  public void setSeatNum(int seatNum) {
    this.seatNum = seatNum;
  }

  public boolean isSameGender() {
    return sameGender;
  }

  public void setSameGender(boolean sameGender) {
    this.sameGender = sameGender;
  }

  public int getSchedule() {
    return schedule;
  }

  /**
   * Stores the mask as given; with bit 0 for Sunday, a plan for every day of the week is 127.
   */
  public void setSchedule(int schedule) {
    this.schedule = schedule;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    // In seconds; multiply by 1000 for time APIs that work in milliseconds.
    this.startTime = startTime;
  }

  public int getStartHour() {
    return startHour;
  }

  public void setStartHour(int startHour) {
    this.startHour = startHour;
  }

  public int getStartMin() {
    return startMin;
  }

  public void setStartMin(int startMin) {
    this.startMin = startMin;
  }

  public int getTimeType() {
    return timeType;
  }

  public void setTimeType(int timeType) {
    this.timeType = timeType;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
