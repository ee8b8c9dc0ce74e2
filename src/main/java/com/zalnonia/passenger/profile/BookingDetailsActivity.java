/*
 * Shows one booking, named by the bookingId extra, with contact, cancel, support and expense-tag
 * actions. The booking is loaded through a BookingByIdLoader on loader id 2 or restored from saved
 * state, and updateViews draws every field from it. An expense-tag change goes to
 * TagBookingActivity, then updates the booking and calls editBookingTag. BookingTagHandler
 * receives the response on the event bus and reloads the booking on success. Phone numbers pass
 * from updateViews to onClick as view tags.
 */
package com.zalnonia.passenger.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.BookingStateEnum;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.preferences.ImageLoader;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.PassengerAPIConstant;
import com.solrazo.passenger.rest.model.EditBookingTagResponse;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.grabbiz.TagBookingActivity;
import com.zalnonia.passenger.support.SupportActivity;
import com.zalnonia.passenger.tracking.CancelBookingDialogs;
import com.zalnonia.passenger.tracking.FareAddressWidget;
import com.zalnonia.passenger.utils.SupportUtils;
import com.zalnonia.passenger.utils.loader.BookingByIdLoader;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class BookingDetailsActivity extends BaseActivity
        implements
        LoaderManager.LoaderCallbacks<Booking>,
        View.OnClickListener,
        FareAddressWidget.OnTagClickListener {

    private static final String logTag = BookingDetailsActivity.class.getSimpleName();

    /**
     * Taken from the launch intent; the screen finishes at once when it is missing or empty.
     */
    private String bookingId;

    private Toolbar toolbar;
    private TextView bookingIdText;
    private TextView driverNameText;
    private TextView plateNumberText;
    private TextView reminderText;
    private TextView ratingText;
    private FareAddressWidget fareAddress;
    private RatingBar ratingBar;
    private Button submitButton;
    private View callDriverButton;
    private View textDriverButton;
    private Button cancelButton;
    private TextView ratingHeader;

    /**
     * Null until the first load or restore. updateViews, onTagClick and the tag-result path all
     * read it.
     */
    private Booking booking;

    /**
     * Holds the activity weakly so the bus subscriber does not keep a finished screen alive.
     */
    private static final class BookingTagHandler {

        private final WeakReference<BookingDetailsActivity> activityRef;

        public BookingTagHandler(BookingDetailsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Subscribe
        public void onBookingTagUpdated(EditBookingTagResponse response) {
            BookingDetailsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // An authorization error or any unsuccessful response shows a retry toast; success
            // reloads the booking.
            if (response.isAuthorizationError() || !response.isSuccess()) {
                Toast.makeText(activity, R.string.error_try_again, Toast.LENGTH_SHORT).show();
            } else {
                activity.loadBooking();
            }
        }

    }

    /**
     * The id is stored under the "bookingId" extra, the key onCreate reads.
     */
    public static Intent createIntent(Context context, String bookingId) {
        Intent intent = new Intent(context, BookingDetailsActivity.class);
        intent.putExtra("bookingId", bookingId);
        return intent;
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking_details);

        Intent intent = getIntent();
        bookingId = intent != null ? intent.getStringExtra("bookingId") : null;
        // Returns right after finish, so no views are looked up for a screen without a booking.
        if (TextUtils.isEmpty(bookingId)) {
            finish();
            return;
        }

        // Setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bookingIdText = (TextView) findViewById(R.id.tvBookingId);
        driverNameText = (TextView) findViewById(R.id.tvDriverName);
        plateNumberText = (TextView) findViewById(R.id.tvDriverPlateNumber);
        reminderText = (TextView) findViewById(R.id.tvReminder);
        ratingText = (TextView) findViewById(R.id.detail_txt_rating_text);
        fareAddress = (FareAddressWidget) findViewById(R.id.fareAddress);
        fareAddress.setOnItemClickListener(this);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        textDriverButton = findViewById(R.id.ibTextDriver);
        callDriverButton = findViewById(R.id.ibCallDriver);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        ratingHeader = (TextView) findViewById(R.id.ratingHeader);

        // Load driver photo
        String driverId = Uri.encode(bookingId);
        // The URI-encoded booking id fills the %driverId% slot of the picture path, so characters
        // such as / or spaces cannot split the path. The default driver icon shows until the image
        // loads.
        String url = PassengerAPIConstant.API_URL_BASE +
                "/api/passenger/v2/bookings/%driverId%/driverpicture".replace("%driverId%", driverId);

        RoundedImageView civDriverPhoto = (RoundedImageView) findViewById(R.id.civDriverPhoto);
        ImageLoader.getPicasso(this)
                .load(url)
                .fit()
                .placeholder(R.drawable.ic_default_driver)
                .into(civDriverPhoto);

        // A restored booking is redrawn directly, with no network load. A screen recreated before
        // its first load finished has none saved, and loads it.
        if (savedInstanceState != null && savedInstanceState.getParcelable("booking") != null) {
            booking = (Booking) savedInstanceState.getParcelable("booking");
            updateViews();
        } else {
            loadBooking();
        }
    }

    private void loadBooking() {
        // Loader id 2. On the first call initLoader creates the loader through onCreateLoader; if
        // one already exists under that id, it is reused instead of rebuilt.
        getSupportLoaderManager().initLoader(2, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the booking, which is null before the first load, so onCreate can redraw without a
        // network load.
        outState.putParcelable("booking", booking);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected Object createEventSubscriber() {
        return new BookingTagHandler(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving after the activity stops being alive are ignored.
        if (!isActivityAlive()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ibTextDriver:
                // updateViews stored the number as the tag. A missing, non-String or empty tag
                // does nothing; otherwise an sms: URI to that number is opened.
                Object drivernumberTag = v.getTag();
                if (drivernumberTag instanceof String) {
                    String drivernumber = (String) drivernumberTag;
                    if (!TextUtils.isEmpty(drivernumber))
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", drivernumber, null)));
                }
                break;
            case R.id.ibCallDriver:
                Object driverNumberTag = v.getTag();
                if (driverNumberTag instanceof String) {
                    String drivernumber = (String) driverNumberTag;
                    if (!TextUtils.isEmpty(drivernumber)) {
                        SupportUtils.dialPhone(this, drivernumber);
                    }
                }
                break;
            case R.id.btnSubmit:
                SupportActivity.start(this, bookingId);
                break;
            case R.id.btnCancel:
                // Request code 100 is the one on which onActivityResult finishes this screen after
                // a confirmed cancel.
                CancelBookingDialogs.showCancelConfirm(getActivityFragmentManager(),
                        bookingId,
                        getString(R.string.cancel_booking_advance_confirm_message),
                        100);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are acted on; any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100: {
                    finish();
                    break;
                }
                case 101: {
                    // Code 101 is the tag picker that onTagClick starts.
                    int groupId = data.getIntExtra("EXTRA_GROUP_ID", 0);
                    String selectedTag = data.getStringExtra("EXTRA_TAG");
                    String selectedCode = data.getStringExtra("EXTRA_CODE");
                    String selectedDescription = data.getStringExtra("EXTRA_DESCRIPTION");

                    // Update booking object and call edit booking tag API
                    booking.setExpenseTag(selectedTag);
                    // A PERSONAL tag clears the expense code and description, while any other tag
                    // keeps the picked ones. The analytics call below reads these stored values.
                    booking.setExpenseCode(selectedTag.equals("PERSONAL") ? null : selectedCode);
                    booking.setExpenseDescription(selectedTag.equals("PERSONAL") ? null : selectedDescription);
                    booking.setUserGroupId(groupId);
                    // The response arrives as an EditBookingTagResponse in BookingTagHandler.
                    PassengerAPI.getInstance().editBookingTag(booking);

                    // Send analytics
                    AnalyticsTracker.getInstance().updateBookingTag(bookingId,
                            "COMPLETED", selectedTag, booking.getExpenseCode(), booking.getExpenseDescription(), this);
                    break;
                }
            }
        }
    }

    @Override
    public Loader<Booking> onCreateLoader(int id, Bundle args) {
        // Builds the loader for bookingId; the id argument is not used.
        return BookingByIdLoader.newInstance(this, bookingId, true);
    }

    @Override
    public void onLoadFinished(Loader<Booking> loader, Booking result) {
        if (!isActivityAlive()) {
            return;
        }

        // A null booking closes the screen. Otherwise the booking is kept for saved state and
        // redrawn.
        if (result == null) {
            finish();
        } else {
            booking = result;
            updateViews();
        }
    }

    private void updateViews() {
        // Two flags drive visibility. Advance-awarded shows the call and cancel buttons and the
        // reminder, and shows the text button only without a virtual number. Cancelled shows the
        // reminder. Every other booking shows the rating instead. E.g. cancelled only: reminder
        // visible, while call, text, cancel and rating are hidden.
        boolean advanceAwarded = BookingStateEnum.ADVANCE_AWARDED.equals(booking.getState());
        boolean cancelled = booking.isCancelled();

        // The text button appears only for an advance-awarded booking with no virtual number. Both
        // buttons carry, as tag, the first non-empty of the virtual number and then the driver's
        // number.
        textDriverButton.setVisibility(advanceAwarded && TextUtils.isEmpty(booking.getDriverVirtualPhoneNumber()) ? View.VISIBLE : View.GONE);

        String phoneNumber = SupportUtils.firstNonEmpty(
                booking.getDriverVirtualPhoneNumber(), booking.getDriverPhoneNum()
        );

        textDriverButton.setTag(phoneNumber);

        callDriverButton.setVisibility(advanceAwarded ? View.VISIBLE : View.GONE);
        callDriverButton.setTag(phoneNumber);

        cancelButton.setVisibility(advanceAwarded ? View.VISIBLE : View.GONE);

        reminderText.setVisibility(advanceAwarded || cancelled ? View.VISIBLE : View.GONE);
        ratingBar.setVisibility(advanceAwarded || cancelled ? View.GONE : View.VISIBLE);
        ratingText.setVisibility(advanceAwarded || cancelled ? View.GONE : View.VISIBLE);
        ratingHeader.setVisibility(cancelled || advanceAwarded ? View.GONE : View.VISIBLE);
        // Handle UI for advance booking
        reminderText.setText(advanceAwarded ? R.string.advance_booking_reminder : R.string.cancelled_booking_reminder);
        // The submit button opens support in both cases; only its label changes between contact
        // support and report an issue.
        submitButton.setText(advanceAwarded ? R.string.contact_support : R.string.report_an_issue);

        fareAddress.setupView(booking);

        ratingBar.setRating(booking.getRating());
        ratingText.setText(ratingToText(booking.getRating()));
        // Indicator mode makes the bar display-only, so the user cannot change the shown rating.
        ratingBar.setIsIndicator(true);

        Calendar date = booking.getDateTime();
        if (date != null) {
            // Lowercase am and pm in the formatted date are uppercased, e.g. "3:15 pm" becomes
            // "3:15 PM". The booking id text is set only when a date exists.
            toolbar.setTitle(DateFormatter.formatDateTimeComma(date)
                    .replace("am", "AM")
                    .replace("pm", "PM")
            );
            bookingIdText.setText(booking.getBookingId());
        }

        driverNameText.setText(booking.getDriverName());
        plateNumberText.setText(booking.getDriverPlateNum());
    }

    private String ratingToText(float rating) {

        // Ranges: exactly 5 is five stars, [4,5) four, [3,4) three, [2,3) two and (0,2) one. Zero,
        // negatives, values above 5 and NaN give an empty string. E.g. 4.5 gives four_star and 1.2
        // gives one_star.
        if (rating == 5f) {
            return getString(R.string.five_star);
        } else if (rating >= 4 && rating < 5) {
            return getString(R.string.four_star);
        } else if (rating >= 3 && rating < 4) {
            return getString(R.string.three_star);
        } else if (rating >= 2 && rating < 3) {
            return getString(R.string.two_star);
        } else if (rating > 0 && rating < 2) {
            return getString(R.string.one_star);
        } else {
            return "";
        }
    }

    @Override
    public void onLoaderReset(Loader<Booking> loader) {
    }

    @Override
    public void onTagClick() {
        // Opens the tag picker with request code 101 and the booking's current tag values;
        // onActivityResult handles the result.
        TagBookingActivity.start(this, 101, booking.getUserGroupId(), booking.getExpenseTag(), booking.getExpenseCode(), booking.getExpenseDescription(),
                false, !booking.isPaidByGroup());
    }
}
