/*
 * Declares the user, referral and message data the drawer presenter reads, and the two requests it
 * triggers.
 */
package com.zalnonia.passenger.navigation;

public interface NavigationDataSource {
    boolean isReferralAvailable();

    boolean isLoggedIn();

    String getName();

    String getProfilePhotoUrl();

    int getLastRating();

    void requestReferralCode();

    void requestMessageCount();

    void setReferralCode(String code);
}
