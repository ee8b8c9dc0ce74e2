/*
 * Builds the main support screen. It shows the app version, which opens the store page when
 * tapped, an office address from stored feature data, privacy and terms links, and contact views
 * for phone, website and email. It also has a button that opens the support-call list and a
 * feedback box. Feedback moves through FeedbackState: typing enables submit, submit asks for
 * confirmation, SubmitFeedbackListener sets SENDING and sends, and the result callback switches to
 * SENT or back to REGISTERED. Views are bound in onViewCreated, while the version text, links and
 * logged-out state are refreshed on every resume.
 */
package com.zalnonia.passenger.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.grabbike.passenger.R;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.rest.model.PassengerFeatureResponse;
import com.solrazo.passenger.rest.model.features.FeatureResponse;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.zalnonia.passenger.BaseFragment;
import com.zalnonia.passenger.services.zendesk.callback.IZendeskCallback;
import com.zalnonia.passenger.utils.KeyboardUtils;
import com.zalnonia.passenger.utils.SupportUtils;

public class SupportFragment extends BaseFragment implements TextWatcher, View.OnClickListener, IZendeskCallback
{
    public static final String TAG = SupportFragment.class.getSimpleName();

    public static final String EXTRA_BOOKING_ID = "bookingId";

    /**
     * States follow the feedback flow: logged out, ready to type, request in flight, and sent.
     */
    enum FeedbackState
    {
        UNREGISTERED,
        REGISTERED,
        SENDING,
        SENT
    }

    /**
     * Package-private so that SubmitFeedbackListener can read the text to send.
     */
    EditText feedbackInput;
    private Button submitButton;

    private View callSupportView;
    private View feedbackView;
    private View tickLayout;

    private TextView versionView;
    private TextView officeAddressView;
    private TextView noticeView;
    private TextView privacyTermsView;

    /**
     * Read from the arguments in onViewCreated and sent along with submitted feedback. It may be
     * null.
     */
    String bookingId;

