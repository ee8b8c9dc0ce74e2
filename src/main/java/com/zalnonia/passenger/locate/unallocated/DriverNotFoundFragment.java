/*
 * Shows the driver-not-found screen, where the close button and the back-to-main button both end
 * the host activity with a cancelled result. It takes no arguments and creates no event
 * subscriber, so its layout alone decides what the user sees.
 */
package com.zalnonia.passenger.locate.unallocated;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.BaseFragment;

/**
 * This fragment indicates that passenger has failed to locate driver.
 */
public class DriverNotFoundFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = DriverNotFoundFragment.class.getSimpleName();

    public DriverNotFoundFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_driver_not_found, container, false);

        ImageButton ibCloseDialog = (ImageButton) v.findViewById(R.id.ibCloseDialog);
        ibCloseDialog.setOnClickListener(this);

        // This button cancels exactly like the close button; it does not retry the booking.
        TextView btnTryAgain = (TextView) v.findViewById(R.id.btnBackToMainScreen);
        btnTryAgain.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getScreenName() {
        // Screen name returned to BaseFragment for this screen.
        return "DRIVER_NOT_FOUND";
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibCloseDialog:
            case R.id.btnBackToMainScreen:
                finishActivity();
                break;
        }
    }

    /**
     * The result and finish run only while isFragmentActive() is true; otherwise the click has no
     * effect.
     */
    private void finishActivity() {
        if (isFragmentActive()) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

}
