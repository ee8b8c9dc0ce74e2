/*
 * Renders the booking extras (payment method, expense tag, scheduled pickup, promo code, notes,
 * delivery details and taxi warning) and decides whether the book button is enabled. All booking
 * data is read from and written back through the TaxiTypeListener given to setListener; while it
 * is null, clicks and refreshes do nothing. Scheduling runs advance pickup click, then
 * openDatePicker, onDateSet, openTimePicker and onTimeSet, building the time in pendingPickup
 * before committing it. Choosing pickup now, or cancelling the date picker, passes 0, which clears
 * the scheduled time. Scheduling changes and CashlessManager change events both redraw through
 * updateBookingState.
 */
package com.zalnonia.passenger.booking;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apptimize.Apptimize;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.DateFormatter;
import com.zalnonia.passenger.booking.taxitype.TaxiTypeListener;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.grabbiz.BookingTagWidget;
import com.zalnonia.passenger.utils.DeliveryInfoFormatter;
import com.zalnonia.passenger.utils.TypefaceUtils;
import com.zalnonia.passenger.utils.UiUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * Represents the widget for (route) promo code, note to driver and scheduled pickup selection.
 */
public class BookingExtrasWidget extends LinearLayout implements
        DialogInterface.OnCancelListener,
        View.OnClickListener,
        CashlessManager.CashlessChangeListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * Also used as the fragment tag for both picker dialogs, which lets onAttachedToWindow find a
     * picker the fragment manager restored.
     */
    private static final String TAG = BookingExtrasWidget.class.getSimpleName();

    private TextView paymentType;
    private ImageView paymentIcon;
    private ImageView paymentCardIcon;

    private TextView taxiWarning;

    private View currentPickupView;
    private View advancePickupView;
    private View noteHint;
    private View noteLabel;
    private TextView bookingNotes;
    private TextView advancePickupButton;
    private TextView currentPickupButton;
    private View promoHint;
    private View promoLabel;
    private TextView promoCode;
    private TextView deliveryDetails;
    private BookingTagWidget tagWidget;
    private View advanceLayout;

    /**
     * Set from hasFailedPayments at inflation, and later to the negation of isCashComplete in
     * onChanged. While it is false, updatePaymentView counts the card as visible whatever the taxi
     * type says, and applies a pending forced cashless selection.
     */
    private boolean cashlessEnabled;
    /**
     * Last confirmed scheduled pickup. When null, both pickers start from DateFormatter.now().
     */
    private Calendar pickupTime;
    /**
     * Working copy that the date picker and then the time picker write into. It is copied to
     * pickupTime only when the chosen moment is not in the past.
     */
    private Calendar pendingPickup;
    private TaxiTypeListener listener;
    private Button bookButton;
    /**
     * String format resource for the book button; updateBookingState fills it with the selected
     * taxi type's name. Package-visible rather than private.
     */
    int bookLabelRes = R.string.book;

    public BookingExtrasWidget(Context context) {
        super(context);
    }

    public BookingExtrasWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookingExtrasWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BookingExtrasWidget(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.booking_extras_widget, this, true);
        // Skipped in the layout editor preview, because casting the context to FragmentActivity,
        // CashlessManager and Apptimize all need a running app.
        if (!isInEditMode()) {

            // Runs before any view lookups, so the variation receives a widget whose child fields
            // are still unset.
            runLabelsTest();

            cashlessEnabled = getCashlessManager().hasFailedPayments();

            setShowDividers(SHOW_DIVIDER_MIDDLE);
            setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.booking_extras_widget_divider));

            paymentIcon = (ImageView) findViewById(R.id.payment_icon);
            paymentCardIcon = (ImageView) findViewById(R.id.payment_card_icon);

            paymentType = (TextView) findViewById(R.id.payment_type);

            advanceLayout = findViewById(R.id.advance_layout);

            currentPickupButton = (TextView) findViewById(R.id.current_pickup_button);
            advancePickupButton = (TextView) findViewById(R.id.advance_pickup_button);
            currentPickupView = findViewById(R.id.current_pickup_view);
            advancePickupView = findViewById(R.id.advance_pickup_view);
            currentPickupView.setOnClickListener(this);
            advancePickupView.setOnClickListener(this);

            promoHint = findViewById(R.id.promo_hint);
            promoLabel = findViewById(R.id.promo_label);
            promoCode = (TextView) findViewById(R.id.promo_code);

            noteHint = findViewById(R.id.note_hint);
            noteLabel = findViewById(R.id.note_label);
            bookingNotes = (TextView) findViewById(R.id.booking_notes);
            taxiWarning = (TextView) findViewById(R.id.taxi_warning);

            tagWidget = (BookingTagWidget) findViewById(R.id.tag_widget);
            tagWidget.setOnClickListener(this);

            findViewById(R.id.booking_notes_btn).setOnClickListener(this);
            findViewById(R.id.promo_code_btn).setOnClickListener(this);

            deliveryDetails = (TextView) findViewById(R.id.booking_taxi_delivery_details);
            deliveryDetails.setOnClickListener(this);

            bookButton = (Button) findViewById(R.id.booking_book_now);
            findViewById(R.id.payment_btn).setOnClickListener(this);

            // pickupTime is seeded here only if setListener was called before inflation finished;
            // otherwise it stays null until a picker confirms a time.
            if (listener != null) {
                pickupTime = listener.getScheduledTime();
            }
        }
    }

    public void setListener(TaxiTypeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered before the edit-mode check and removed in onDetachedFromWindow, so the
        // singleton manager holds this widget only while it is attached.
        CashlessManager.getInstance().addListener(this);

        if (!isInEditMode()) {
            // After the activity is recreated, the platform fragment manager restores an open
            // picker dialog by this tag. The block re-attaches its callbacks to this new widget
            // instance.
            Fragment fragment = getActivity().getFragmentManager().findFragmentByTag(TAG);
            if (fragment != null) {
                // A new widget has no pendingPickup, and onDateSet and onTimeSet write into it. It
                // is rebuilt from pickupTime or the current time.
                if (pendingPickup == null) {
                    pendingPickup = (Calendar) (pickupTime == null ? DateFormatter.now() : pickupTime).clone();
                }
                if (fragment instanceof DatePickerDialog) {
                    DatePickerDialog datePickerDialog = (DatePickerDialog) fragment;
                    // The minimum date is set again on the restored dialog so that past days stay
                    // blocked.
                    datePickerDialog.setMinDate(DateFormatter.now());
                    datePickerDialog.setOnDateSetListener((DatePickerDialog.OnDateSetListener) this);
                } else if (fragment instanceof TimePickerDialog) {
                    TimePickerDialog timePickerDialog = (TimePickerDialog) fragment;
                    timePickerDialog.setOnTimeSetListener(this);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        CashlessManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onChanged(boolean isCashComplete) {
        // Cashless changes are ignored until there is both a listener and a booking draft.
        Booking booking = listener != null ? listener.getBookingDraft() : null;
        if (listener != null && booking != null) {
            // Example: isCashComplete true gives cashlessEnabled false, so updatePaymentView
            // treats the card as visible.
            cashlessEnabled = !isCashComplete;
            updateBookingState();
            listener.refreshTaxiTypes();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.tag_widget: {
                    listener.showExpenseTags();
                    break;
                }
                case R.id.payment_btn: {
                    listener.showPaymentMethods();
                    break;
                }
                case R.id.booking_taxi_delivery_details: {
                    // Delivery details need both pickup and drop-off. If either is missing, a
                    // toast is shown instead of the dialog.
                    if (listener.getDropOffPoint() == null || listener.getPickUpPoint() == null) {
                        Toast.makeText(getContext(), R.string.payments_method_dropoff, Toast.LENGTH_LONG).show();
                    } else
                        DeliveryDetailsDialogFragment.show(getActivity().getSupportFragmentManager(), listener.getBookingDraft());
                    break;
                }
                case R.id.booking_notes_btn: {
                    listener.showNotesDialog(bookingNotes.getText().toString());
                    break;
                }
                case R.id.promo_code_btn: {
                    listener.showCashlessInfo();
                    break;
                }
                case R.id.current_pickup_view: {
                    AnalyticsTracker.getInstance().pickupNowSelect();
                    // A value of 0 means pickup now; updatePickupTime turns it into a null
                    // scheduled time.
                    updatePickupTime(0);
                    break;
                }
                case R.id.advance_pickup_view: {
                    AnalyticsTracker.getInstance().pickupLaterSelect();
                    // Only starts the date step. The time step and the commit follow in onDateSet
                    // and onTimeSet.
                    openDatePicker();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)

    private void setInputBackground(final AutoCompleteTextView input) {
        input.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_editor));
    }

    public void openDatePicker() {
        // The picker opens on the confirmed time or on now. The clone keeps picker edits away from
        // pickupTime until onTimeSet accepts them.
        Calendar calendar = (pickupTime == null) ? DateFormatter.now() : pickupTime;
        pendingPickup = (Calendar) calendar.clone();

        DatePickerDialog dpd = new DatePickerDialog();
        dpd.initialize(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The listener is passed to initialize and also set again here; the cancel listener routes
        // a dismissed picker to onCancel.
        dpd.setOnDateSetListener((DatePickerDialog.OnDateSetListener) this);
        dpd.setOnCancelListener((DialogInterface.OnCancelListener) this);
        dpd.setMinDate(DateFormatter.now());
        Calendar maxDate = DateFormatter.now();
        maxDate.add(Calendar.DATE, 7); //current date+7 days
        dpd.setMaxDate(maxDate);
        // Shown under TAG on the platform fragment manager, which is where onAttachedToWindow
        // looks for it.
        dpd.show(getActivity().getFragmentManager(), BookingExtrasWidget.TAG);
    }

    private void openTimePicker() {
        Calendar calendar = (pickupTime == null) ? DateFormatter.now() : pickupTime;

        // The last argument turns off 24-hour mode. The initial hour and minute come from
        // pickupTime or now, not from pendingPickup.
        TimePickerDialog dpd = TimePickerDialog.newInstance(this,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        dpd.show(getActivity().getFragmentManager(), TAG);
    }

    private void updatePickupTime(long time) {
        if (listener != null) {
            // 0 becomes null, which clears scheduling. The order is: store the time, redraw from
            // the new state, then ask for new taxi types.
            listener.setScheduledMillis(time == 0 ? null : time);
            updateBookingState();
            listener.refreshTaxiTypes();
        }
    }

    /**
     * Redraws every section, then computes the book button state. For a non-delivery type, booking
     * needs a pickup point, a taxi type id, either cash accepted or a ready cashless method, and a
     * drop-off. Without a drop-off, the type must allow optional drop-off and cashless must not be
     * selected. Since && binds tighter than ||, the last clause reads !noDropOff ||
     * (optionalDropOff && !cashless). Example: noDropOff true, optional drop-off type, cashless
     * selected gives false.
     */
    protected void updateBookingState() {
        if (listener != null) {
            updatePaymentView();
            updateTag();
            updateAdvanceBooking();
            updatePromoCode();
            updateNotes();
            updateTaxiWarning();

            boolean bookEnabled;
            TaxiType type = listener.getSelectedTaxiType();
            Booking booking = listener.getBookingDraft();
            if (type != null && booking != null && getContext() != null) {
                bookButton.setText(getContext().getString(bookLabelRes, type.getName()));
                bookEnabled = booking.getPickUp() != null
                        && !TextUtils.isEmpty(booking.getTaxiTypeId())
                        && (type.isCashPaymentAvailable() || CashlessManager.getInstance().isCashlessReady())
                        && (!booking.getNoDropOff() || type.isOptionalDropOff() && !booking.isCashlessSelected());
            } else {
                bookEnabled = false;
            }
            // For delivery types, the bookEnabled set below replaces the value computed above
            // instead of combining with it. Only the delivery name and phone number decide it.
            final boolean hasDelivery = type != null && type.doDelivery();
            deliveryDetails.setVisibility(hasDelivery ? VISIBLE : GONE);
            String deliveryName = null;
            String deliveryPhoneNum = null;
            if (booking != null && hasDelivery) {
                String deliveryAddress = booking.getDeliveryAddress();
                deliveryName = booking.getDeliveryName();
                deliveryPhoneNum = booking.getDeliveryPhoneNum();
                String deliveryInfo = DeliveryInfoFormatter.buildDeliveryInfo(getActivity(), booking);
                deliveryDetails.setSingleLine(false);
                // Three display cases. With no address and no info, the text is blank in light
                // italic. With no address but some info, the info shows on one line. With both
                // present, the info shows over several lines. An address with no info leaves the
                // text and typeface from the previous call.
                if (TextUtils.isEmpty(deliveryAddress) && TextUtils.isEmpty(deliveryInfo)) {
                    deliveryDetails.setText(null);
                    deliveryDetails.setTypeface(TypefaceUtils.getLightItalicTypeface(getContext()));
                }
                if (TextUtils.isEmpty(deliveryAddress) && !TextUtils.isEmpty(deliveryInfo)) {
                    deliveryDetails.setSingleLine(true);
                    deliveryDetails.setText(deliveryInfo);
                    deliveryDetails.setTypeface(TypefaceUtils.getRegularTypeface(getContext()));
                }
                if (!TextUtils.isEmpty(deliveryAddress) && !TextUtils.isEmpty(deliveryInfo)) {
                    deliveryDetails.setText(deliveryInfo);
                    deliveryDetails.setTypeface(TypefaceUtils.getRegularTypeface(getContext()));
                }
            }
            if (hasDelivery) {
                bookEnabled = !TextUtils.isEmpty(deliveryName)
                        && !TextUtils.isEmpty(deliveryPhoneNum);
            }
            bookButton.setEnabled(bookEnabled);
        }
    }

    private void updateTag() {
        // Does nothing without a draft, leaving the tag widget as it was.
        Booking booking = listener.getBookingDraft();
        if (booking != null) {
            tagWidget.setBookingTag(booking.getExpenseTag());
            // Also passes the booking's receipt-forwarding flag so the tag widget can show or hide
            // it.
            tagWidget.setConcurVisible(booking.isSendReceiptToConcur());
        }
    }

    /**
     * Picks the payment label and payment type id, updates the icons, and reports the id to the
     * listener. A forced cashless request is applied first, so the branches below see the
     * booking's updated cashless flag.
     */
    private void updatePaymentView() {
        TaxiType type = listener.getSelectedTaxiType();
        Booking booking = listener.getBookingDraft();
        if (booking == null || type == null) return;

        boolean isCash = type.isCashPaymentAvailable();
        // Card is visible when the type takes cards and the account is not limited to credit card
        // only, or whenever cashlessEnabled is false.
        boolean isCardVisible = (type.isCardPaymentAvailable() &&
                !getCashlessManager().hasCreditCardOnly()) || !cashlessEnabled;

        String paymentLabel;
        String paymentTypeId = null;

        // One-shot: the forced flag is cleared before applying. The primary card for the booking's
        // user group is selected, and the booking becomes cashless only if a non-empty payment
        // type id results.
        if (getCashlessManager().getForcedUseCashless() && !cashlessEnabled) {
            getCashlessManager().setForcedUseCashless(false);
            getCashlessManager().selectCard(booking.getUserGroupId());
            String forcedPaymentTypeId = isCardVisible ? getCashlessManager().getPrimaryPaymentTypeId() : null;
            booking.setPaymentTypeID(forcedPaymentTypeId);
            booking.setCashless(!TextUtils.isEmpty(forcedPaymentTypeId));
        }

        // A cashless booking shows the masked primary card when the card is visible. Otherwise it
        // falls back to the cash label, or to none when the type refuses cash; paymentTypeId stays
        // null in those fallbacks.
        if (booking.isCashlessSelected()) {
            if (isCardVisible) {
                paymentLabel = getCashlessManager().getPrimaryHiddenRefNumber();
                paymentTypeId = getCashlessManager().getPrimaryPaymentTypeId();
                updateCardIcon();
            } else {
                paymentLabel = isCash ?
                        getResources().getString(R.string.payments_method_cash) :
                        getResources().getString(R.string.payments_method_none);

            }
        } else {
            // A non-cashless booking prefers cash. If cash is not accepted and the card is
            // visible, the primary card for the user group is selected as the method.
            if (isCash) {
                paymentLabel = getResources().getString(R.string.payments_method_cash);
            } else if (isCardVisible) {
                getCashlessManager().selectCard(booking.getUserGroupId());
                paymentLabel = getCashlessManager().getPrimaryHiddenRefNumber();
                paymentTypeId = getCashlessManager().getPrimaryPaymentTypeId();
                updateCardIcon();
            } else {
                paymentLabel = getResources().getString(R.string.payments_method_none);
            }
        }

        // An empty type id means no card, so the card icon is hidden and the generic icon shows
        // cash.
        paymentCardIcon.setVisibility(TextUtils.isEmpty(paymentTypeId) ? GONE : VISIBLE);
        paymentIcon.setImageResource(TextUtils.isEmpty(paymentTypeId) ? R.drawable.ic_cash : R.drawable.ic_card);
        paymentType.setText(paymentLabel);
        // The resolved payment type id is passed to setPaymentTypeId; it is null for cash or no
        // method.
        listener.setPaymentTypeId(paymentTypeId);
    }

    private void updateCardIcon() {
        final int cardIconRes = UiUtils.getCardIcon(getCashlessManager().getPrimaryCardType());
        paymentCardIcon.setImageResource(cardIconRes);
    }

    private void updateAdvanceBooking() {
        final TaxiType type = listener.getSelectedTaxiType();
        // Having a scheduled time selects the advance option; a null time selects pickup now.
        final boolean isPickupTime = listener.getScheduledTime() != null;
        // The whole now-or-later block is hidden unless the selected taxi type supports advance
        // booking.
        final boolean isAdvance = type != null && type.isAdvance();

        advanceLayout.setVisibility(isAdvance ? VISIBLE : GONE);
        if (isAdvance) {
            final Typeface light = TypefaceUtils.getLightTypeface(getContext());
            final Typeface medium = TypefaceUtils.getMediumTypeface(getContext());

            // The selected option gets the medium typeface, black text and the selected
            // background; the other gets light, dark grey and transparent. Example: with a
            // scheduled time, the advance button is highlighted and shows the short date-time text
            // instead of its label.
            currentPickupButton.setTypeface(isPickupTime ? light : medium);
            currentPickupButton.setTextColor(ContextCompat.getColor(getContext(),
                    isPickupTime ? R.color.dark_grey_rebranding : R.color.black_rebranding));
            advancePickupButton.setTypeface(!isPickupTime ? light : medium);
            advancePickupButton.setTextColor(ContextCompat.getColor(getContext(),
                    !isPickupTime ? R.color.dark_grey_rebranding : R.color.black_rebranding));
            advancePickupButton.setText(isPickupTime ?
                    DateFormatter.formatShortDateTime(listener.getScheduledTime()) : getContext().getString(R.string.home_advance_booking));
            currentPickupView.setBackgroundResource(isPickupTime ? android.R.color.transparent : R.drawable.box_pick_up_now_selected);
            advancePickupView.setBackgroundResource(!isPickupTime ? android.R.color.transparent : R.drawable.box_pick_up_now_selected);
        }
    }

    private void updatePromoCode() {
        String promoText = listener.getPromoCode();
        boolean isNotEmpty = !TextUtils.isEmpty(promoText);

        // An empty promo code shows the hint. The label and text become INVISIBLE, not GONE, so
        // they keep their layout space.
        promoCode.setText(!isNotEmpty ? null : promoText);
        promoCode.setVisibility(!isNotEmpty ? INVISIBLE : VISIBLE);
        promoHint.setVisibility(isNotEmpty ? GONE : VISIBLE);
        promoLabel.setVisibility(isNotEmpty ? VISIBLE : INVISIBLE);
    }

    private void updateNotes() {
        String notesText = listener.getRemarks();
        boolean isNotEmpty = !TextUtils.isEmpty(notesText);

        // Same visibility rules as the promo section, with the text coming from getRemarks.
        bookingNotes.setText(!isNotEmpty ? null : notesText);
        bookingNotes.setVisibility(!isNotEmpty ? INVISIBLE : VISIBLE);
        noteLabel.setVisibility(isNotEmpty ? VISIBLE : INVISIBLE);
        noteHint.setVisibility(isNotEmpty ? GONE : VISIBLE);
    }

    private void updateTaxiWarning() {
        TaxiType type = listener.getSelectedTaxiType();
        // No selected type gives an empty warning, which hides the view.
        String warningText = type == null ? "" : type.getWarningMessage();

        taxiWarning.setText(warningText);
        taxiWarning.setVisibility(TextUtils.isEmpty(warningText) ? GONE : VISIBLE);
    }

    private CashlessManager getCashlessManager() {
        return CashlessManager.getInstance();
    }

    private FragmentActivity getActivity() {
        // The cast throws ClassCastException if the widget's context is not a FragmentActivity.
        return (FragmentActivity) getContext();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // Only the date fields change. Hour and minute stay as cloned from pickupTime or now until
        // onTimeSet.
        pendingPickup.set(Calendar.MONTH, month);
        pendingPickup.set(Calendar.YEAR, year);
        pendingPickup.set(Calendar.DAY_OF_MONTH, day);
        // The time step opens from pickupTime or now, not from pendingPickup, so its initial time
        // does not reflect a new date.
        openTimePicker();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        pendingPickup.set(Calendar.HOUR_OF_DAY, hourOfDay);
        pendingPickup.set(Calendar.MINUTE, minute);

        // Past times are rejected and pickupTime stays unchanged. Example: at 14:30 today,
        // choosing 14:00 today shows the error toast; choosing 15:00 is accepted.
        if (DateFormatter.now().after(pendingPickup)) {
            Toast.makeText(getActivity(), R.string.picker_error, Toast.LENGTH_LONG).show();
        } else {
            // After this, pickupTime and pendingPickup refer to the same Calendar object. The next
            // openDatePicker clones it before editing.
            pickupTime = pendingPickup;
            updatePickupTime(pickupTime.getTimeInMillis());
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the date picker clears the schedule and sets pickupTime to now, not to null,
        // so the next picker opens on the current moment.
        pickupTime = DateFormatter.now();
        updatePickupTime(0);
    }

    private void runLabelsTest() {
        // The variation gets this widget, and Apptimize.runTest runs the test named by the string
        // with it.
        final ButtonTextVariation buttonTextVariation = new ButtonTextVariation(this);
        Apptimize.runTest("Labels on the booking button", buttonTextVariation);
    }
}
