/*
 * Shows the phone number being verified, with a button to go back and edit it, and gives up on
 * automatic SMS activation after a fixed wait. The host activity must implement
 * VerifyNumberListener, which onAttach captures. onCreate schedules an AutoActivationTimeout on a
 * Handler; after 15 seconds it calls notifyTimeout if the fragment is still active, and onDetach
 * removes that callback. Edit clicks and the timeout reach the host only through the listener.
 */
package com.zalnonia.passenger.register.simplifiedregistration.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.BaseFragment;
import com.zalnonia.passenger.utils.KeyboardUtils;

public class VerifyNumberFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = WelcomeFragment.class.getSimpleName();

    private VerifyNumberListener listener;
    private Handler handler;
    private Runnable timeoutRunnable;

    /**
     * The arguments carry the country code and number, which onCreateView reads back under the
     * same keys.
     */
    public static VerifyNumberFragment newInstance(String countryCode, String phoneNumber) {
        VerifyNumberFragment fragment = new VerifyNumberFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_COUNTRY_CODE", countryCode);
        args.putString("EXTRA_PHONE_NUMBER", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "SIMPLIFIED_REGISTRATION_AUTO_ACTIVATION";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails if the host does not implement VerifyNumberListener, and the rethrown
            // exception names that requirement.
            listener = (VerifyNumberListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                " must implement SimplifiedRegistrationVerifyNumberFragmentEventListener");
        }
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sr_smsvalidation, container, false);
        view.findViewById(R.id.btn_edit_phonenumber).setOnClickListener(this);

        TextView phoneNumber = (TextView) view.findViewById(R.id.phone_number);
        String countryCode = getArguments().getString("EXTRA_COUNTRY_CODE");
        String number = getArguments().getString("EXTRA_PHONE_NUMBER");
        // The number is shown only when both parts exist; a country code CC and number NNN display
        // as +CC NNN.
        if (countryCode != null && number != null) {
            phoneNumber.setText("+" + countryCode + " " + number);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer starts at creation, before any view exists, and the Handler runs the callback
        // on the thread that created it.
        handler = new Handler();
        timeoutRunnable = new AutoActivationTimeout(this);
        handler.postDelayed(timeoutRunnable, 15000L);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removing the callback keeps the timeout from firing after the fragment has left its
        // host.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardUtils.hideKeyboard(getActivity());
    }

    final void notifyTimeout() {
        if (listener != null) {
            listener.onAutoActivationTimeout();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_edit_phonenumber:
                if(listener != null) {
                    listener.onEditPhoneNumber();
                }
                break;
        }
    }

    public interface VerifyNumberListener {
        void onEditPhoneNumber();
        void onAutoActivationTimeout();
    }
}
