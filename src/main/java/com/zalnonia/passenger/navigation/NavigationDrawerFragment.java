/*
 * Drawer menu fragment that acts as the view for NavigationPresenter. It builds the presenter and
 * its data source when the view is created, starts and stops it with the fragment, and on every
 * resume asks it to refresh the message badge, referral row, lock mode, profile, payment row and
 * rating. A menu tap does not open anything at once: onClick closes the drawer and records the
 * tapped id, and onDrawerClosed then launches the matching screen. The host activity must
 * implement OnNavigationListener, which onAttach enforces; that listener supplies the DrawerLayout
 * and the guest-mode flag.
 */
package com.zalnonia.passenger.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.preferences.ImageLoader;
import com.solrazo.passenger.prefs.UserPrefs;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.BaseFragment;
import com.zalnonia.passenger.favorite.FavoriteActivity;
import com.zalnonia.passenger.history.HistoryActivity;
import com.zalnonia.passenger.profile.GrabAttentionWebviewActivity;
import com.zalnonia.passenger.referral.PRFActivity;
import com.zalnonia.passenger.register.EditProfileActivity;
import com.zalnonia.passenger.schedule.ScheduleActivity;
import com.zalnonia.passenger.support.SupportActivity;
import com.zalnonia.passenger.wallet.failedpayment.FailedPaymentDialog;
import com.zalnonia.passenger.wallet.main.CreditCardListActivity;

public class NavigationDrawerFragment extends BaseFragment implements DrawerLayout.DrawerListener, View.OnClickListener, NavigationContract.View {

    private View editProfileView;
    private TextView profileNameView;
    private ImageView profilePhotoView;

    private View grabPayView;
    /**
     * Badge on the payment row; it is hidden when the count is zero or less.
     */
    private TextView grabPayNotificationView;

    /**
     * Unread-message badge; it is hidden when the count is zero or less.
     */
    private TextView messageCountView;
    private View referralView;

    /**
     * Implemented by the host activity to provide the drawer and the login state.
     */
    public interface OnNavigationListener {
        DrawerLayout getDrawerLayout();

        boolean isGuestMode();
    }

    private OnNavigationListener navigationListener;

    /**
     * Filled on first use by getDrawerLayout. If the listener returns null, it stays null and the
     * listener is asked again on the next call.
     */
    private DrawerLayout drawerLayout;
    /**
     * Id of the menu row tapped while the drawer closes, or -1 when nothing is waiting. onClick
     * sets it, and dispatchPendingMenuAction consumes it and resets it.
     */
    private int pendingMenuId = -1;