    public static SupportFragment newInstance(String bookingId)
    {
        Bundle bundle = new Bundle();
        SupportFragment fragment = new SupportFragment();
        // Kept in the arguments so it survives recreation, when the system rebuilds the fragment
        // with its saved arguments.
        bundle.putString(EXTRA_BOOKING_ID, bookingId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Null when the fragment has no arguments or no value under this key.
        bookingId = getArguments() != null ? getArguments().getString(EXTRA_BOOKING_ID) : null;
        bindViews(view);
        setClickListeners();
        showOfficeAddress();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        showVersionAndLinks();
    }

    private void bindViews(View view)
    {
        versionView = (TextView) view.findViewById(R.id.tv_version);
        privacyTermsView = (TextView) view.findViewById(R.id.tv_about_privacy_terms);

        feedbackInput = (EditText) view.findViewById(R.id.et_support_feedback);
        noticeView = (TextView) view.findViewById(R.id.txt_support_notice);
        // The notice stays hidden and submit stays disabled until afterTextChanged sees non-blank
        // text.
        noticeView.setVisibility(View.GONE);

        submitButton = (Button) view.findViewById(R.id.btn_support_submit);
        submitButton.setEnabled(false);

        tickLayout = view.findViewById(R.id.ll_support_tick);
        callSupportView = view.findViewById(R.id.view_call_support);
        feedbackView = view.findViewById(R.id.feedback_view);
        officeAddressView = (TextView) view.findViewById(R.id.support_txt_office_address);

        // These three views share onClick, which uses each view's own text as the number, the
        // address or the web host.
        view.findViewById(R.id.phone).setOnClickListener(this);
        view.findViewById(R.id.website).setOnClickListener(this);
        view.findViewById(R.id.email).setOnClickListener(this);
    }

    private void showOfficeAddress()
    {
        if (isFragmentActive())
        {
            FeatureResponse featureResponse =
                    FeatureResponse.fromJsonString(
                            PreferenceHelper.getFeatureApiResponse(getActivity())
                    );
            PassengerFeatureResponse paxFeatureResponse =
                    PassengerFeatureResponse.fromJsonString(
                            PreferenceHelper.getPaxFeatureApiResponse(getActivity())
                    );
            // The address is shown only when both stored responses yield objects and the Android
            // section holds office address data. Otherwise the view keeps its layout visibility.
            if (featureResponse != null
                    && paxFeatureResponse != null
                    && featureResponse.getAndroid() != null
                    && featureResponse.getAndroid().getOfficeAddress() != null)
            {
                // Chooses the address by the passenger's country code and city name, both from the
                // passenger feature response.
                String officeAddress = featureResponse
                        .getAndroid()
                        .getOfficeAddress()
                        .getAddress(paxFeatureResponse.getCountryCode(),
                                paxFeatureResponse.getCityName()
                        );
                officeAddressView.setText(officeAddress);
                officeAddressView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setClickListeners()
    {
        versionView.setOnClickListener(this);
        feedbackInput.addTextChangedListener(this);
        submitButton.setOnClickListener(this);
        callSupportView.setOnClickListener(this);
    }

    private void showVersionAndLinks()
    {
        // Changes state here only for logged-out users. For logged-in users the feedback views
        // keep their layout visibility until a send succeeds or fails.
        if (!PreferenceHelper.isLoggedIn())
        {
            updateState(FeedbackState.UNREGISTERED);
        }

        StringBuilder builder = new StringBuilder();
        // For example, version label "1.2.3" gives the app_version text followed by " v1.2.3".
        builder.append(getResources().getString(R.string.app_version))
                .append(" v")
                .append(PassengerApplication2.getInstance().getVersionLabel());

        versionView.setText(builder.toString());

        String privacyPolicy = getResources().getString(R.string.btn_privacy_policy);
        String terms = getResources().getString(R.string.btn_terms);
        String and = " & ";

        int textColor = ContextCompat.getColor(getContext(),
                R.color.bike_blue);
        SpannableString content = new SpannableString(privacyPolicy + and + terms);
        // Span ranges come from the string lengths. With "Privacy" (7 chars) and "Terms" (5
        // chars), the text "Privacy & Terms" is 15 chars long, so privacy covers 0 to 7 and terms
        // covers 10 to 15; the " & " between them has no span.
        content.setSpan(privacySpan, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(textColor), 0, privacyPolicy.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(termsSpan, content.length() - terms.length(),
                content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(textColor), content.length() - terms.length(),
                content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyTermsView.setText(content);
        // LinkMovementMethod passes taps on the text to the clickable spans. Without it the spans
        // would not react.
        privacyTermsView.setMovementMethod(new LinkMovementMethod());
    }

    /**
     * Created once with the fragment and reused on every resume. Each span holds this fragment so
     * it can check whether it is active.
     */
    final ClickableSpan privacySpan = new PrivacyPolicySpan(this);

    final ClickableSpan termsSpan = new TermsSpan(this);

    @Override
    protected String getScreenName()
    {
        return "";
    }

    @Override
    protected Object createEventSubscriber()
    {
        return null;
    }

    @Override
    public void onClick(View view)
    {
        // Ignores every click while the fragment is not active.
        if (isFragmentActive())
        {
            Context context = getActivity();

            if (view.getId() == R.id.tv_version)
            {
                SupportUtils.openMarketPage(context);
            }
            else if (view.getId() == R.id.btn_support_submit)
            {
                KeyboardUtils.hideKeyboard(getActivity());
                showSubmitDialog();
            }
            else if (view.getId() == R.id.view_call_support)
            {
                // Opens the call list as a dialog on the activity's fragment manager, tagged with
                // its class name.
                new SupportCallListFragment().show(
                        getActivity().getSupportFragmentManager(),
                        SupportCallListFragment.class.getSimpleName()
                );
            }
            else if (view.getId() == R.id.phone)
            {
                TextView tempView = (TextView) view;
                SupportUtils.dialPhone(getContext(), tempView.getText().toString());

            }
            else if (view.getId() == R.id.email)
            {
                TextView tempView = (TextView) view;

                try
                {
                    // The message/rfc822 type asks for apps that handle mail messages. When no app
                    // handles the intent, the exception is logged and nothing opens.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{tempView.getText().toString()});
                    context.startActivity(emailIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    Logger.logException(e);
                }
            }
            else if (view.getId() == R.id.website)
            {
                TextView tempView = (TextView) view;
                SupportUtils.openUrl(getContext(), "http://" + tempView.getText().toString());
            }
        }
    }

    private void showSubmitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.submit_dialog_message)
                .setTitle(R.string.submit_dialog_title);
        // Cancel has no listener, so it only closes the dialog.
        builder.setPositiveButton(R.string.ok, new SubmitFeedbackListener(this));
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    void updateState(FeedbackState state)
    {
        // The input and submit button are visible only in REGISTERED, and the tick only in SENT.
        // SENDING and UNREGISTERED hide all three.
        feedbackView.setVisibility(
                state == FeedbackState.REGISTERED ? View.VISIBLE : View.GONE);
        submitButton.setVisibility(
                state == FeedbackState.REGISTERED ? View.VISIBLE : View.GONE);
        tickLayout.setVisibility(state == FeedbackState.SENT ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onZendeskSuccess()
    {
        // Skips the update when the result arrives after the fragment has stopped being active.
        if (isFragmentActive())
        {
            dismissProgressDialog();
            updateState(FeedbackState.SENT);
        }
    }

    @Override
    public void onZendeskFailed()
    {
        if (isFragmentActive())
        {
            dismissProgressDialog();
            // Returns to REGISTERED so the input and submit button reappear, with the typed text
            // kept for a retry.
            updateState(FeedbackState.REGISTERED);
            Toast.makeText(
                    getActivity(),
                    R.string.error_connect_to_server,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Does nothing on purpose
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Does nothing on purpose
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Blank text counts as empty. For example, "  " disables submit and hides the notice,
        // while " a" enables submit and shows the notice.
        submitButton.setEnabled(s != null && s.toString().trim().length() > 0);

        if (s != null && !TextUtils.isEmpty(s.toString().trim()))
        {
            noticeView.setVisibility(View.VISIBLE);
        }
        else
        {
            noticeView.setVisibility(View.GONE);
        }
    }
}
