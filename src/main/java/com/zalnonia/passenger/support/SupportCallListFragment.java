/*
 * Shows support phone numbers for the user's current country as a dialog-style list. When the
 * activity is created, it reads the stored feature response and keeps only the groups whose map
 * contains the location provider's country code. It hands those groups to CustomerServiceAdapter
 * and expands the first one. Tapping a city dials its number, and taps on a group are consumed.
 * When there are no support calls or no country code, it shows an error alert and dismisses
 * itself.
 */
package com.zalnonia.passenger.support;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.rest.model.features.FeatureResponse;
import com.solrazo.passenger.rest.model.features.SupportCall;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.zalnonia.passenger.TrackedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SupportCallListFragment extends TrackedFragment
{
    private static final String TAG = SupportCallListFragment.class.getSimpleName();

    private ExpandableListView listView;
    private TextView loadingView;

    @Override
    protected String getScreenName()
    {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Removes the title bar when shown as a dialog. A theme of 0 keeps the default dialog
        // theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without the container. The loading text stays visible until the data has been
        // processed in onActivityCreated.
        View rootView = inflater.inflate(R.layout.activation_customer_service, null);

        listView = (ExpandableListView) rootView.findViewById(R.id.lvExpandable);
        loadingView = (TextView) rootView.findViewById(R.id.tvLoading);
        loadingView.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        List<Map<String, SupportCall.CountrySupportCall>> supportCallsList = FeatureResponse
                .getSupportCallCountries(PreferenceHelper.getFeatureApiResponse(getActivity()));
        List<Map<String, SupportCall.CountrySupportCall>> groups = new ArrayList<>();

        String countryCode = LocationProvider.getInstance().getCountryCode();
        final Activity activity = getActivity();

        /**
         * Show error if the feature response has no support calls or no country code is known
         */
        if (supportCallsList == null
                || supportCallsList.isEmpty()
                || TextUtils.isEmpty(countryCode))
        {
            // The alert is built on the hosting activity, so it stays on screen after this
            // fragment dismisses itself just below.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.error_connect_to_server);
            builder.setPositiveButton(R.string.ok, new DismissDialogListener(this));
            builder.create().show();
            dismiss();
        }
        else
        {
            loadingView.setVisibility(View.GONE);

            for (Map<String, SupportCall.CountrySupportCall> group : supportCallsList)
            {
                // Matches by exact key. For example, with country code "ID" a group keyed "ID" is
                // kept and a group keyed "SG" is dropped.
                if (group.containsKey(countryCode))
                {
                    groups.add(group);
                }
            }

            // When nothing matches, the loading text is already hidden and the list gets no
            // adapter, so the dialog shows an empty list.
            showSupportCalls(groups);
        }
    }

    private void showSupportCalls(List<Map<String, SupportCall.CountrySupportCall>> groups)
    {
        /**
         * Nothing is shown if no group matches the country
         */
        if (!groups.isEmpty())
        {
            try
            {
                final CustomerServiceAdapter adapter =
                        new CustomerServiceAdapter(getActivity(), groups);
                listView.setAdapter(adapter);
                // groups is non-empty here, so group 0 exists. Passing false expands it without
                // animation.
                listView.expandGroup(0, false);
                // Consuming group clicks keeps the expanded country from being collapsed by the
                // user.
                listView.setOnGroupClickListener(new ConsumeGroupClickListener(this));
                listView.setOnChildClickListener(new CopyChildClickListener(this, adapter));
            }
            catch (Exception e)
            {
                // Any failure while setting the adapter or listeners is logged, and the list is
                // left as it was.
                Logger.logException(e);
            }
        }
    }

    @Override
    protected Object createTrackingToken()
    {
        return null;
    }
}
