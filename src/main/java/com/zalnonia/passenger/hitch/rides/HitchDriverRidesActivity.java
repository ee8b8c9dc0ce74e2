/*
 * Shows the driver's hitch rides split across three tabs (completed, in transit and cancelled),
 * each a BookingListFragment in a ViewPager. onCreate builds the pages and calls fetchBookings,
 * which requests driver bookings from the API and shows a progress dialog. The reply arrives as a
 * bus event at LoadBookingsCallback. The callback dismisses the dialog, sorts the bookings into
 * the three lists held on the activity, and has RidesPagerAdapter push the current tab's list into
 * its fragment. Switching tabs pushes that tab's list the same way, so the three lists are the
 * state shared by the callback and the adapter.
 */
package com.zalnonia.passenger.hitch.rides;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.HitchBookingStateEnum;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchGetBookingsResponse;
import com.zalnonia.passenger.CollapsibleToolbarActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HitchDriverRidesActivity extends CollapsibleToolbarActivity implements ViewPager.OnPageChangeListener {

    private static final String LOG_TAG = HitchDriverRidesActivity.class.getSimpleName();

    private ViewPager viewPager;
    private RidesPagerAdapter pagerAdapter;

    /**
     * Filled by distributeBookings and read by refreshCurrentPage according to page index. They
     * stay null until the first non-empty response, and the list fragment shows null as empty.
     */
    private List<HitchBooking> completedBookings;
    private List<HitchBooking> inTransitBookings;
    private List<HitchBooking> cancelledBookings;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HitchDriverRidesActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hitch_driver_rides);

        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.hitch_driver_rides_toolbar);
        setSupportActionBar(actionBarToolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.hitch_rides);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        viewPager = (ViewPager) findViewById(R.id.hitch_driver_rides_view_pager);
        // With three pages, a limit of 2 keeps every page's fragment alive whichever tab is
        // current.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);

        pagerAdapter = new RidesPagerAdapter(getSupportFragmentManager(), this);
        // Page order fixes the index mapping that refreshCurrentPage relies on: 0 is completed, 1
        // is in transit and 2 is cancelled.
        pagerAdapter.addPage(BookingListFragment.newInstance(BookingListFragment.TYPE_COMPLETED), getString(R.string.hitch_rides_completed));
        pagerAdapter.addPage(BookingListFragment.newInstance(BookingListFragment.TYPE_IN_TRANSIT), getString(R.string.hitch_rides_in_transit));
        pagerAdapter.addPage(BookingListFragment.newInstance(BookingListFragment.TYPE_CANCELLED), getString(R.string.hitch_rides_cancelled));

        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.hitch_driver_rides_tabs);
        // Tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        fetchBookings();
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.hitch_driver_rides_toolbar);
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return (AppBarLayout) findViewById(R.id.appbar);
    }

    private void fetchBookings() {
        // When no taxi type is stored, both the request and the progress dialog are skipped.
        // Otherwise LoadBookingsCallback dismisses the dialog.
        TaxiType taxiType = BookingStore.getTaxiType();
        if (taxiType != null) {
            showProgressDialog(getString(R.string.sending), false);
            GrabHitchAPI.getInstance().getBookings(taxiType.getId(), "driver", false);
        }
    }

    /**
     * Sorts a response into fresh lists by status. The three status groups do not overlap, and
     * null bookings and any other status are dropped. Example: COMPLETED, PAYING, PICKING_UP,
     * CANCELLED_DRIVER and null give 2 completed, 1 in transit and 1 cancelled. A null or empty
     * response returns early and leaves the previous lists untouched, so the tabs keep their
     * earlier results.
     */
    protected void distributeBookings(final List<HitchBooking> unfilteredBookings) {
        if (unfilteredBookings == null || unfilteredBookings.size() == 0) {
            return;
        }

        completedBookings = new ArrayList<>();
        inTransitBookings = new ArrayList<>();
        cancelledBookings = new ArrayList<>();
        for (HitchBooking booking: unfilteredBookings) {
            if (booking != null) {
                if (booking.getBookingStatus() == HitchBookingStateEnum.COMPLETED ||
                        booking.getBookingStatus() == HitchBookingStateEnum.PAYING) {
                    completedBookings.add(booking);
                }

                if (booking.getBookingStatus() == HitchBookingStateEnum.PICKING_UP ||
                        booking.getBookingStatus() == HitchBookingStateEnum.DROPPING_OFF) {
                    inTransitBookings.add(booking);
                }

                if (booking.getBookingStatus() == HitchBookingStateEnum.CANCELLED_OPERATOR ||
                        booking.getBookingStatus() == HitchBookingStateEnum.CANCELLED_DRIVER ||
                        booking.getBookingStatus() == HitchBookingStateEnum.CANCELLED_PASSENGER) {
                    cancelledBookings.add(booking);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each tab change pushes that tab's list, since a response refreshes only the tab that was
        // current when it arrived.
        if (pagerAdapter != null) {
            pagerAdapter.refreshCurrentPage();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1001 with RESULT_OK triggers a refetch; every other result is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch(requestCode) {
            case 1001 :
                fetchBookings();
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected Object createEventSubscriber() {
        // The callback holds the activity through a WeakReference, so the subscriber does not by
        // itself keep a finished activity alive.
        return new LoadBookingsCallback(this);
    }

    private static final class LoadBookingsCallback {
        private final WeakReference<HitchDriverRidesActivity> activityRef;

        public LoadBookingsCallback(final HitchDriverRidesActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Subscribe
        public void loadBookings(HitchGetBookingsResponse response) {
            HitchDriverRidesActivity activity = activityRef.get();

            if (activity == null || !activity.isActivityAlive() || response == null) {
                return;
            }

            // The dialog is dismissed for every non-null response, whether it succeeded or failed.
            activity.dismissProgressDialog();

            if (response.isSuccess()) {
                // Only the visible tab is refreshed here. The other tabs pick up the new lists
                // through onPageSelected.
                activity.distributeBookings(response.getBookings());
                if (activity.pagerAdapter != null) {
                    activity.pagerAdapter.refreshCurrentPage();
                }
            } else if (response.isAuthorizationError()) {
                // Response error
                Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
            } else {
                // Failures other than authorisation errors are only logged, leaving the tabs as
                // they were.
                Logger.debug(LOG_TAG, activity.getString(R.string.hitch_no_driver_bookings));
            }
        }
    }

    /**
     * Rides page adapter
     */
    private static class RidesPagerAdapter extends FragmentPagerAdapter {

        /**
         * Parallel lists in which a page's fragment and its title share an index, both set by
         * addPage.
         */
        private final List<BookingListFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        private final WeakReference<HitchDriverRidesActivity> activityRef;

        public RidesPagerAdapter(FragmentManager fm, HitchDriverRidesActivity activity) {
            super(fm);
            this.activityRef = new WeakReference<>(activity);
        }

        protected void addPage(BookingListFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Pushes the activity's list for the current tab into that tab's fragment. instantiateItem
         * returns the fragment that the FragmentManager already holds for the position. After
         * recreation that is a restored instance rather than the one in fragments, so the update
         * reaches the fragment on screen. Indexes beyond 2 have no list and are skipped.
         */
        protected void refreshCurrentPage() {
            HitchDriverRidesActivity activity = activityRef.get();
            if (activity == null || !activity.isActivityAlive() || activity.viewPager == null ||
                    fragments == null || fragments.size() <= 0) {
                return;
            }

            int currentPageIndex = activity.viewPager.getCurrentItem();

            if (fragments.size() > currentPageIndex) {
                BookingListFragment fragment = (BookingListFragment) instantiateItem(activity.viewPager, currentPageIndex);
                if (fragment != null) {
                    switch(currentPageIndex) {
                        case 0 :
                            fragment.showBookings(activity.completedBookings);
                            break;
                        case 1 :
                            fragment.showBookings(activity.inTransitBookings);
                            break;
                        case 2 :
                            fragment.showBookings(activity.cancelledBookings);
                            break;
                    }
                }
            }
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
         * position yet, and it returns the instance built in onCreate.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
