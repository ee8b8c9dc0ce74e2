/*
 * Welcome screen with one phone-number button whose click is forwarded to the host activity.
 * onAttach requires the host to implement WelcomeListener and keeps it, onCreateView wires the
 * button, and onClick calls the listener and records an analytics event.
 */
package com.zalnonia.passenger.register.simplifiedregistration.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.zalnonia.passenger.BaseFragment;

public class WelcomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = WelcomeFragment.class.getSimpleName();
    private WelcomeListener listener;

    @Override
    protected String getScreenName() {
        return "SIMPLIFIED_REGISTRATION_START";
    }

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement WelcomeListener fails here with a ClassCastException
            // that names the requirement.
            listener = (WelcomeListener) context;
        } catch (ClassCastException e) {
           throw new ClassCastException(context.toString() +
                   " must implement SimplifiedRegistrationWelcomeFragmentEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sr_welcome, container, false);
        view.findViewById(R.id.sr_phonenumber_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sr_phonenumber_button:
                if(listener != null) {
                    listener.onPhoneNumberClicked();
                }
                // The analytics event is recorded on every button click, even when no listener is
                // set.
                AnalyticsTracker.getInstance().phoneNumberLogin();
                break;
        }
    }

    /**
     * The host activity implements this to be told when the phone-number button is pressed.
     */
    public interface WelcomeListener {
        void onPhoneNumberClicked();
    }
}
