/*
 * Lets the passenger enter a promo code for a Booking and checks it with the server while they
 * type, showing one of five visual states through updateState. Typing is debounced:
 * afterTextChanged posts a message to PromoTimeoutHandler, which calls validatePromo after 750 ms,
 * and validatePromo starts BookingHelper.verifyPromoCode2. PromoCheckSubscriber takes the
 * VerifyPromoCodeResponse, records validatedCode and shows valid or invalid. Confirm writes the
 * code to the booking only if the field still matches the validated code. onDestroy hands the
 * booking back to the host's TaxiTypeListener.
 */
package com.zalnonia.passenger.booking;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.rest.model.VerifyPromoCodeResponse;
import com.zalnonia.passenger.TrackedFragment;
import com.zalnonia.passenger.booking.taxitype.TaxiTypeListener;
import com.zalnonia.passenger.utils.BookingHelper;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;

import java.lang.ref.WeakReference;

public class PromoCodeDialog extends TrackedFragment implements TextWatcher, View.OnClickListener {

    public static final String TAG = PromoCodeDialog.class.getSimpleName();

    private static final String BUNDLE_BOOKING = "booking";
    private static final String BUNDLE_VALIDATED_PROMO_CODE = "validatedPromoCode";

    /**
     * The what value of the single debounce message and its delay in milliseconds. Each keystroke
     * cancels the pending message and posts a new one, so typing A, B and C 300 ms apart triggers
     * one check, 750 ms after C.
     */
    private static final int PROMO_MESSAGE = 1;
    private static final int PROMO_WAITING_TIME = 750;

    /**
     * Display states passed to updateState; only their identity matters, not their numeric order.
     */
    private static final int STATE_NONE = 1;
    private static final int STATE_VALID = 2;
    private static final int STATE_TYPING = 3;
    private static final int STATE_INVALID = 4;
    private static final int STATE_CANCELLATION = 5;

    /**
     * The last code the server accepted, or the code already on the booking; null or empty means
     * nothing is validated. It is compared with the field text to choose between the valid, typing
     * and cancellation states.
     */
    private String validatedCode;
    private String promoMessage;

    private TextView messageView;
    private EditText promoField;
    private Button confirmButton;
    private ImageView promoClearButton;
    private ProgressBar progressBar;
    private Handler handler;

    private Booking booking;
    /**
     * Set when the caller already knows the booking's code was rejected; Confirm then continues
     * straight to the booking panel.
     */
    private boolean promoInvalid = false;

    private TaxiTypeListener listener;

    /**
     * Set once STATE_CANCELLATION is shown, that is, after the user empties a field that held a
     * validated code. onConfirm then forgets validatedCode.
     */
    private boolean cancelPending = false;

    public static PromoCodeDialog newInstance(boolean promoInvalid, Booking booking) {
        PromoCodeDialog dialog = new PromoCodeDialog();

        Bundle bundle = new Bundle();
        // The literal keys here must match BUNDLE_BOOKING and the "promoInvalid" key read in
        // onCreateView; changing only one side loses the argument.
        bundle.putBoolean("promoInvalid", promoInvalid);
        bundle.putParcelable("booking", booking);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_promocode, container, false);

        Bundle args = getArguments();
        if (args != null) {
            promoInvalid = args.getBoolean("promoInvalid", false);
            booking = args.getParcelable(BUNDLE_BOOKING);
        }

        // Saved state overrides the arguments, including validatedCode and the last server
        // message, so a rotation keeps the result of a finished check.
        if (savedInstanceState != null) {
            validatedCode = savedInstanceState.getString(BUNDLE_VALIDATED_PROMO_CODE);
            promoMessage = savedInstanceState.getString("promoMessage");
            booking = savedInstanceState.getParcelable(BUNDLE_BOOKING);
            promoInvalid = savedInstanceState.getBoolean("promoInvalid");
        }

        // dismiss() does not end this method, so the views below are still inflated and bound.
        if (booking == null) {
            dismiss();
        }

