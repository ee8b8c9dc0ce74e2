/*
 * Lists hitch bookings and reloads them when the page becomes visible, or when a screen it started
 * returns RESULT_OK. loadBookings sends a request through the API singleton. The answer arrives as
 * a HitchGetBookingsResponse at the subscriber from createEventSubscriber, which clears the
 * loading flag and calls showBookings or showError. showBookings keeps only waiting, picking-up
 * and dropping-off bookings and hands them to the adapter, whose empty-state report toggles
 * emptyView through HitchEmptyStateListener. The view holders start the locating and tracking
 * screens with this fragment and its request codes, so their results come back to
 * onActivityResult.
 */
package com.zalnonia.passenger.schedule.hitch;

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
import com.zalnonia.passenger.schedule.ScheduleCallback;
import com.zalnonia.passenger.widget.EmptyView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HitchBookingFragment extends ScrollAwareFragment {

    EmptyView emptyView;
    private RecyclerView recyclerView;
    private HitchBookingAdapter adapter;

    /**
     * Prevents overlapping requests. It is set in loadBookings and cleared when a response reaches
     * an active fragment, or at stop.
     */
    private boolean loading;

    /**
     * Request codes the view holders pass when starting the locating and tracking screens;
     * onActivityResult reloads the list for either one.
     */
    static final int REQUEST_LOCATE_BOOKING = 101;
    static final int REQUEST_TRACKING = 102;

    private ScheduleCallback emptyStateListener = new HitchEmptyStateListener(this);

    public static HitchBookingFragment newInstance() {
        return new HitchBookingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.history_recycler_view);
        emptyView = (EmptyView) view.findViewById(R.id.history_empty_view);
        emptyView.setMessage(getString(R.string.advanced_booking_empty));
        emptyView.setImage(R.drawable.icon_history_empty);
        // The loading state stays on until a response reaches showBookings or showError.
        emptyView.setLoading(true);
        return view;
    }

    @Override
    public void onStop() {
        // The subscriber is unregistered at stop, so an answer still pending is lost; clearing the
        // flag lets the next visibility change or result load again.
        loading = false;
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        adapter = new HitchBookingAdapter(this);
        adapter.setListener(emptyStateListener);
        recyclerView.setAdapter(adapter);

        // setUserVisibleHint can run before the view exists, and then its emptyView check skips
        // loading; this check covers a page that is already visible when its view is created.
        final boolean isVisibleToUser = getUserVisibleHint();
        if(isVisibleToUser) {
            loadBookings();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only once onCreateView has set emptyView, because loadBookings uses that view
        // straight away.
        if (isVisibleToUser && emptyView != null) {
            loadBookings();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code or request code leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOCATE_BOOKING:
                case REQUEST_TRACKING:
                    loadBookings();
                    break;
            }
        }
    }

    private void loadBookings() {
        final TaxiType taxiType = BookingStore.getTaxiType();

        // Nothing is sent when BookingStore has no taxi type or a request is already pending, so
        // repeated visibility changes do not stack up requests.
        if ((taxiType != null) && !loading) {
            loading = true;
            emptyView.setLoading(true);
            // Nothing is returned here; the list is filled when HitchBookingsCallback receives the
            // matching HitchGetBookingsResponse.
            GrabHitchAPI.getInstance().getBookings(taxiType.getId(), "passenger", false);
        }
    }

    private void showBookings(List<HitchBooking> bookings) {
        emptyView.setLoading(false);
        // Only WAITING, PICKING_UP and DROPPING_OFF bookings are kept, and null entries are
        // skipped. For example, [WAITING, COMPLETED, null, PICKING_UP] shows two rows. A list with
        // none of these states shows the empty view.
        if (bookings != null && bookings.size() > 0) {
            List<HitchBooking> newBookings = new ArrayList<>();
            int size = bookings.size();
            for (int i = 0; i < size; i++) {
                HitchBooking booking = bookings.get(i);
                if(booking != null) {
                    switch (booking.getBookingStatus()) {
                        case WAITING:
                        case PICKING_UP:
                        case DROPPING_OFF:
                            newBookings.add(booking);
                            break;
                    }
                }
            }
            adapter.setBookings(newBookings);
            scheduleScrollCheck(recyclerView);
        } else {
            // A null or empty list is passed on unchanged; the adapter turns null into an empty
            // list.
            adapter.setBookings(bookings);
            scheduleScrollCheck(recyclerView);
        }
    }

    /**
     * Clears any rows shown before, so the empty view appears after a failed load.
     */
    private void showError() {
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
        return new HitchBookingsCallback(this);
    }

    /**
     * Holds the fragment through a WeakReference, so the subscriber does not keep a discarded
     * fragment in memory. Once the fragment has been collected, events are ignored.
     */
    private static final class HitchBookingsCallback {

        private final WeakReference<HitchBookingFragment> fragment;

        public HitchBookingsCallback(HitchBookingFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Subscribe
        public void onGetHitchBookings(HitchGetBookingsResponse event) {
            final HitchBookingFragment f = this.fragment.get();
            // A null event, or a fragment that has been collected or is inactive, leaves
            // everything unchanged, including the loading flag.
            if ((f != null) && f.isFragmentActive() && (event != null)) {
                f.loading = false;
                if (event.isSuccess()) {
                    f.showBookings(event.getBookings());
                } else {

                    // An authorization error gets its own message and any other failure a generic
                    // one; both then go to showError.
                    if (event.isAuthorizationError()) {
                        Toast.makeText(f.getActivity(), f.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(f.getActivity(), "Failed to load Hitch Bookings", Toast.LENGTH_LONG).show();
                    }
                    f.showError();
                }
            }
        }

    }

}
