/*
 * Answers the drawer's questions from stored preferences, the user profile singleton and the
 * current location's country, and sends the referral-code and message-count API calls only for a
 * logged-in user. A user counts as logged in when a session id is stored. Referral is available
 * only when three things hold together: a non-empty country code, a referral entry for that
 * country in the cached feature response, and a stored promo code. setReferralCode writes that
 * promo code, which is what lets the last condition pass.
 */
package com.zalnonia.passenger.navigation;

import android.content.Context;
import android.text.TextUtils;

import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.GrabAttentionAPI;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.features.FeatureReferral;
import com.solrazo.passenger.rest.model.features.FeatureResponse;

public class NavigationDataSourceImpl implements NavigationDataSource {

    /**
     * The drawer fragment passes the application context here, not the activity.
     */
    private Context context;

    public NavigationDataSourceImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean isReferralAvailable() {
        String countryCode = LocationProvider.getInstance().getCountryCode();
        String featureResponse = PreferenceHelper.getFeatureApiResponse(context);
        FeatureReferral featureReferral = FeatureResponse.getFeatureReferral(featureResponse);
        boolean isReferralAvailable = false;
        // An empty country code or an unparsed feature response gives false without reading the
        // promo code.
        if (!TextUtils.isEmpty(countryCode) && featureReferral != null) {
            FeatureReferral.FeatureReferralCountry referralCountry = featureReferral.getCountryReferralCountry(countryCode);
            String userPromoCode = PreferenceHelper.getUserPromoCode(context);

            // For example, a country with a referral entry but no promo code saved yet gives false
            // until setReferralCode stores one.
            if (referralCountry != null && !TextUtils.isEmpty(userPromoCode)) {
                isReferralAvailable = true;
            }
        }

        return isReferralAvailable;
    }

    @Override
    public boolean isLoggedIn() {
        return PreferenceHelper.hasSessionId(context);
    }

    @Override
    public String getName() {
        return UserPrefs2.getInstance().getName();
    }

    @Override
    public String getProfilePhotoUrl() {
        return UserPrefs2.getInstance().getProfilePhotoUrl();
    }

    @Override
    public int getLastRating() {
        return PreferenceHelper.getLastRating(context);
    }

    @Override
    public void requestReferralCode() {
        // No request is sent when a promo code is already stored, so the code is fetched only
        // while none is saved; the presenter's response handler saves it through setReferralCode.
        if (isLoggedIn() && TextUtils.isEmpty(PreferenceHelper.getUserPromoCode(context))) {
            PassengerAPI.getInstance().getReferralCode();
        }
    }

    @Override
    public void requestMessageCount() {
        // Guests get no unread-count request, so their badge stays at the zero the presenter sets
        // first.
        if (isLoggedIn()) {
            GrabAttentionAPI.getInstance().getMessageCount();
        }
    }

    @Override
    public void setReferralCode(String code) {
        PreferenceHelper.setUserPromoCode(context, code);
    }

}