        messageView = (TextView) view.findViewById(R.id.tv_promo_message);
        messageView.setText(R.string.promo_code_instruction);
        promoField = (EditText) view.findViewById(R.id.promo_field);
        progressBar = (ProgressBar) view.findViewById(R.id.promo_code_progress);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        promoClearButton = (ImageView) view.findViewById(R.id.promo_clear);
        promoClearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(this);
        promoField.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_BOOKING, booking);
        outState.putString(BUNDLE_VALIDATED_PROMO_CODE, validatedCode);
        outState.putString("promoMessage", promoMessage);
        outState.putBoolean("promoInvalid", promoInvalid);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement TaxiTypeListener. It receives the updated booking in
            // onDestroy and before the booking panel is shown.
            listener = (TaxiTypeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IBookingManagement");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watcher is attached here and removed in onPause, so text restored before resume does
        // not schedule a check.
        promoField.addTextChangedListener(this);

        String promoCode = booking.getPromoCode();
        // A code already on the booking is prefilled and treated as validated. The handler is
        // created only further down, so on the first resume this setText schedules no delayed
        // check.
        if (!TextUtils.isEmpty(promoCode)) {
            validatedCode = promoCode;
            promoField.setText(promoCode);
            promoField.setSelection(promoCode.length());
            // For a code known to be rejected, the code is shown as invalid with a continue
            // button. It is also stripped from the booking so it is not sent again.
            if (promoInvalid) {
                confirmButton.setText(R.string.continue_text);
                promoMessage = getString(R.string.promo_code_is_invalid);
                updateState(STATE_INVALID, promoMessage);
                booking.setPromoCode(null);
            } else {
                // Otherwise the existing code is checked with the server right away.
                validatePromo(validatedCode);
            }
        }

        if (handler == null) {
            handler = new PromoTimeoutHandler(this);
        }

        String promoCodeText = getPromoText();
        boolean isNotEmpty = !TextUtils.isEmpty(promoCodeText);
        promoClearButton.setVisibility(isNotEmpty ? View.VISIBLE : View.GONE);
        // Chooses the state from the field text. For example, with promoInvalid false and
        // validatedCode "SAVE10", the text "SAVE10" gives STATE_VALID, "SAVE1" gives STATE_TYPING
        // and empty text gives STATE_NONE. This replaces whatever state the prefill step set
        // above.
        int state =
                promoInvalid ? STATE_INVALID : isNotEmpty ? promoCodeText.equals(
                        validatedCode) ? STATE_VALID : STATE_TYPING : STATE_NONE;
        updateState(state, promoMessage);
        // Text that differs from the validated code, such as text restored after recreation, is
        // checked again at once.
        if (isNotEmpty && !promoCodeText.equals(validatedCode)) {
            validatedCode = null;
            validatePromo(getPromoText());
        }
    }

    @Override
    public void onPause() {
        promoField.removeTextChangedListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Returns the booking, possibly with a changed promo code, to the host on every
        // destruction: after Confirm, after Cancel, or when the system destroys the dialog.
        if (listener != null) {
            listener.setBooking(booking);
            listener = null;
        }
        if (handler != null) {
            // Drops any pending debounce message, so no check runs after the dialog is gone.
            handler.removeMessages(PROMO_MESSAGE);
            handler = null;
        }
        super.onDestroy();
    }

    private void onConfirm() {
        String promoCodeText = getPromoText();
        // Only a code the server accepted and still shown in the field is kept. With "SAVE10"
        // validated, the field "SAVE10" keeps it; "SAVE1" or an empty field sets the booking's
        // code to null.
        String code =
                !TextUtils.isEmpty(validatedCode) && validatedCode.equals(promoCodeText) ? validatedCode : null;
        // The validated code is forgotten after a cancellation. code was computed above, so this
        // does not change what is written to the booking.
        if (cancelPending) {
            validatedCode = null;
        }
        booking.setPromoCode(code);
        // In the rejected-code flow, Confirm goes straight to the booking panel before closing.
        if (promoInvalid) {
            proceedToBooking();
        }
        dismiss();
    }

    @Override
    protected String getScreenName() {
        return "PROMOTION_DIALOG";
    }

    @Override
    protected Object createTrackingToken() {
        // The returned object carries the @Subscribe handler for verification responses and refers
        // to this dialog only weakly.
        return new PromoCheckSubscriber(this);
    }

    @Override
    public void onClick(View v) {
        if (!isFragmentUsable()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_confirm:
                onConfirm();
                break;

            case R.id.promo_clear:
                promoField.setText("");
                break;

            // Reached only by the Cancel button, the one remaining view with this listener. The
            // booking is still passed back in onDestroy.
            default:
                dismiss();
                break;
        }
    }

    private String getPromoText() {
        return promoField.getText().toString().trim();
    }

    /**
     * Applies one state to the message text and colour, the field tint, the Confirm button, the
     * clear icon and the progress bar. Confirm is enabled only in VALID and CANCELLATION, the
     * clear icon shows only in INVALID and VALID, and the spinner shows only in TYPING. NONE,
     * TYPING and CANCELLATION replace the passed message with fixed strings; VALID and INVALID
     * show it, with null turned into an empty string.
     */
    private void updateState(int state, String promoMessage) {
        int tintId = R.color.main_green;
        int frontId = R.color.main_green;
        switch (state) {
            case STATE_NONE:
                frontId = R.color.black_rebranding;
                tintId = R.color.grey_ccd6dd;
                promoMessage = getString(R.string.promo_code_instruction);
                break;

            case STATE_TYPING:
                frontId = R.color.black_rebranding;
                tintId = R.color.main_green;
                promoMessage = getString(R.string.promo_code_validation);
                break;

            case STATE_VALID:
                tintId = R.color.main_green;
                if (TextUtils.isEmpty(promoMessage)) {
                    promoMessage = "";
                }
                break;

            case STATE_INVALID:
                frontId = R.color.red_rebranding;
                tintId = R.color.red_rebranding;

                if (TextUtils.isEmpty(promoMessage)) {
                    promoMessage = "";
                }
                break;

            case STATE_CANCELLATION:
                frontId = R.color.black_rebranding;
                promoMessage = getString(promoInvalid ? R.string.promo_code_cancel_message :
                        R.string.promo_code_cancellation);
                tintId = R.color.main_green;
                // Side effect: records that a validated code was cleared, which onConfirm uses.
                cancelPending = true;
                break;

            default:
                frontId = 0;
                tintId = 0;
                promoMessage = null;
                break;
        }

        messageView.setTextColor(ContextCompat.getColor(getContext(), frontId));
        messageView.setText(promoMessage);
        ViewCompat.setBackgroundTintList(promoField,
                ColorStateList.valueOf(ContextCompat.getColor(getContext(), tintId)));
        confirmButton.setEnabled(state == STATE_VALID || state == STATE_CANCELLATION);
        promoClearButton.setVisibility(state == STATE_INVALID || state == STATE_VALID ? View.VISIBLE :
                View.INVISIBLE);
        progressBar.setVisibility(state == STATE_TYPING ? View.VISIBLE : View.GONE);
    }

    private void validatePromo(String code) {
        FragmentActivity activity = getActivity();
        if (!isFragmentUsable() || activity == null) {
            return;
        }

        // An empty code never reaches the server. It shows the instruction if nothing was
        // validated, or the cancellation prompt if a validated code was cleared.
        if (TextUtils.isEmpty(code)) {
            if (TextUtils.isEmpty(validatedCode)) {
                updateState(STATE_NONE, null);
            } else {
                updateState(STATE_CANCELLATION, null);
            }
        } else {
            if (handler != null) {
                // A direct check replaces any debounced check still queued.
                handler.removeMessages(PROMO_MESSAGE);
            }
            updateState(STATE_TYPING, null);
            // The spinner stays until PromoCheckSubscriber sets VALID or INVALID.
            BookingHelper.verifyPromoCode2(code, booking);
        }
    }

    private void proceedToBooking() {
        FragmentActivity activity = getActivity();
        if (!isFragmentUsable() || activity == null) {
            return;
        }

        // The booking panel is opened only when the host is BookingTaxiActivity, and the booking
        // is handed over first.
        if (activity instanceof BookingTaxiActivity) {
            listener.setBooking(booking);
            ((BookingTaxiActivity) activity).showBookingPanel();
        }
    }

    // region text watcher

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field is handled at once, without the debounce. Non-empty text restarts the 750
        // ms timer, and edits made before the handler exists schedule nothing.
        if (s.length() == 0) {
            updateState(TextUtils.isEmpty(validatedCode) ? STATE_NONE : STATE_CANCELLATION, null);
        } else if (handler != null) {
            handler.removeMessages(PROMO_MESSAGE);
            Message msg = Message.obtain(handler, PROMO_MESSAGE);
            handler.sendMessageDelayed(msg, PROMO_WAITING_TIME);
        }
    }

    // endregion

    // region promo message handler

    private static class PromoTimeoutHandler extends Handler {

        /**
         * The weak reference keeps a queued message from holding a closed dialog in memory. Once
         * the dialog is collected, the message does nothing.
         */
        private final WeakReference<PromoCodeDialog> dialogRef;

        public PromoTimeoutHandler(PromoCodeDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROMO_MESSAGE) {
                PromoCodeDialog dialog = dialogRef.get();
                if (dialog == null) {
                    return;
                }

                // When the delay expires, reports the code to analytics, clears validatedCode and
                // starts a fresh check. Empty text is skipped, because afterTextChanged already
                // handled it.
                if (!TextUtils.isEmpty(dialog.getPromoText())) {
                    AnalyticsTracker.getInstance().promoCode(dialog.getPromoText());
                    dialog.validatedCode = null;
                    dialog.validatePromo(dialog.getPromoText());
                }
            }
        }
    }

    private static final class PromoCheckSubscriber {

        /**
         * Weak, as in PromoTimeoutHandler, so the subscriber cannot keep the dialog alive.
         */
        private final WeakReference<PromoCodeDialog> dialogRef;

        public PromoCheckSubscriber(PromoCodeDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Subscribe
        public void onPromotionCodeCheck(VerifyPromoCodeResponse event) {
            PromoCodeDialog dialog = dialogRef.get();
            if (dialog == null || !dialog.isFragmentUsable() || event == null) {
                return;
            }

            // On success, stores the code the server returned so it can match the field text; on
            // failure, clears it. A failed response with no message shows error_try_again:
            // isSuccess false and a null message give that string instead of an empty line.
            dialog.validatedCode = event.isSuccess() ? event.getPromoCode() : null;
            dialog.promoMessage = event.getMessage() != null ? event.getMessage() : "";
            if (!event.isSuccess() && TextUtils.isEmpty(dialog.promoMessage)) {
                dialog.promoMessage = dialog.getString(R.string.error_try_again);
            }

            dialog.updateState(event.isSuccess() ? STATE_VALID : STATE_INVALID, dialog.promoMessage);
        }
    }

    // endregion
}
