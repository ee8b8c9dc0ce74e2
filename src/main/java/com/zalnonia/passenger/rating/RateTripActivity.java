/*
 * Screen where the passenger rates a finished trip with stars, optional comments and, for poor
 * ratings, a grid of multiple-choice reasons. onCreate binds the views, restores the reason list
 * or requests it from the API, starts a loader for the booking and reports the booking as
 * complete. API responses reach the private event handler: the reason list fills the grid, and the
 * rating response decides between the app-rating prompt, the referral screen or finishing. rating,
 * selectedMcq and mcqList are shared by many methods and kept across recreation, with selectedMcq
 * indexed in step with mcqList. Collapsing the app bar fades the questions in.
 */
package com.zalnonia.passenger.rating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.grabbike.passenger.R;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.RateDriverMCQ;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.preferences.ImageLoader;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.NumberFormatter;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.PassengerAPIConstant;
import com.solrazo.passenger.rest.model.GetRateDriverMcqResponse;
import com.solrazo.passenger.rest.model.RateDriverResponse;
import com.solrazo.passenger.rest.model.features.FeatureReferral;
import com.solrazo.passenger.rest.model.features.FeatureResponse;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.referral.PRFActivity;
import com.zalnonia.passenger.support.SupportActivity;
import com.zalnonia.passenger.utils.KeyboardUtils;
import com.zalnonia.passenger.utils.SupportUtils;
import com.zalnonia.passenger.utils.TypefaceUtils;
import com.zalnonia.passenger.utils.loader.BookingByIdLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RateTripActivity extends BaseActivity implements DialogInterface.OnDismissListener, AppBarLayout.OnOffsetChangedListener, LoaderManager.LoaderCallbacks<Booking>,
        TextWatcher, View.OnClickListener, View.OnTouchListener, RatingBar.OnRatingBarChangeListener, RateOurAppWidget.RateAppWidgetListener,
        RateTripContracts.RatingPromptView {

    private static final String TAG = RateTripActivity.class.getSimpleName();

    /**
     * Saved-state keys for the three fields restored in onCreate and written in
     * onSaveInstanceState.
     */
    private static final String KEY_RATING = "RateTripActivity.rating";
    private static final String KEY_SELECTED_MCQ = "RateTripActivity.selectedMcq";
    private static final String KEY_MCQ_LIST = "RateTripActivity.mcqList";

    /**
     * Written by createIntent and read in onCreate to get bookingId.
     */
    private static final String EXTRA_BOOKING_ID = "RateTripActivity.BookingId";

    /**
     * The only loader id; onCreateLoader and onLoadFinished throw for any other.
     */
    private static final int LOADER_BOOKING_BY_ID = 2;

    private AppBarLayout appBarLayout;
    private TextView thankYouTextView;
    private TextView ratingHeader;
    private TextView bookingDateText, bookingTimeText;
    private RatingBar ratingBar;
    private TextView bookingCostHeader;
    private TextView tripCostText;
    private RoundedImageView driverImage;
    private TextView tipTextView;
    private TextView promoTextView;
    private EditText feedbackEditText;
    private Button submitButton;
    private RateOurAppWidget rateOurAppWidget;
    private LinearLayout tipPromoContainer;
    private View horizontalSeparator;

    private LinearLayout questionContainer;
    private GridLayout mcqGrid;
    private TextView header;
    private View tipLayout;
    private View promoLayout;

    /**
     * 0 means no stars chosen yet, which keeps submit disabled; anything below 4 counts as a poor
     * rating.
     */
    private float rating;
    private String bookingId;
    /**
     * One flag per entry of mcqList, at the same index; null until a list is shown, and
     * reallocated by showMcqList when the list size changes.
     */
    private boolean[] selectedMcq;
    private ArrayList<RateDriverMCQ> mcqList;

    /**
     * Set by onLoadFinished; submit writes the chosen rating into it and the event handler reads
     * it back, so it must be loaded before submit is pressed.
     */
    private Booking booking;

    /**
     * Filled by the event handler from the feature config for the current country, and read by
     * isReferralTriggered.
     */
    private FeatureReferral.FeatureReferralCountry referralCountry;

    private Picasso imageLoader;
    private RateTripContracts.RatingPromptPolicy ratingPromptPolicy;

    public static void start(Context context, String bookingId) {
        context.startActivity(createIntent(context, bookingId));
    }

    public static Intent createIntent(Context context, String bookingId) {
        final Intent intent = new Intent(context, RateTripActivity.class);
        intent.putExtra(EXTRA_BOOKING_ID, bookingId);
        return intent;
    }

    @Override
    public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
        if (!isActivityAlive()) {
            return;
        }

        this.rating = rating;
        refreshRatingViews();
        appBarLayout.setExpanded(false, true);
    }

    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
        if (!isActivityAlive() || appBarLayout == null) {
            return;
        }
        // Skipping a zero range avoids dividing by zero when the bar cannot scroll.
        final int totalScrollRange = appBarLayout.getTotalScrollRange();
        if (totalScrollRange != 0) {
            // Fraction collapsed, 0 to 1; for example a range of 300 and an offset of -150 give
            // 0.5.
            final float offsetAlpha = Math.abs(verticalOffset) * (1 / (float) totalScrollRange);

            questionContainer.setAlpha(offsetAlpha);
            // Header and thank-you text fade out as the bar collapses only once a rating exists;
            // with no rating they stay fully opaque.
            ratingHeader.setAlpha(rating > 0f ? 1 - offsetAlpha : 1);
            thankYouTextView.setAlpha(rating > 0f ? 1 - offsetAlpha : 1);
        }

        // An offset of 0 means the bar is fully expanded again, so the keyboard for the feedback
        // field is hidden.
        if (verticalOffset == 0) {
            KeyboardUtils.hideKeyboard(this);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rate_trip);

        final Intent intent = getIntent();

        thankYouTextView = (TextView) findViewById(R.id.thank_you_textview);
        ratingHeader = (TextView) findViewById(R.id.rating_header);

        appBarLayout = (AppBarLayout) findViewById(R.id.rating_appbar_layout);

        bookingDateText = (TextView) findViewById(R.id.booking_date_tv);
        bookingTimeText = (TextView) findViewById(R.id.booking_time_tv);
        bookingCostHeader = (TextView) findViewById(R.id.booking_cost_header);
        tripCostText = (TextView) findViewById(R.id.trip_cost);

        tipPromoContainer = (LinearLayout) findViewById(R.id.llTipPromo);
        horizontalSeparator = findViewById(R.id.vHorizontalSeparator);
        promoLayout = findViewById(R.id.llPromo);
        tipLayout = findViewById(R.id.llTip);
        tipTextView = (TextView) findViewById(R.id.tvTip);
        promoTextView = (TextView) findViewById(R.id.tvPromo);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // rating is still 0 here on a fresh start; the value restored below is applied by the
        // second setRating further down.
        ratingBar.setRating(rating);
        ratingBar.setOnRatingBarChangeListener(this);
        driverImage = (RoundedImageView) findViewById(R.id.driver_image);

        questionContainer = (LinearLayout) findViewById(R.id.rating_question_container);
        header = (TextView) findViewById(R.id.header);
        feedbackEditText = (EditText) findViewById(R.id.trip_feedback);
        submitButton = (Button) findViewById(R.id.submit_btn);
        mcqGrid = (GridLayout) findViewById(R.id.rating_mcq_grid);

        PreferenceHelper.setHasJustCompletedBooking(RateTripActivity.this, true);

        imageLoader = ImageLoader.getPicasso(this);

        // Must agree with columnCount in showMcqList, which places each choice by row and column.
        mcqGrid.setColumnCount(3);

        if (intent != null) {
            bookingId = intent.getStringExtra(EXTRA_BOOKING_ID);
        }

        // After recreation the saved reason list is shown directly; otherwise it is requested and
        // arrives in onReceiveMcqQuestion.
        if (savedInstanceState != null) {
            rating = savedInstanceState.getFloat(KEY_RATING, 0f);
            selectedMcq = savedInstanceState.getBooleanArray(KEY_SELECTED_MCQ);
            mcqList = savedInstanceState.getParcelableArrayList(KEY_MCQ_LIST);
            showMcqList(mcqList);
        } else {
            PassengerAPI.getInstance().getRateDriverMcqList();
        }

        // Applies the current or restored rating to the submit button, header and grid.
        refreshRatingViews();

        rateOurAppWidget = (RateOurAppWidget) findViewById(R.id.rate_our_app_widget);
        rateOurAppWidget.setRateAppWidgetListener(this);

        findViewById(R.id.img_cancel_rating).setOnClickListener(this);
        findViewById(R.id.rate_trip_details).setOnClickListener(this);

        appBarLayout.addOnOffsetChangedListener(this);
        // Set again now that rating may have been restored from saved state.
        ratingBar.setRating(rating);
        ratingBar.setOnRatingBarChangeListener(this);
        submitButton.setOnClickListener(this);
        feedbackEditText.setOnTouchListener(this);
        feedbackEditText.setTypeface(TypefaceUtils.getLightItalicTypeface(this));
        feedbackEditText.addTextChangedListener(this);

        // Must use LOADER_BOOKING_BY_ID; any other id throws in onCreateLoader.
        getSupportLoaderManager().initLoader(LOADER_BOOKING_BY_ID, null, this);
        // Reports the booking as completed to the API using the id from the intent.
        completeBooking2();

        // The policy gets this activity as its view, through which it can show the rate-our-app
        // widget.
        ratingPromptPolicy = new DefaultRatingPromptPolicy(new BookingHistoryProvider(getApplicationContext()), this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putFloat(KEY_RATING, rating);
        // Either array may be null when no reason list has been shown yet.
        outState.putBooleanArray(KEY_SELECTED_MCQ, selectedMcq);
        outState.putParcelableArrayList(KEY_MCQ_LIST, mcqList);
        super.onSaveInstanceState(outState);
    }

    private void completeBooking2() {
        PassengerAPI.getInstance().completeBooking(bookingId);
    }

    @Override
    public void onClick(final View view) {
        if (!isActivityAlive()) {
            return;
        }

        switch (view.getId()) {

            case R.id.rate_trip_details:
                BookingDetailsDialogFragment.showDetails(getSupportFragmentManager(), bookingId);
                break;

            case R.id.img_cancel_rating:
                finish();
                break;

            case R.id.mcq_parent_view:
                // The tag was set to the holder in showMcqList; the click toggles the choice at
                // its index.
                final McqViewHolder viewHolder = (McqViewHolder) view.getTag();
                final boolean selected = !selectedMcq[viewHolder.index];
                setMcqSelected(selected, viewHolder);
                break;

            case R.id.submit_btn:
                final List<String> mcqList = new ArrayList<>();
                // selectedMcq is null when no reason list was shown, which counts as zero choices.
                final int numOfMcq = selectedMcq == null ? 0 : selectedMcq.length;

                for (int i = 0; i < numOfMcq; i++) {
                    if (selectedMcq[i]) {
                        // Collects the ids of the chosen reasons, in list order.
                        mcqList.add(this.mcqList.get(i).getId());
                    }
                }

                // A poor rating must name at least one reason when reasons exist; the toast is
                // shown and nothing is sent.
                if (numOfMcq != 0 && isPoorRating() && mcqList.isEmpty()) {
                    Toast.makeText(this, R.string.rate_trip_poor_rating_mcq_alert, Toast.LENGTH_SHORT).show();
                    break;
                }

                // The button is made non-clickable so the rating cannot be sent twice while the
                // request is in flight.
                submitButton.setClickable(false);
                submitButton.setText(getResources().getString(R.string.rate_btn_submitting));
                final String comments = feedbackEditText.getText().toString();

                // The rating is kept on the booking so the response handler can read it. Half
                // stars are rounded for the API, for example 3.5 is sent as 4.
                booking.setRating(rating);
                PassengerAPI.getInstance().rateDriver(bookingId, Math.round(rating), comments, mcqList);
                break;
            default:
                break;
        }
    }

    @Override
    public void showRatingWidget() {
        // The widget may not be bound yet, in which case nothing is shown.
        if (rateOurAppWidget != null) {
            rateOurAppWidget.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCloseClicked() {
        finish();
    }

    @Override
    public void onRateUsClicked() {
        if (isActivityAlive()) {
            SupportUtils.openMarketPage(RateTripActivity.this);
            finish();
        }
    }

    @Override
    public void onSendFeedbackClicked() {
        if (isActivityAlive()) {
            SupportActivity.start(RateTripActivity.this, bookingId);
            finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != null) {
            // While a finger is down on the feedback field, its parent is kept from taking over
            // the touch, so the field can scroll its own text; ACTION_UP hands control back.
            // Returning false lets the field still handle the event itself.
            v.getParent().requestDisallowInterceptTouchEvent(true);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field uses the light italic face and typed text the regular face.
        final boolean na = s == null || s.length() == 0;
        feedbackEditText.setTypeface(na ? TypefaceUtils.getLightItalicTypeface(this) : TypefaceUtils.getRegularTypeface(this));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Keeps the selection array, the view's activated state and the icon in step; the highlighted
     * icon is used when selected, and an empty URL leaves the current icon unchanged.
     */
    private void setMcqSelected(final boolean selected, final McqViewHolder viewHolder) {
        selectedMcq[viewHolder.index] = selected;
        viewHolder.view.setActivated(selected);

        final RateDriverMCQ mcq = mcqList.get(viewHolder.index);

        final String iconUrl;
        if (selected) {
            iconUrl = mcq.getHighlightedIconUrl();
        } else {
            iconUrl = mcq.getIconUrl();
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            imageLoader.load(iconUrl).fit().into(viewHolder.iconView);
        }
    }

    /**
     * Event subscriber returned by createEventSubscriber; it reaches the activity through a weak
     * reference and returns early when it is gone.
     */
    private final class RateTripEventHandler {

        private final WeakReference<RateTripActivity> activityRef;

        public RateTripEventHandler(final RateTripActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @com.squareup.otto.Subscribe
        public void onRateSubmitted(final RateDriverResponse response) {
            final RateTripActivity activity = activityRef.get();
            if (activity == null || !activity.isActivityAlive() || response == null) {
                return;
            }

            final Integer httpStatus = response.getHttpStatus();
            Logger.debug(TAG, "Http status code: " + httpStatus);
            // Only a missing status or 204 counts as success; any other status closes the screen
            // without storing the rating.
            if (httpStatus != null && httpStatus != 204) {
                Logger.error(TAG, "Http status code " + httpStatus + ", is not something we expected there.");
                activity.finish();
                return;
            }
            // Reads back the rating written into the booking at submit, rounded: 4.5 becomes 5.
            final int ratingValue = Math.round(activity.booking.getRating());
            PreferenceHelper.setLastRating(activity, ratingValue);
            // Five stars with the policy agreeing shows the rate-our-app widget and keeps the
            // screen open. Five stars without it fails both later checks and finishes.
            if (ratingValue == 5 && activity.ratingPromptPolicy.shouldShowPrompt()) {
                RateTripActivity.this.ratingPromptPolicy.promptRating();
            } else if (ratingValue > 0 && ratingValue <= 4) {
                // Reaching here with a rating that is not poor means the rounded value is 4 and
                // the raw rating is at least 4, so 4.0 qualifies while 3.5, which also rounds to
                // 4, finishes at once.
                if (!activity.isPoorRating()) {
                    final String countryCode = LocationProvider.getInstance().getCountryCode();
                    final FeatureReferral featureReferral =
                            FeatureResponse.getFeatureReferral(PreferenceHelper.getFeatureApiResponse(activity));
                    // The referral config comes from the cached feature response and is only used
                    // when a country code is known.
                    if (!TextUtils.isEmpty(countryCode) && featureReferral != null) {
                        FeatureReferral.FeatureReferralCountry countryFeatureReferral =
                                featureReferral.getCountryReferralCountry(countryCode);
                        if (countryFeatureReferral != null) {
                            activity.referralCountry = countryFeatureReferral;
                        }
                    }

                    // When the country's referral triggers include "RATING", the referral screen
                    // opens and this screen is left open.
                    if (isReferralTriggered("RATING")) {
                        PRFActivity.start(activity);
                        return;
                    }
                }
                activity.finish();
            } else {
                activity.finish();
            }
        }

        @com.squareup.otto.Subscribe
        public void onReceiveMcqQuestion(final GetRateDriverMcqResponse response) {
            final RateTripActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Any failed or missing response closes the whole rating screen, not just the grid.
            if (!activity.isActivityAlive() || response == null || !response.isSuccess() || activity.mcqGrid == null) {
                activity.finish();
                return;
            }

            activity.showMcqList(response.getMcqList());
        }
    }

    /**
     * True only when a referral country is set, the trigger is non-empty and it is in that
     * country's trigger list.
     */
    public boolean isReferralTriggered(final String trigger) {
        return referralCountry != null && !TextUtils.isEmpty(trigger)
                && referralCountry.triggers != null && referralCountry.triggers.contains(trigger);
    }

    private void refreshRatingViews() {
        if (!isActivityAlive()) {
            return;
        }

        // Submit stays disabled until at least one star is chosen.
        submitButton.setEnabled(rating > 0f);

        final boolean poorRating = isPoorRating();

        header.setText(poorRating ? R.string.rate_trip_driver_improvements : R.string.rate_trip_driver_good_trip);
        // With no rating yet, 0 counts as poor, so the improvements header and the grid show from
        // the start.
        mcqGrid.setVisibility(poorRating ? View.VISIBLE : View.GONE);
    }

    private boolean isPoorRating() {
        // For example 3.5 is poor and 4.0 is not.
        return rating < 4f;
    }

    @Override
    protected String getScreenName() {
        return "RATE TRIP";
    }

    @Override
    protected Object createEventSubscriber() {
        // The returned handler receives the API responses through its @Subscribe methods.
        return new RateTripEventHandler(this);
    }

    @Override
    public Loader<Booking> onCreateLoader(final int id, final Bundle args) {
        switch (id) {
            case LOADER_BOOKING_BY_ID:
                return BookingByIdLoader.newInstance(this, bookingId, true);
            default:
                throw new IllegalArgumentException("Wrong loader id: " + id);
        }
    }

    @Override
    public void onLoadFinished(final Loader<Booking> loader, final Booking booking) {
        if (!isActivityAlive()) {
            return;
        }

        // A missing booking closes the screen, since submit needs it.
        if (booking == null) {
            finish();
            return;
        }

        final int id = loader.getId();
        switch (id) {
            case LOADER_BOOKING_BY_ID:
                this.booking = booking;
                if (bookingDateText == null) {
                    return;
                }

                Calendar bookingDateTime = this.booking.getDateTime();

                if (bookingDateTime != null) {
                    bookingDateText.setText(DateFormatter.formatLongDate(bookingDateTime));
                    bookingTimeText.setText(DateFormatter.formatTime(bookingDateTime));
                }

                // The bar takes input once the booking is loaded, and the current rating is
                // applied again.
                ratingBar.setIsIndicator(false);
                ratingBar.setRating(rating);

                final String currencySymbol = this.booking.getCurrencySymbol();
                final int fareLower = this.booking.getFareLower();
                final int fareHigher = this.booking.getFareUpper();

                final String bookingCost;
                // A zero at either end shows the currency symbol and dashes; equal ends show one
                // fixed price and switch the header to the fixed fare text; otherwise a range,
                // such as 10 and 15, is shown.
                if (fareLower == 0 || fareHigher == 0) {
                    bookingCost = currencySymbol + "---";

                } else if (fareLower == fareHigher) {
                    bookingCost = getResources().getString(R.string.trip_cost_fixed, booking.getCurrencySymbol(),
                            NumberFormatter.formatCompact(booking.getFareUpper()));
                    bookingCostHeader.setText(getResources().getString(R.string.fare_type_fixed));
                } else {
                    bookingCost = getResources().getString(R.string
                                    .trip_cost_range, currencySymbol,
                            NumberFormatter.formatCompact(fareLower),
                            NumberFormatter.formatCompact(fareHigher));
                }

                tripCostText.setText(bookingCost);

                final int tipsValue = this.booking.getTipsValue();
                // Tip is shown as the currency symbol followed by the whole amount, and hidden
                // when it is 0 or less.
                tipTextView.setText(tipsValue > 0 ? currencySymbol + tipsValue : null);
                tipLayout.setVisibility(tipsValue > 0 ? View.VISIBLE : View.GONE);

                final boolean hasPromo = !TextUtils.isEmpty(this.booking.getPromoCode());
                promoTextView.setText(hasPromo ? this.booking.getPromoCode() : null);
                promoLayout.setVisibility(hasPromo ? View.VISIBLE : View.GONE);

                // The separator appears only when both tip and promo are shown; the container
                // appears when either is.
                horizontalSeparator.setVisibility(tipsValue > 0 && hasPromo ? View.VISIBLE : View.GONE);
                tipPromoContainer.setVisibility(tipsValue > 0 || hasPromo ? View.VISIBLE : View.GONE);

                final String driverId = booking.getDriverId();
                Logger.debug(TAG, "driver ID " + driverId);
                if (!TextUtils.isEmpty(driverId)) {
                    // The driver id is URL-encoded before it replaces the placeholder in the
                    // picture path.
                    final String encodedDriverId = Uri.encode(driverId);
                    final String imageUrl = PassengerAPIConstant.API_URL_BASE +
                            "/api/passenger/v2/bookings/%driverId%/driverpicture"
                                    .replace("%driverId%", encodedDriverId);
                    Logger.debug(TAG, imageUrl);

                    imageLoader.load(imageUrl)
                            .fit()
                            .placeholder(R.drawable.ic_default_driver)
                            .into(driverImage);
                }
                break;

            default:
                throw new IllegalArgumentException("Wrong loader id: " + id);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Booking> pLoader) {

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (isActivityAlive()) {
            finish();
        }
    }

    /**
     * Rebuilds the reason grid from scratch and keeps it in step with mcqList and selectedMcq. A
     * list of the same size keeps the existing selection, which is how a restored state survives;
     * a different size resets every choice to unselected. A null or empty list only hides the
     * grid, leaving the old list and selection in place.
     */
    private void showMcqList(final ArrayList<RateDriverMCQ> mcqList) {
        if (!isActivityAlive()) {
            return;
        }

        mcqGrid.removeAllViews();

        if (mcqList == null || mcqList.isEmpty()) {
            mcqGrid.setVisibility(View.GONE);
            return;
        }
        this.mcqList = mcqList;
        final int n = mcqList.size();

        /** Reset selection */
        if (selectedMcq == null || n != selectedMcq.length) {
            selectedMcq = new boolean[n];
        }

        final LayoutInflater inflater = LayoutInflater.from(this);

        final int columnCount = 3;

        // One row more than full rows: 7 choices give 3 rows, and 6 choices also give 3, the last
        // one empty.
        mcqGrid.setRowCount(n / columnCount + 1);

        // Choices fill left to right and wrap after three columns, so choice i lands at row i / 3,
        // column i % 3.
        int col = 0, row = 0;
        for (int i = 0; i < n; i++) {
            if (col == columnCount) {
                col = 0;
                row++;
            }

            final RateDriverMCQ mcq = mcqList.get(i);
            final McqViewHolder viewHolder = new McqViewHolder(inflater.inflate(R.layout.view_rating_mcq_choice, mcqGrid, false));
            viewHolder.index = i;
            viewHolder.responseText.setText(mcq.getResponse());

            final GridLayout.LayoutParams params =
                    new GridLayout.LayoutParams(GridLayout.spec(row, GridLayout.CENTER),
                            GridLayout.spec(col, GridLayout.CENTER));
            mcqGrid.addView(viewHolder.view, params);

            viewHolder.view.setOnClickListener(this);
            viewHolder.view.setTag(viewHolder);

            // Applies the kept or fresh selection to the new view and loads the matching icon.
            setMcqSelected(selectedMcq[i], viewHolder);
            col++;
        }
        // The grid is shown only for a poor rating, as in refreshRatingViews.
        mcqGrid.setVisibility(isPoorRating() ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds a choice's views and its index into mcqList and selectedMcq; stored as the view's tag
     * so onClick can find the index.
     */
    private static class McqViewHolder {
        int index;
        View view;
        TextView responseText;
        ImageView iconView;

        public McqViewHolder(final View view) {
            this.view = view;
            responseText = (TextView) view.findViewById(R.id.response);
            iconView = (ImageView) view.findViewById(R.id.icon);
        }
    }
}
