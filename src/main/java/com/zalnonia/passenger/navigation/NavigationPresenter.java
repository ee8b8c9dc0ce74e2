/*
 * Drives the drawer view from the data source and CashlessManager. It holds the view only through
 * a WeakReference, so every update does nothing once that reference is cleared. Bus events and
 * cashless changes reach it only between start and stop. Server replies arrive as Otto events: an
 * unread-message response updates the badge, and a referral-code response saves the code and
 * re-checks referral visibility. The payment row's visibility follows shouldUseCashless, and its
 * badge is 1 when any failed payment exists and 0 otherwise.
 */
package com.zalnonia.passenger.navigation;

import com.squareup.otto.Subscribe;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.GetReferralCodeResponse;
import com.solrazo.passenger.rest.model.ga.MessageCountMethodResponse;
import com.zalnonia.passenger.cashless.CashlessManager;

import java.lang.ref.WeakReference;

public class NavigationPresenter implements CashlessManager.CashlessChangeListener, NavigationContract.Presenter {

    private NavigationDataSource dataSource;
    /**
     * The drawer fragment, referenced weakly so the presenter does not keep it reachable.
     */
    private WeakReference<NavigationContract.View> activityRef;

    public NavigationPresenter(NavigationContract.View view, NavigationDataSource dataSource) {
        this.activityRef = new WeakReference<>(view);
        this.dataSource = dataSource;
    }

    @Override
    public void start() {
        // Both registrations are undone in stop. The same instance must be passed to unregister
        // and removeListener.
        EventBus.register(this);
        CashlessManager.getInstance().addListener(this);
    }

    @Override
    public void stop() {
        EventBus.unregister(this);
        CashlessManager.getInstance().removeListener(this);
    }

    @Override
    public void updateDrawerLock() {
        if (!isViewDetached()) {
            // Logged-in users get an unlocked drawer, and others get one locked closed.
            activityRef.get().setDrawerUnlocked(dataSource.isLoggedIn());
        }

    }

    @Override
    public void updateProfile() {
        if (!isViewDetached()) {
            activityRef.get().updateProfile(dataSource.getName(), dataSource.getProfilePhotoUrl());
        }
    }

    @Override
    public void updateGrabPay() {
        if (!isViewDetached()) {
            // For example, cashless enabled with one or more failed payments gives (true, 1); with
            // none, it gives (true, 0).
            activityRef.get().updateGrabPay(CashlessManager.getInstance().shouldUseCashless(), CashlessManager.getInstance().hasFailedPayments() ? 1 : 0);
        }
    }

    @Override
    public void updateRateVisibility() {
        if (!isViewDetached()) {
            // The rate row counts as visible only for a last rating of exactly 5; any other stored
            // value hides it.
            activityRef.get().setRateVisible(dataSource.getLastRating() == 5);
        }
    }

    @Override
    public void updateReferralVisibility() {
        if (!isViewDetached()) {
            activityRef.get().setReferralVisible(dataSource.isReferralAvailable());
        }
    }

    @Override
    public void openGrabPay() {
        if (!isViewDetached()) {
            // Failed payments take priority: while any exist, the card list is not opened.
            if (CashlessManager.getInstance().hasFailedPayments()) {
                activityRef.get().openFailedPayments();
            } else {
                activityRef.get().openCreditCards();
            }
        }
    }

    //region CashlessChangeListener
    @Override
    public void onChanged(boolean shouldUseCashless) {
        if (!isViewDetached()) {
            // The boolean argument is ignored, and the current state is read again from
            // CashlessManager.
            activityRef.get().updateGrabPay(CashlessManager.getInstance().shouldUseCashless(), CashlessManager.getInstance().hasFailedPayments() ? 1 : 0);
        }
    }
    //endregion


    @Override
    public void loadReferralCode() {
        // No view check is needed, since this only asks the data source to start a request.
        dataSource.requestReferralCode();
    }

    @Override
    public void resetMessageCount() {
        if (!isViewDetached()) {
            // The badge is reset before the request so a stale count is not shown while waiting
            // for onMessageCountMethod.
            activityRef.get().updateMessageCount(0);
            dataSource.requestMessageCount();
        }

    }

    private boolean isViewDetached() {
        return activityRef.get() == null ? true : false;
    }

    //region EventSubscribers
    @Subscribe
    public void onMessageCountMethod(MessageCountMethodResponse response) {
        // Failed or null responses leave the badge at its current value.
        if (activityRef.get() != null) {
            if (response != null && response.isSuccess()) {
                activityRef.get().updateMessageCount(response.getUnreadMessages());
            }
        }
    }

    @Subscribe
    public void getReferralCode(GetReferralCodeResponse response) {
        // The code is saved before visibility is recomputed, because isReferralAvailable reads the
        // stored promo code.
        if (dataSource != null && !isViewDetached()) {
            if (response != null && response.isSuccess()) {
                dataSource.setReferralCode(response.getCode());
                boolean isReferralAvailable = dataSource.isReferralAvailable();
                activityRef.get().setReferralVisible(isReferralAvailable);
            }
        }
    }
    //endregion
}