    private NavigationContract.Presenter presenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_drawer, container, false);

        // Lets the drawer content be padded for the system bars instead of drawing under them.
        v.setFitsSystemWindows(true);

        profilePhotoView = (ImageView) v.findViewById(R.id.img_menu_profile_photo);
        profileNameView = (TextView) v.findViewById(R.id.tv_menu_profile_name);
        editProfileView = v.findViewById(R.id.img_edit_profile);
        View historyView = v.findViewById(R.id.tv_menu_history);
        View supportView = v.findViewById(R.id.tv_menu_support);
        grabPayView = v.findViewById(R.id.tv_menu_grab_pay);
        grabPayNotificationView = (TextView) v.findViewById(R.id.tv_grabpay_notification);
        View messagesView = v.findViewById(R.id.tv_menu_notification);
        messageCountView = (TextView) v.findViewById(R.id.tv_notification_count);
        referralView = v.findViewById(R.id.tv_menu_referral);

        historyView.setOnClickListener(this);
        // The scheduled and favourite rows are looked up inline because nothing else needs them
        // after this.
        v.findViewById(R.id.tv_menu_scheduled).setOnClickListener(this);
        v.findViewById(R.id.tv_menu_favorite).setOnClickListener(this);
        supportView.setOnClickListener(this);
        editProfileView.setOnClickListener(this);
        grabPayView.setOnClickListener(this);
        messagesView.setOnClickListener(this);
        referralView.setOnClickListener(this);

        NavigationDataSourceImpl dataSource = new NavigationDataSourceImpl(getActivity().getApplicationContext());

        // The presenter keeps this fragment only through a weak reference. Every presenter call in
        // onStart, onStop and onResume relies on it having been built here first.
        presenter = new NavigationPresenter(this, dataSource);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the presenter on the event bus and as a cashless listener; presenter.stop in
        // onStop removes both registrations.
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Zeroes the badge and then requests a fresh count. The real number comes back later
        // through the presenter's event subscriber.
        presenter.resetMessageCount();
        // Sends a request only for a logged-in user who has no stored promo code.
        presenter.loadReferralCode();
        presenter.updateDrawerLock();
        presenter.updateProfile();
        presenter.updateGrabPay();
        presenter.updateRateVisibility();
        presenter.updateReferralVisibility();
        // Edit-profile visibility is decided here from guest mode rather than through the
        // presenter.
        updateEditProfileVisibility();
    }

    private void updateEditProfileVisibility() {
        boolean isLoggedIn = !navigationListener.isGuestMode();
        editProfileView.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRateVisible(boolean visible) {
    }

    @Override
    public void updateGrabPay(boolean visible, int notificationCount) {
        grabPayView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The text is set even when it will be hidden. For example, 1 shows "1", while 0 hides the
        // badge.
        grabPayNotificationView.setText(String.valueOf(notificationCount));
        grabPayNotificationView.setVisibility(notificationCount <= 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateProfile(String name, String profilePhotoUrl) {
        profileNameView.setText(name);
        // Picasso shows the default image until the photo loads, and fit scales the photo to the
        // view's size.
        ImageLoader.getPicasso(getActivity())
                .load(profilePhotoUrl)
                .placeholder(R.drawable.img_profile_default)
                .fit()
                .into(profilePhotoView);
    }

    @Override
    public void setDrawerUnlocked(boolean isUnlocked) {
        // navigationListener stays null until onAttach sets it, and the host may not have a drawer
        // yet, so either case skips the call.
        if (navigationListener != null && navigationListener.getDrawerLayout() != null) {
            // The presenter passes whether the user is logged in, so a logged-out user gets a
            // drawer locked shut that cannot be swiped open.
            navigationListener.getDrawerLayout().setDrawerLockMode(isUnlocked ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void updateMessageCount(int count) {
        // Drops counts that arrive after the fragment is no longer active or has no host listener.
        if (!isFragmentActive() || navigationListener == null) {
            return;
        }
        messageCountView.setText(String.valueOf(count));
        messageCountView.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setReferralVisible(boolean visible) {
        // Referral results can arrive from the network after the fragment is gone, so inactive
        // fragments ignore them.
        if (!isFragmentActive()) {
            return;
        }
        referralView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openCreditCards() {
        if (isFragmentActive()) {
            // The selection is recorded in analytics only on this path, not when the
            // failed-payment dialog opens.
            AnalyticsTracker.getInstance().grabPaySelect();
            CreditCardListActivity.start(getActivity());
        }
    }

    @Override
    public void openFailedPayments() {
        if (isFragmentActive()) {
            // The second argument is whether the user is logged in, derived from guest mode.
            FailedPaymentDialog.show((BaseActivity) getActivity(), !navigationListener.isGuestMode());
        }
    }

    private DrawerLayout getDrawerLayout() {
        if (drawerLayout != null) {
            return drawerLayout;
        } else if (navigationListener != null) {
            drawerLayout = navigationListener.getDrawerLayout();
            return drawerLayout;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the fragment is inactive or no drawer is available, so no id is
        // left pending.
        if (isFragmentActive() && getDrawerLayout() != null) {
            // Every row wired in onCreateView is listed here. Each one closes the drawer and waits
            // for the close before acting.
            switch (v.getId()) {
                case R.id.tv_menu_support:
                case R.id.tv_menu_history:
                case R.id.tv_menu_scheduled:
                case R.id.tv_menu_favorite:
                case R.id.img_edit_profile:
                case R.id.tv_menu_grab_pay:
                case R.id.tv_menu_notification:
                case R.id.tv_menu_referral:
                    DrawerLayout drawerLayout = getDrawerLayout();
                    drawerLayout.closeDrawer(Gravity.START);
                    // The screen itself is opened from dispatchPendingMenuAction when the close
                    // finishes.
                    pendingMenuId = v.getId();
                    break;
            }
        }
    }

    // Runs the menu action chosen before the drawer was closed.
    private void dispatchPendingMenuAction() {
        // If the fragment is inactive, the pending id is kept rather than cleared, so it runs on a
        // later close.
        if (!isFragmentActive() || pendingMenuId == -1) {
            return;
        }

        FragmentActivity context = getActivity();

        switch (pendingMenuId) {
            case R.id.tv_menu_support: {
                AnalyticsTracker.getInstance().supportSelect();
                SupportActivity.start(context, null);
                break;
            }
            case R.id.img_edit_profile: {
                EditProfileActivity.start(context);
                break;
            }
            case R.id.tv_menu_history: {
                AnalyticsTracker.getInstance().historySelect();
                // Tells the history screen whether a user id is stored.
                HistoryActivity.start(context, UserPrefs.getInstance().hasUserId());
                break;
            }
            case R.id.tv_menu_scheduled: {
                context.startActivity(new Intent(context, ScheduleActivity.class)
                        .putExtra("isGrabHitchUser", UserPrefs.getInstance().hasUserId()));
                break;
            }
            case R.id.tv_menu_favorite: {
                // The home screen takes the chosen trip back under request 1011.
                context.startActivityForResult(new Intent(context, FavoriteActivity.class), 1011);
                break;
            }
            case R.id.tv_menu_grab_pay: {
                // The presenter chooses between the failed-payment dialog and the card list.
                presenter.openGrabPay();
                break;
            }
            case R.id.tv_menu_notification: {
                // Started through the fragment rather than the activity, unlike the other rows.
                startActivity(GrabAttentionWebviewActivity.createIntent(context));
                break;
            }
            case R.id.tv_menu_referral: {
                PRFActivity.start(context);
                break;
            }

        }

        // Cleared after any row so that a later close without a tap launches nothing.
        pendingMenuId = -1;
    }


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The only drawer event this fragment acts on; the other three callbacks are empty.
        dispatchPendingMenuAction();
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a message if the host lacks the interface, rather than failing
        // on first use of the listener.
        if (!(context instanceof OnNavigationListener)) {
            throw new ClassCastException(context.toString() + " should implement OnNavigationListener");
        }
        this.navigationListener = (OnNavigationListener) context;
    }

    @Override
    protected String getScreenName() {
        return "NAVIGATION";
    }

    @Override
    protected Object createEventSubscriber() {
        // No subscriber is needed here, because the presenter registers itself on the event bus.
        return null;
    }

}
