/*
 * Shows the user's advanced bookings in a list, or an empty-state view when there are none.
 * onCreateView builds the list and adapter and routes the adapter's empty-state report to
 * AdvancedEmptyStateListener. It then either shows an empty list at once, when no session id is
 * stored, or starts a loader. The loader's result reaches onLoadFinished, which hands it to the
 * adapter; the adapter's report then toggles emptyView. Every change of list content is followed
 * by scheduleScrollCheck on the recycler view.
 */
package com.zalnonia.passenger.schedule.advanced;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.zalnonia.passenger.ScrollAwareFragment;
import com.zalnonia.passenger.history.BookingListLoader;
import com.zalnonia.passenger.schedule.ScheduleCallback;
import com.zalnonia.passenger.widget.EmptyView;

import java.util.List;

public class AdvancedBookingFragment extends ScrollAwareFragment implements LoaderManager.LoaderCallbacks<List<Booking>> {

    /**
     * Identifies this fragment's loader in the LoaderManager; onLoadFinished only applies results
     * whose loader id matches this value.
     */
    private final int loaderId = 18;
    /**
     * The listener reaches emptyView through this fragment, so it has an effect only after
     * onCreateView has assigned that view.
     */
    private ScheduleCallback emptyStateListener = new AdvancedEmptyStateListener(this);

    private AdvancedBookingAdapter adapter;
    private RecyclerView recyclerView;

    EmptyView emptyView;

    public static AdvancedBookingFragment newInstance() {
        return new AdvancedBookingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.history_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        emptyView = (EmptyView) view.findViewById(R.id.history_empty_view);
        emptyView.setMessage(getString(R.string.advanced_booking_empty));
        emptyView.setImage(R.drawable.icon_advanced_booking_empty);

        adapter = new AdvancedBookingAdapter(getContext());
        adapter.setListener(emptyStateListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Without a session id no loader is started. The adapter is given null, which it turns
        // into an empty list, so the empty view appears right away.
        String sessionId = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            adapter.setBookings(null);
            scheduleScrollCheck(recyclerView);
        } else {
            // The LoaderManager calls onCreateLoader only if no loader with this id exists yet;
            // otherwise it reuses the existing one with these callbacks.
            getLoaderManager().initLoader(loaderId, null, this);
        }

        return view;
    }

    @Override
    protected String getScreenName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    public Loader<List<Booking>> onCreateLoader(int id, Bundle args) {
        // Switches the empty view into its loading state; onLoadFinished switches it back.
        emptyView.setLoading(true);
        return BookingListLoader.newInstance(getActivity(), 2);

    }

    @Override
    public void onLoadFinished(Loader<List<Booking>> loader, List<Booking> bookings) {
        // Results are dropped when the fragment is no longer active or the adapter has not been
        // built; in that case the loading state also stays on.
        if (isFragmentActive() && adapter != null && loader != null) {
            emptyView.setLoading(false);
            int id = loader.getId();
            switch (id) {
                case loaderId:
                    adapter.setBookings(bookings);
                    scheduleScrollCheck(recyclerView);
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Booking>> loader) {
        // The loader's data is no longer usable, so the list is emptied to stop the adapter
        // holding the old bookings.
        adapter.setBookings(null);
        scheduleScrollCheck(recyclerView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment is inactive or its view is absent, the call returns before the hint
        // reaches super; otherwise a page that has just become visible gets a scroll check.
        if (!isFragmentActive() || emptyView == null) {
            return;
        }

        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            scheduleScrollCheck(recyclerView);
        }
    }
}
