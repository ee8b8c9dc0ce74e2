/*
 * Shows a booking confirmation dialog built from a supply pooling response or, failing that, a
 * single taxi type, both passed through fragment arguments. The static show method replaces any
 * earlier copy before showing a new one, onAttach binds the host activity as the callback, and
 * onCreateView fills the texts and keeps the pooling response's taxi. Each button press ends in
 * dismiss, calling the host's confirm or try-other-taxi callback first where that applies.
 */
package com.zalnonia.passenger.booking;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.model.SupplyPoolingResponse;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.TrackedFragment;
import com.zalnonia.passenger.utils.UiUtils;

public class ConfirmBookingDialog extends TrackedFragment implements View.OnClickListener {
    private static final String TAG = ConfirmBookingDialog.class.getSimpleName();

    private static final String ARG_TAXI_TYPE = "taxiType";
    private static final String ARG_SUPPLY_POOLING = "supplyPooling";

    private TaxiType taxi;
    private ConfirmBookingCallback listener;

    public interface ConfirmBookingCallback {
        void onConfirmBooking();

        void onTryOtherTaxi(TaxiType taxiType);
    }

    /**
     * Removing the previous fragment with the same tag in the same transaction keeps at most one
     * copy of the dialog on screen.
     */
    public static void show(BaseActivity activity, SupplyPoolingResponse supplyPoolingResponse, TaxiType taxiType) {
        FragmentManager fm = activity.getDialogFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        ConfirmBookingDialog dialog = newInstance(supplyPoolingResponse, taxiType);
        dialog.show(ft, TAG);
    }

    /**
     * Inputs go into the arguments bundle rather than fields so they are restored if the system
     * recreates the fragment.
     */
    private static ConfirmBookingDialog newInstance(SupplyPoolingResponse supplyPoolingResponse, TaxiType taxiType) {
        ConfirmBookingDialog dialog = new ConfirmBookingDialog();

        Bundle args = new Bundle();
        args.putParcelable(ARG_SUPPLY_POOLING, supplyPoolingResponse);
        args.putParcelable(ARG_TAXI_TYPE, taxiType);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested on the window before content is set, which is
        // why it happens while the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        // Stretches the window to full width while letting its height follow the content.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setLayout(width, height);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ConfirmBookingCallback; otherwise attaching throws a
        // ClassCastException naming the activity.
        try {
            listener = (ConfirmBookingCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IConfirmBookingCallBack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_booking, container, false);
        view.findViewById(R.id.ibCloseDialog).setOnClickListener(this);
        view.findViewById(R.id.btConfirmBooking).setOnClickListener(this);
        Button btTryOthers = (Button) view.findViewById(R.id.btTryOthers);
        btTryOthers.setOnClickListener(this);

        TextView serviceName = (TextView) view.findViewById(R.id.tv_service_name);
        TextView tripFare = (TextView) view.findViewById(R.id.tv_trip_fare);
        TextView tryToGetTaxi = (TextView) view.findViewById(R.id.tv_try_to_get_taxi);
        TextView taxiFare = (TextView) view.findViewById(R.id.tv_taxi_fare);

        Bundle args = getArguments();
        SupplyPoolingResponse supplyPoolingResponse = args.getParcelable(ARG_SUPPLY_POOLING);
        TaxiType taxiType = args.getParcelable(ARG_TAXI_TYPE);

        // The pooling response takes precedence over taxiType. If both are null, dismiss() is called
        // right away.
        if (supplyPoolingResponse != null) {
            TaxiType car = supplyPoolingResponse.getCar();
            if (car != null) {
                serviceName.setText(car.getName());
                tripFare.setText(UiUtils.getTripCostText(getContext(), car));
            }

            // The taxi field is only set here, so in the taxi type branch it stays null and the
            // try others button just dismisses.
            taxi = supplyPoolingResponse.getTaxi();
            if (taxi != null) {
                btTryOthers.setText(getString(R.string.try_specific_taxi, taxi.getName()));
                taxiFare.setText(UiUtils.getTripCostText(getContext(), taxi));
            }
        } else if (taxiType != null) {
            serviceName.setText(taxiType.getName());
            tripFare.setText(UiUtils.getTripCostText(getContext(), taxiType));

            // With a lone taxi type there is no alternative taxi, so its fare and prompt are
            // hidden and the button gets the back to main screen text.
            taxiFare.setVisibility(View.GONE);
            tryToGetTaxi.setVisibility(View.GONE);
            btTryOthers.setText(R.string.fc_back_to_main_screen);
        } else {
            dismiss();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, or when the fragment is not usable, dismiss() is called and no callback
        // runs.
        if (listener == null || !isFragmentUsable()) {
            dismiss();
            return;
        }

        switch (v.getId()) {
            case R.id.ibCloseDialog: {
                dismiss();
                break;
            }
            case R.id.btConfirmBooking: {
                // The callback runs before dismiss(), while the fragment is still attached.
                listener.onConfirmBooking();
                dismiss();
                break;
            }
            case R.id.btTryOthers: {
                // The alternative is offered only when the pooled taxi exists and has a non-empty
                // ID; the dialog closes either way.
                if (taxi != null && !TextUtils.isEmpty(taxi.getId())) {
                    listener.onTryOtherTaxi(taxi);
                }
                dismiss();
                break;
            }
            default:
                dismiss();
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return "CONFIRM_BOOKING_DIALOG";
    }

    @Override
    protected Object createTrackingToken() {
        // no-op
        return null;
    }

}
