/*
 * Displays one category of hitch bookings (completed, in transit or cancelled) in a vertical
 * RecyclerView, with an EmptyView whose message depends on the category. The category comes from
 * the "booking_type" argument set by newInstance. The fragment does not fetch data itself. The
 * host activity pushes a list in through showBookings, the adapter redraws, and
 * BookingListEmptyListener shows or hides emptyView depending on whether the list is empty.
 */
package com.zalnonia.passenger.hitch.rides;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchBooking;
import com.zalnonia.passenger.ScrollAwareFragment;
import com.zalnonia.passenger.widget.EmptyView;

import java.util.List;

public class BookingListFragment extends ScrollAwareFragment {

    /**
     * Category values stored in the "booking_type" argument, from which updateEmptyView chooses
     * the empty message.
     */
    public static final int TYPE_COMPLETED = 1;
    public static final int TYPE_IN_TRANSIT = 2;
    public static final int TYPE_CANCELLED = 3;

    private RecyclerView recyclerView;
    private BookingListAdapter adapter;

    /**
     * Created with the fragment and handed to the adapter in onCreateView. It reaches back into
     * emptyView.
     */
    private ProgressListener emptyListener = new BookingListEmptyListener(this);
    private int bookingType;

    /**
     * Package-visible so that BookingListEmptyListener can toggle it. It stays null until
     * onCreateView runs.
     */
    EmptyView emptyView;

    public static BookingListFragment newInstance(int bookingType) {
        BookingListFragment fragment = new BookingListFragment();

        Bundle argument = new Bundle();
        argument.putInt("booking_type", bookingType);
        fragment.setArguments(argument);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hitch_rides, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.hitch_fragment_rides_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyView = (EmptyView) rootView.findViewById(R.id.hitch_fragment_rides_empty_view);

        recyclerView.setHasFixedSize(true);

        adapter = new BookingListAdapter(getContext());
        adapter.setEmptyListener(emptyListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Arguments survive fragment recreation, so the category is read again each time the view
        // is built.
        Bundle argument = getArguments();
        if (argument != null && argument.containsKey("booking_type")) {
            bookingType = argument.getInt("booking_type");
        } else {
            // Default to completed bookings
            bookingType = TYPE_COMPLETED;
        }

        updateEmptyView();

        return rootView;
    }

    /**
     * A value other than the three types leaves the EmptyView with its layout defaults. All three
     * types use the same image.
     */
    private void updateEmptyView() {
        switch (bookingType) {
            case TYPE_COMPLETED:
                emptyView.setMessage(getString(R.string.hitch_rides_empty_completed));
                emptyView.setImage(R.drawable.icon_advanced_booking_empty);
                break;
            case TYPE_IN_TRANSIT:
                emptyView.setMessage(getString(R.string.hitch_rides_empty_in_transit));
                emptyView.setImage(R.drawable.icon_advanced_booking_empty);
                break;
            case TYPE_CANCELLED:
                emptyView.setMessage(getString(R.string.hitch_rides_empty_cancelled));
                emptyView.setImage(R.drawable.icon_advanced_booking_empty);
                break;
        }
    }


    /**
     * Does nothing before onCreateView has created the adapter, so a list pushed earlier is not
     * shown until the next push. A null list shows as empty. After the update, a scroll check is
     * scheduled through the parent class.
     */
    protected void showBookings(final List<HitchBooking> bookings) {
        if (this.adapter != null) {
            this.adapter.setBookings(bookings);
            scheduleScrollCheck(recyclerView);
        }
    }

    @Override
    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }
}
