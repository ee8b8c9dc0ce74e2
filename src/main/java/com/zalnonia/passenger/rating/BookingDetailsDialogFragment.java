/*
 * Shows a dialog with a booking's id, pick-up and drop-off addresses, and an optional note to the
 * driver. showDetails creates the fragment with the booking id in its arguments, and onCreateView
 * reads that id and binds the text views. onActivityCreated then starts a loader that fetches the
 * booking by id, and onLoadFinished stores the result and fills the views through populateDetails.
 * onCreateDialog removes the title bar and onStart widens the dialog window to full width.
 */
package com.zalnonia.passenger.rating;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.PointOfInterest;
import com.zalnonia.passenger.TrackedFragment;
import com.zalnonia.passenger.utils.loader.BookingByIdLoader;

public class BookingDetailsDialogFragment extends TrackedFragment implements LoaderManager.LoaderCallbacks<Booking> {

    private static final String TAG = BookingDetailsDialogFragment.class.getSimpleName();
    /**
     * The only loader id this fragment knows; onCreateLoader and onLoadFinished throw for any
     * other id.
     */
    private static final int LOADER_BOOKING_BY_ID = 2;

    private TextView bookingIdText;
    private TextView pickUpText;
    private TextView dropOffText;
    /**
     * Taken from the arguments in onCreateView and shown as the booking id text, rather than any
     * id from the loaded booking.
     */
    private String bookingId;
    /**
     * Stays null until the loader delivers a booking; populateDetails does nothing while it is
     * null.
     */
    private Booking booking;
    private TextView driverNoteHeading;
    private TextView noteToDriverText;

    /**
     * Entry point for callers: builds the fragment with the id in its arguments and shows it with
     * the class's simple name as the tag.
     */
    public static void showDetails(final FragmentManager pFragmentManager, final String pBookingId) {
        newInstance(pBookingId).show(pFragmentManager, TAG);
    }

    private static BookingDetailsDialogFragment newInstance(final String pBookingId) {
        final BookingDetailsDialogFragment fragment = new BookingDetailsDialogFragment();

        final Bundle bundle = new Bundle();
        // The key must match the one read in onCreateView, or bookingId ends up null and the
        // loader is created with a null id.
        bundle.putString("bookingId", pBookingId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started after onCreateView, which has already read bookingId for onCreateLoader.
        getLoaderManager().initLoader(LOADER_BOOKING_BY_ID, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after the dialog exists, so the window is stretched to full width
        // while its height still wraps the content; skipped when there is no dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // A window feature has to be requested before content is added to the window, which is why
        // the title is removed here, before the dialog is handed back.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_booking_details_dialog, container, false);

        // getArguments() holds the id only when the fragment was made through newInstance; it is
        // read here, before onActivityCreated starts the loader that needs it.
        bookingId = getArguments().getString("bookingId");

        bookingIdText = (TextView) view.findViewById(R.id.booking_id);
        driverNoteHeading = (TextView) view.findViewById(R.id.tvDriverNoteHeading);
        noteToDriverText = (TextView) view.findViewById(R.id.tvNoteToDriver);
        pickUpText = (TextView) view.findViewById(R.id.booking_pick_up_text);
        dropOffText = (TextView) view.findViewById(R.id.booking_drop_off_text);

        return view;
    }

    private void populateDetails() {
        // Returns early when the fragment can no longer be used or the booking has not loaded, so
        // the views are never touched with missing data.
        if (!isFragmentUsable() || booking == null) {
            return;
        }

        bookingIdText.setText(bookingId);
        // The pick-up point is used without a null check, while a missing drop-off falls back to
        // the "no drop off" string.
        pickUpText.setText(booking.getPickUp().getAddress());
        final PointOfInterest dropOff = booking.getDropOff();
        dropOffText.setText(dropOff == null ? getString(R.string.history_no_drop_off) : dropOff.getAddress());

        final String remarkToDriver = booking.getRemarks();
        // TextUtils.isEmpty is true for both null and "", so either case hides the heading and the
        // note and clears the note text.
        final boolean hasDriverNote = !TextUtils.isEmpty(remarkToDriver);
        driverNoteHeading.setVisibility(hasDriverNote ? View.VISIBLE : View.GONE);
        noteToDriverText.setVisibility(hasDriverNote ? View.VISIBLE : View.GONE);
        noteToDriverText.setText(hasDriverNote ? remarkToDriver : "");
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    protected Object createTrackingToken() {
        return null;
    }

    @Override
    public Loader<Booking> onCreateLoader(final int id, final Bundle args) {
        switch (id) {
            case LOADER_BOOKING_BY_ID:
                // Uses the activity as context and the id read in onCreateView.
                return BookingByIdLoader.newInstance(getActivity(), bookingId, true);
            default:
                throw new IllegalArgumentException("Wrong loader id: " + id);
        }
    }

    @Override
    public void onLoadFinished(final Loader<Booking> pLoader, final Booking pData) {
        // Results that arrive after the fragment stops being usable are dropped without being
        // stored.
        if (!isFragmentUsable()) {
            return;
        }

        final int id = pLoader.getId();
        switch (id) {
            case LOADER_BOOKING_BY_ID:
                // pData may be null; populateDetails then leaves the views as they were.
                booking = pData;
                populateDetails();
                break;

            default:
                throw new IllegalArgumentException("Wrong loader id: " + id);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Booking> pLoader) {}
}
