/*
 * Shows the booking confirmation dialog: two taxi options with fares and icons, a surge notice, a
 * cash or card choice and a driver note. It acts as the PaymentView for a BookingPaymentPresenter
 * and keeps no payment logic itself. Clicks go to the presenter, which calls back the view methods
 * to fill texts and icons and style the payment choice. sendBooking then passes the booking to the
 * host's BookNowListener. The presenter refreshes on each resume and on each CashlessManager
 * change between onStart and onStop.
 */
package com.zalnonia.passenger.booking;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.rest.model.SupplyPoolingResponse;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.TrackedFragment;
import com.zalnonia.passenger.payment.presenter.BookingPaymentPresenter;
import com.zalnonia.passenger.payment.presenter.PaymentPresenter;
import com.zalnonia.passenger.payment.view.PaymentView;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.utils.TypefaceUtils;
import com.zalnonia.passenger.wallet.main.CreditCardListActivity;
import com.zalnonia.passenger.widget.TripFareWidget;

import android.support.v4.content.ContextCompat;

public class SupplyPoolingDialog extends TrackedFragment implements View.OnClickListener, PaymentView,
        CashlessManager.CashlessChangeListener {

    private static final String TAG = SupplyPoolingDialog.class.getSimpleName();
    private static final String EXTRA_BOOKING = "booking";
    private static final String EXTRA_SUPPLY_POOLING = "EXTRA_SUPPLY_POOLING";

    private BookNowListener listener;
    private Booking booking;
    private SupplyPoolingResponse poolingResponse;

    private TextView cardText;
    private TextView cashText;
    private View cashLayout;
    private View cardLayout;
    private ImageView cardIcon;
    private EditText notesField;
    /**
     * Package-visible like gcIcon and gtIcon; it is GONE while the note is empty.
     */
    View clearButton;

    private View gtLayout;
    private TextView gtName;
    private TextView gtFare;
    private View orLabel;
    private View gcLayout;
    private TextView gcName;
    private TextView gcFare;
    private TripFareWidget fareWidget;

    /**
     * Package-visible so SupplyGcIconTarget and SupplyGtIconTarget can set the loaded bitmaps.
     */
    ImageView gcIcon;
    ImageView gtIcon;
    /**
     * Kept in fields because Picasso holds only a weak reference to a Target; without them the
     * target could be collected before the image arrives.
     */
    private SupplyGcIconTarget gcIconTarget;
    private SupplyGtIconTarget gtIconTarget;

    private PaymentPresenter presenter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background, so only the layout's own shapes are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }

    public interface BookNowListener {
        void onBookNow(Booking booking);
    }

    public static void show(BaseActivity activity, SupplyPoolingResponse poolingResponse, Booking booking) {
        // Any null input silently skips showing the dialog.
        if (poolingResponse == null || booking == null || activity == null) {
            return;
        }
        SupplyPoolingDialog dialog = SupplyPoolingDialog.newInstance(poolingResponse, booking);
        dialog.show(activity.getDialogFragmentManager(), TAG);
    }

    private static SupplyPoolingDialog newInstance(SupplyPoolingResponse poolingResponse, Booking booking) {
        SupplyPoolingDialog dialog = new SupplyPoolingDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_BOOKING, booking);
        args.putParcelable(EXTRA_SUPPLY_POOLING, poolingResponse);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must implement BookNowListener. sendBooking calls it, and onDetach clears
            // it.
            listener = (BookNowListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IOnClickBookNowListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the dialog is started, so cashless changes that arrive while it is
        // stopped do not refresh the presenter.
        CashlessManager.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        CashlessManager.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls refresh(false) on every resume, for example after returning from the card list.
        // Cashless changes call refresh(true) instead.
        presenter.refresh(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return null;
        }

        poolingResponse = args.getParcelable(EXTRA_SUPPLY_POOLING);
        booking = args.getParcelable(EXTRA_BOOKING);
        // Saved state replaces the arguments after recreation.
        if (savedInstanceState != null) {
            booking = savedInstanceState.getParcelable(EXTRA_BOOKING);
            poolingResponse = savedInstanceState.getParcelable(EXTRA_SUPPLY_POOLING);
        }

        // The presenter needs both parcelables. If either is missing, the dialog closes with no
        // view and the presenter is never created.
        if (booking == null || poolingResponse == null) {
            dismiss();
            return null;
        }

        // create presenter
        presenter = new BookingPaymentPresenter(getContext(), this, poolingResponse, booking);

        // The presenter is built before any view exists here, so it must not call the view methods
        // during construction.
        View view = inflater.inflate(R.layout.dialog_i_like_it_fast, container, false);
        cardText = (TextView) view.findViewById(R.id.tv_card);
        cashText = (TextView) view.findViewById(R.id.tv_cash);
        cashLayout = view.findViewById(R.id.layout_cash);
        cardLayout = view.findViewById(R.id.layout_card);
        cardIcon = (ImageView) view.findViewById(R.id.img_card);
        clearButton = view.findViewById(R.id.img_clear);

        cashLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        notesField = (EditText) view.findViewById(R.id.tv_notes_to_driver);
        notesField.addTextChangedListener(notesWatcher);
        // The note starts from the booking's remarks. The watcher is already attached, so the
        // clear icon also follows this text.
        notesField.setText(booking.getRemarks());
        clearButton.setVisibility(TextUtils.isEmpty(booking.getRemarks()) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_book_now).setOnClickListener(this);

        gtLayout = view.findViewById(R.id.supply_gt_layout);
        gtName = (TextView) view.findViewById(R.id.supply_gt_name);
        gtFare = (TextView) view.findViewById(R.id.supply_gt_fare);
        orLabel = view.findViewById(R.id.supply_or);
        gcLayout = view.findViewById(R.id.supply_gc_layout);
        gcName = (TextView) view.findViewById(R.id.supply_gc_name);
        gcFare = (TextView) view.findViewById(R.id.supply_gc_fare);
        fareWidget = (TripFareWidget) view.findViewById(R.id.trip_fare_widget);
        // Surge mode for the fare widget; hideSurgeNotice removes the widget when the presenter
        // calls it.
        fareWidget.setMode(TripFareWidget.Mode.SURGE);
        gcIcon = (ImageView) view.findViewById(R.id.supply_gc_icon);
        gtIcon = (ImageView) view.findViewById(R.id.supply_gt_icon);


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(EXTRA_BOOKING, booking);
        outState.putParcelable(EXTRA_SUPPLY_POOLING, poolingResponse);
        super.onSaveInstanceState(outState);
    }

    private TextWatcher notesWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        }
    };

    @Override
    public void onClick(View v) {
        if (!isFragmentUsable()) {
            return;
        }

        // Each tap goes to the presenter, which answers through the PaymentView methods below. The
        // cash layout clears the payment, the card layout selects one and Book Now submits. The
        // clear icon's id maps to showPaymentOptions and Cancel maps to hidePaymentOptions.
        switch (v.getId()) {
            case R.id.layout_cash:
                presenter.clearPayment();
                break;

            case R.id.layout_card:
                presenter.selectPayment();
                break;

            case R.id.img_clear:
                presenter.showPaymentOptions();
                break;

            case R.id.btn_book_now:
                presenter.submitBooking();
                break;

            case R.id.btn_cancel:
                presenter.hidePaymentOptions();
                break;

            default:
                break;
        }
    }

    @Override
    public void onChanged(boolean success) {
        // CashlessManager callback; refreshes whatever the success flag is.
        presenter.refresh(true);
    }

    @Override
    protected String getScreenName() {
        return "Supply Pooling";
    }

    @Override
    protected Object createTrackingToken() {
        return null;
    }

    // passenger/payment view

    @Override
    public void setPaymentEnabled(boolean isEnabled) {
        // Only the card option is enabled or disabled; the cash layout stays clickable.
        cardLayout.setEnabled(isEnabled);
    }

    @Override
    public void setButtonText(int id) {
        cardText.setText(id);
    }

    @Override
    public void setButtonIcon(int id) {
        cardIcon.setImageResource(id);
    }

    @Override
    public void setCashlessState(boolean isOff, boolean hasCard) {

        // isOff picks the option that looks chosen. When true, card gets the medium face, black
        // text and the selected box, and cash is dimmed; when false it is the reverse. With cash
        // chosen, the card text is dark grey if hasCard and a lighter grey otherwise.
        Typeface light = TypefaceUtils.getLightTypeface(getContext());
        Typeface medium = TypefaceUtils.getMediumTypeface(getContext());

        cashText.setTypeface(isOff ? light : medium);
        cashText.setTextColor(ContextCompat.getColor(getActivity(),
                isOff ? R.color.dark_grey_rebranding : R.color.black_rebranding));
        cashLayout.setBackgroundResource(isOff ?
                android.R.color.transparent : R.drawable.box_pick_up_now_selected);

        cardText.setTypeface(isOff ? medium : light);
        cardText.setTextColor(ContextCompat.getColor(getActivity(),
                isOff
                        ? R.color.black_rebranding
                        : (hasCard ? R.color.dark_grey_rebranding : R.color.grey_rebranding)));
        cardLayout.setBackgroundResource(isOff ?
                R.drawable.box_pick_up_now_selected : android.R.color.transparent);
    }

    @Override
    public void hideFirstTaxi() {
        // Hiding either taxi option also hides the separator label between the two.
        gcLayout.setVisibility(View.GONE);
        orLabel.setVisibility(View.GONE);
    }

    @Override
    public void setFirstTaxiIcon(String imageUrl) {
        // A new target on each call; the field keeps it reachable until Picasso delivers the
        // bitmap.
        gcIconTarget = new SupplyGcIconTarget(this);
        Picasso.with(getContext()).load(imageUrl).into(gcIconTarget);
    }

    @Override
    public void setSecondTaxiIcon(String imageUrl) {
        // Same pattern for the other icon, with its own field so both loads can run together.
        gtIconTarget = new SupplyGtIconTarget(this);
        Picasso.with(getContext()).load(imageUrl).into(gtIconTarget);
    }

    @Override
    public void hideSecondTaxi() {
        gtLayout.setVisibility(View.GONE);
        orLabel.setVisibility(View.GONE);
    }

    @Override
    public void setFirstTaxiName(String name) {
        gcName.setText(name);
    }

    @Override
    public void setFirstTaxiFare(String fare) {
        gcFare.setText(fare);
    }

    @Override
    public void setSecondTaxiName(String name) {
        gtName.setText(name);
    }

    @Override
    public void setSecondTaxiFare(String fare) {
        gtFare.setText(fare);
    }

    @Override
    public void setSurgeMessage(String surgeMessage) {
        fareWidget.setSurgeFare(surgeMessage);
    }

    @Override
    public void hideSurgeNotice() {
        fareWidget.setVisibility(View.GONE);
    }

    @Override
    public void showCardPicker() {
        // launch the card list screen
        CreditCardListActivity.start(getActivity());
    }

    @Override
    public void showPaymentHint() {
        // Clears the note and hides its clear icon; the null check makes a call before the views
        // exist do nothing.
        if (notesField != null && clearButton != null) {
            notesField.setText(null);
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideProgress() {
        // Ending progress also closes the dialog.
        dismiss();
    }

    @Override
    public String getRemarks() {
        // Returned trimmed, so an all-space note becomes empty.
        return notesField.getText().toString().trim();
    }

    @Override
    public void sendBooking(Booking bookNow) {
        // Hands the final booking to the host; listener is null after onDetach.
        listener.onBookNow(bookNow);
    }
}
