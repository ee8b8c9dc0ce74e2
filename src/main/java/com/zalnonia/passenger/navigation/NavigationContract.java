/*
 * Presenter methods take no arguments and work out the drawer's state themselves. View methods
 * receive ready values to display, such as the name, the photo URL, visibility flags and counts,
 * or open a screen.
 */
package com.zalnonia.passenger.navigation;

/**
 * The drawer's view and presenter.
 */
public interface NavigationContract {

    interface View {
        void setDrawerUnlocked(boolean isUnlocked);

        void updateProfile(String name, String profilePhotoUrl);

        void updateGrabPay(boolean visible, int notificationCount);

        void setRateVisible(boolean visible);

        void setReferralVisible(boolean visible);

        void openCreditCards();

        void openFailedPayments();

        void updateMessageCount(int count);
    }

    interface Presenter {
        void start();

        void stop();

        void updateDrawerLock();

        void updateProfile();

        void updateGrabPay();

        void updateRateVisibility();

        void updateReferralVisibility();

        void openGrabPay();

        void loadReferralCode();

        void resetMessageCount();
    }
}
