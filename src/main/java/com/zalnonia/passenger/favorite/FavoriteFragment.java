/*
 * Shows the saved favorite bookings in a RecyclerView, with an EmptyView as fallback. On view
 * creation it builds a FavoriteAdapter whose empty-state changes toggle the EmptyView through
 * FavoriteFragmentEmptyListener. It then either shows the empty state at once, when no session id
 * is stored, or starts a loader. The loader callbacks drive the EmptyView's loading indicator and
 * push results into the adapter, followed by a scroll check.
 */
package com.zalnonia.passenger.favorite;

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
import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.zalnonia.passenger.ScrollAwareFragment;
import com.zalnonia.passenger.history.BookingListLoader;
import com.zalnonia.passenger.widget.EmptyView;

import java.util.List;

public class FavoriteFragment extends ScrollAwareFragment implements LoaderManager.LoaderCallbacks<List<Booking>> {

    private final int loaderId = 20;
    private FavoriteAdapter.EmptyStateListener adapterListener = new FavoriteFragmentEmptyListener(this);

    private RecyclerView recyclerView;
    private FavoriteAdapter adapter;
    EmptyView emptyView;

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    public FavoriteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.history_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        emptyView = (EmptyView) rootView.findViewById(R.id.history_empty_view);
        emptyView.setMessage(getString(R.string.profile_empty_fav));
        emptyView.setImage(R.drawable.profile_empty_fav);

        // Whether recent active bookings exist is read once, here. The adapter hands this to every
        // row, where it disables the book button.
        boolean hasBookings = !BookingDao.getInstance().getRecentActiveBookings().isEmpty();
        adapter = new FavoriteAdapter(getContext(), hasBookings);
        // The listener must be attached before any setBookings call below, so that the first
        // result updates the empty view.
        adapter.setEmptyStateListener(adapterListener);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // With no session id the loader is never started and the list is cleared at once, which
        // makes the empty view visible.
        if (TextUtils.isEmpty(UserPrefs2.getInstance().getSessionId())) {
            adapter.setBookings(null);
        } else {
            getLoaderManager().initLoader(loaderId, null, this);
        }
        return rootView;
    }

    @Override
    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    public Loader<List<Booking>> onCreateLoader(int id, Bundle args) {
        // The loading indicator set here is cleared only in onLoadFinished.
        emptyView.setLoading(true);
        return BookingListLoader.newInstance(getActivity(), 1);
    }

    @Override
    public void onLoadFinished(Loader<List<Booking>> loader, List<Booking> data) {
        // Results that arrive after the fragment is no longer active are dropped, and the loading
        // indicator stays as it was.
        if (isFragmentActive() == false) {
            return;
        }
        if (adapter == null || loader == null) {
            return;
        }
        emptyView.setLoading(false);

        switch (loader.getId()) {
            case loaderId:
                adapter.setBookings(data);
                scheduleScrollCheck(recyclerView);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Booking>> loader) {
        adapter.setBookings(null);
        scheduleScrollCheck(recyclerView);
    }
}
