/*
 * Shows the signed-in passenger's booking history in a RecyclerView backed by
 * BookingHistoryAdapter, with an EmptyView that shows a spinner while loading and stays visible
 * while the list is empty. onCreateView asks PassengerAPI for booking history, passing the stored
 * last update time when there is one. When the response event arrives, the weak-referenced
 * subscriber starts the loader with loaderId, and onLoadFinished hands the loaded bookings to the
 * adapter. Without a session id no request is made and the list is cleared at once. The adapter's
 * empty flag drives the EmptyView's visibility through BookingHistoryLoadingListener.
 */
package com.zalnonia.passenger.history;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.GetBookingHistoryResponse;
import com.zalnonia.passenger.ScrollAwareFragment;
import com.zalnonia.passenger.widget.EmptyView;

import java.lang.ref.WeakReference;
import java.util.List;

public class BookingHistoryFragment extends ScrollAwareFragment
        implements LoaderManager.LoaderCallbacks<List<Booking>> {

    // IDs
    private final int loaderId = 19;

    // UI
    private RecyclerView recyclerView;

    /**
     * Package-private so BookingHistoryLoadingListener can change its visibility; null until
     * onCreateView runs, which that listener checks for.
     */
    EmptyView emptyView;

    // bookings
    private BookingHistoryAdapter adapter;
    private OnFlagChangedListener listener;

    public BookingHistoryFragment() {
        // Made once per fragment instance; it only touches emptyView, so it does nothing harmful
        // before the view exists.
        listener = new BookingHistoryLoadingListener(BookingHistoryFragment.this);
    }

    public static BookingHistoryFragment newInstance() {
        BookingHistoryFragment fragment = new BookingHistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle bundle) {
        View rootView = li.inflate(R.layout.fragment_history, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.history_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyView = (EmptyView) rootView.findViewById(R.id.history_empty_view);
        emptyView.setMessage(getString(R.string.history_booking_empty));
        emptyView.setImage(R.drawable.icon_history_empty);
        emptyView.setVisibility(View.VISIBLE);
        // The spinner starts on and is turned off by onLoadFinished or, in the no-session branch
        // below, right after the list is cleared.
        emptyView.setLoading(true);

        // bookings
        adapter = new BookingHistoryAdapter(getContext());
        // Set before setBookings can run below, so the empty state it reports reaches the
        // EmptyView.
        adapter.setListener(listener);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        if (!PreferenceHelper.hasSessionId(getActivity())) {
            adapter.setBookings(null);
            emptyView.setLoading(false);
        } else {
            long lastUpdateTime = UserPrefs2.getInstance().getLastHistoryUpdateTime();
            // A stored time of 0 means no earlier update and is sent as null; the subscriber
            // reacts to GetBookingHistoryResponse events rather than to a return value here.
            PassengerAPI.getInstance().getBookingHistory(lastUpdateTime == 0L ? null : lastUpdateTime, null);
        }
        return rootView;
    }

    @Override
    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    protected Object createEventSubscriber() {
        return new BookingHistorySubscriber(this);
    }

    @Override
    public Loader<List<Booking>> onCreateLoader(int id, Bundle args) {
        emptyView.setLoading(true);
        return BookingListLoader.newInstance(getActivity(), 0);
    }

    @Override
    public void onLoadFinished(Loader<List<Booking>> loader, List<Booking> data) {
        // Results that arrive after the fragment became inactive, or before onCreateView built the
        // adapter, are dropped.
        if (!isFragmentActive() || adapter == null || loader == null)
            return;

        emptyView.setLoading(false);

        switch (loader.getId()) {
            case loaderId:
                // Only the loader with loaderId feeds the adapter; a result from any other id only
                // turns the spinner off.
                adapter.setBookings(data);
                scheduleScrollCheck(recyclerView);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Booking>> loader) {
        // On reset the loader's data must no longer be used, so the list is cleared and the empty
        // flag brings the EmptyView back.
        adapter.setBookings(null);
        scheduleScrollCheck(recyclerView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Returns before calling super while inactive or before views exist, so in those cases the
        // hint is not stored.
        if (!isFragmentActive() || emptyView == null) return;
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) scheduleScrollCheck(recyclerView);
    }

    private static final class BookingHistorySubscriber {
        private final WeakReference<BookingHistoryFragment> fragmentRef;

        public BookingHistorySubscriber(BookingHistoryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Subscribe
        public void onGetBookingHistory(GetBookingHistoryResponse eventModel) {
            final BookingHistoryFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isFragmentActive())
                return;

            // initLoader reuses an existing loader with the same id instead of making a new one,
            // so repeated responses deliver that loader's current data rather than restarting it.
            fragment.getLoaderManager().initLoader(fragment.loaderId, null, fragment);
        }
    }
}
