/*
 * Lists the passenger's finished hitch bookings. onCreateView builds the views and onViewCreated
 * wires the adapter; loadBookings then sends a request whenever the fragment becomes visible or a
 * rating screen returns RESULT_OK. A weak-referenced subscriber receives the
 * HitchGetBookingsResponse event, clears the loading flag, and either shows the filtered bookings
 * or shows a toast and clears the list. The loading flag, kept across state saves, blocks a second
 * request while one is pending, and the adapter's empty flag drives the EmptyView through
 * HitchLoadingListener.
 */
package com.zalnonia.passenger.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchGetBookingsResponse;
import com.zalnonia.passenger.ScrollAwareFragment;
import com.zalnonia.passenger.widget.EmptyView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HitchHistoryFragment extends ScrollAwareFragment {

    private RecyclerView recyclerView;

    /**
     * Package-private for HitchLoadingListener; null until onCreateView, which setUserVisibleHint
     * uses to tell whether the views exist.
     */
    EmptyView emptyView;

    // bookings
    private HitchBookingAdapter adapter;
    private OnFlagChangedListener listener;
    /**
     * True from the moment a request is sent until its response event arrives; loadBookings checks
     * it to avoid duplicate requests.
     */
    private boolean loading;

    public HitchHistoryFragment() {
        // Made once per fragment instance; it only touches emptyView, so it does nothing harmful
        // before the view exists.
        listener = new HitchLoadingListener(HitchHistoryFragment.this);
    }

    public static HitchHistoryFragment newInstance() {
        HitchHistoryFragment fragment = new HitchHistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle bundle) {
        View rootView = li.inflate(R.layout.fragment_history, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.history_recycler_view);
        emptyView = (EmptyView) rootView.findViewById(R.id.history_empty_view);

        emptyView.setMessage(getString(R.string.history_booking_empty));
        emptyView.setImage(R.drawable.icon_history_empty);
        // The spinner starts on and is turned off by showBookings or clearBookings once a response
        // arrives.
        emptyView.setLoading(true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the flag lets a recreated fragment still treat a pending request as pending.
        outState.putBoolean("STATE_IS_LOADING", loading);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View rootView, Bundle bundle) {
        super.onViewCreated(rootView, bundle);

        if (bundle != null) {
            // Restored before loadBookings below reads it.
            loading = bundle.getBoolean("STATE_IS_LOADING", false);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // bookings
        adapter = new HitchBookingAdapter(HitchHistoryFragment.this);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);

        // The pager may create this page off-screen; loading waits until the page is visible,
        // either here or in setUserVisibleHint.
        if (getUserVisibleHint()) {
            loadBookings();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // A non-null emptyView shows onCreateView has run; a hint that arrives earlier is handled
        // by onViewCreated instead.
        if (visible && emptyView != null) {
            loadBookings();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result triggers a reload; 101 is the request code
        // HitchBookingViewHolder uses for the rating screen.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 101: {
                loadBookings();
                break;
            }

            default:
                break;
        }
    }

    private void loadBookings() {
        final TaxiType taxiType = BookingStore.getTaxiType();

        // No request goes out without a taxi type or while one is pending; two quick visibility
        // changes, for example, send a single request.
        if (taxiType != null && !loading) {
            loading = true;
            emptyView.setLoading(true);
            // The result comes back as a HitchGetBookingsResponse event, not as a return value.
            GrabHitchAPI.getInstance().getBookings(taxiType.getId(), "passenger", true);
        }
    }

    private void showBookings(List<HitchBooking> bookings) {
        emptyView.setLoading(false);

        // A non-empty list is filtered to finished states; a null or empty one goes to the adapter
        // as it is, which shows the empty view in both cases.
        if (bookings != null && bookings.size() > 0) {
            final List<HitchBooking> completedBookings = new ArrayList<>();
            final int size = bookings.size();

            for (int counter = 0; counter < size; counter++) {
                HitchBooking booking = bookings.get(counter);

                if (booking != null) {
                    // Null entries and any state outside these six are left out, so the list can
                    // end up empty even when the response held bookings.
                    switch (booking.getBookingStatus()) {
                        case CANCELLED_OPERATOR:
                        case CANCELLED_DRIVER:
                        case CANCELLED_PASSENGER:
                        case COMPLETED:
                        case PAYING:
                        case UNALLOCATED:
                            completedBookings.add(booking);
                            break;

                        default:
                            // Don't add other bookings to history
                            break;
                    }
                }
            }

            adapter.setBookings(completedBookings);
            scheduleScrollCheck(recyclerView);

        } else {
            adapter.setBookings(bookings);
            scheduleScrollCheck(recyclerView);
        }
    }

    private void clearBookings() {
        // Called after a failed response so the spinner stops and the empty view shows.
        emptyView.setLoading(false);
        adapter.setBookings(null);
        scheduleScrollCheck(recyclerView);
    }

    @Override
    protected String getScreenName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected Object createEventSubscriber() {
        return new HitchBookingHistorySubscriber(this);
    }

    private static final class HitchBookingHistorySubscriber {
        private final WeakReference<HitchHistoryFragment> fragmentRef;

        public HitchBookingHistorySubscriber(HitchHistoryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Subscribe
        public void onGetHitchBookings(HitchGetBookingsResponse eventModel) {
            final HitchHistoryFragment fragment = fragmentRef.get();
            // A fragment that has been collected, or a null event, is ignored.
            if (fragment == null || eventModel == null) {
                return;
            }

            // Cleared before the activity check so a fragment that went inactive can still send a
            // new request later.
            fragment.loading = false;

            if (!fragment.isFragmentActive()) {
                return;
            }

            if (eventModel.isSuccess()) {
                fragment.showBookings(eventModel.getBookings());

            } else {
                // Authorization errors get a localized message; every other failure gets a fixed
                // English text.
                if (eventModel.isAuthorizationError()) {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.hitch_authentication_failed),
                            Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(fragment.getActivity(), "Failed to load Hitch Bookings",
                            Toast.LENGTH_LONG).show();
                }

                fragment.clearBookings();
            }
        }
    }
}
