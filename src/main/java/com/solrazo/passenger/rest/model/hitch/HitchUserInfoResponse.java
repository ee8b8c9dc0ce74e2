/*
 * Carries a user profile on top of the inherited status and messages. It holds an avatar,
 * authorization states kept as strings, a driver rating, earnings with a currency symbol, a ride
 * count, vehicle details, a terms state, a driver flag, country and city codes and an upgrade page
 * value. Almost every field is a plain getter and setter pair. The exceptions are the driver flag,
 * which has only a getter, and the ride count, which is boxed so that a missing value reads as 0.
 */
package com.solrazo.passenger.rest.model.hitch;

public class HitchUserInfoResponse extends DefaultHitchResponse {

    private String avatar;

    /**
     * This and the other auth-state fields, like termsState, are raw strings; this class checks no
     * set of allowed values.
     */
    private String nricAuthState;

    private String vehicleAuthState;

    private String licenseAuthState;

    private String insuranceAuthState;

    private String bankAuthState;

    /**
     * A primitive double defaults to 0.0, so an unset rating or earning cannot be told apart from
     * a real zero.
     */
    private double driverRating;

    private double totalEarning;

    /**
     * Kept apart from totalEarning, which is a bare number with no currency of its own.
     */
    private String totalEarningCurrencySymbol;

    /**
     * Boxed so that an unset count stays null rather than 0 inside the class.
     */
    private Integer totalRides;

    private String vehiclePlateNumber;

    private String vehicleAvatar;

    private String vehicleModel;

    private String termsState;

    /**
     * Has no setter, so it stays false unless it is assigned from inside the class or by
     * reflection.
     */
    private boolean isDriver;

    private String countryCode;

    private String cityCode;

    private String upgradePage;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNricAuthState() {
        return nricAuthState;
    }

    public void setNricAuthState(String nricAuthState) {
        this.nricAuthState = nricAuthState;
    }

    public String getVehicleAuthState() {
        return vehicleAuthState;
    }

    public void setVehicleAuthState(String vehicleAuthState) {
        this.vehicleAuthState = vehicleAuthState;
    }

    public String getLicenseAuthState() {
        return licenseAuthState;
    }

    public void setLicenseAuthState(String licenseAuthState) {
        this.licenseAuthState = licenseAuthState;
    }

    public String getInsuranceAuthState() {
        return insuranceAuthState;
    }

    public void setInsuranceAuthState(String insuranceAuthState) {
        this.insuranceAuthState = insuranceAuthState;
    }

    public String getBankAuthState() {
        return bankAuthState;
    }

    public void setBankAuthState(String bankAuthState) {
        this.bankAuthState = bankAuthState;
    }

    public double getDriverRating() {
        return driverRating;
    }

    public void setDriverRating(double driverRating) {
        this.driverRating = driverRating;
    }

    public double getTotalEarning() {
        return totalEarning;
    }

    public void setTotalEarning(double totalEarning) {
        this.totalEarning = totalEarning;
    }

    public String getTotalEarningCurrencySymbol() {
        return totalEarningCurrencySymbol;
    }

    public void setTotalEarningCurrencySymbol(String totalEarningCurrencySymbol) {
        this.totalEarningCurrencySymbol = totalEarningCurrencySymbol;
    }

    /**
     * Maps an unset count to 0; for example, null gives 0 and 7 gives 7.
     */
    public int getTotalRides() {
        return totalRides == null ? 0 : totalRides;
    }

    /**
     * Takes a primitive int, so after any call the field can no longer be null.
     */
    public void setTotalRides(int totalRides) {
        this.totalRides = totalRides;
    }

    public String getVehiclePlateNumber() {
        return vehiclePlateNumber;
    }

    public void setVehiclePlateNumber(String vehiclePlateNumber) {
        this.vehiclePlateNumber = vehiclePlateNumber;
    }

    public String getVehicleAvatar() {
        return vehicleAvatar;
    }

    public void setVehicleAvatar(String vehicleAvatar) {
        this.vehicleAvatar = vehicleAvatar;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getTermsState() {
        return termsState;
    }

    public void setTermsState(String termsState) {
        this.termsState = termsState;
    }

    public boolean isDriver() {
        return isDriver;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getUpgradePage() {
        return upgradePage;
    }

    public void setUpgradePage(String upgradePage) {
        this.upgradePage = upgradePage;
    }
}
