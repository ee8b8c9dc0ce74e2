/*
 * Backs the expandable support-call list. Each group is a map whose first entry pairs a country
 * code with that country's support data, and each child is a city map taken from that country's
 * city list. Group views show the country flag, loaded from its URL, and a country name built from
 * the code. Child views show the city name and phone number taken from the first non-empty key.
 * Group and child ids are their positions, and the ids are declared unstable.
 */
package com.zalnonia.passenger.support;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.rest.model.features.SupportCall;
import com.solrazo.passenger.preferences.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CustomerServiceAdapter extends BaseExpandableListAdapter
{
    private static final String TAG = CustomerServiceAdapter.class.getSimpleName();

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Map<String, SupportCall.CountrySupportCall>> groups;

    public CustomerServiceAdapter(
            Context context,
            List<Map<String, SupportCall.CountrySupportCall>> groups
    )
    {
        this.context = context;
        this.groups = groups;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Returns zero when the group has no country or the country has no city list, so such a
        // group expands to nothing.
        return findCountry(groupPosition) != null
                && findCountry(groupPosition).getCityList() != null
                ? findCountry(groupPosition).getCityList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return getCountry(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return getCityEntry(groupPosition, childPosition);
    }

    public SupportCall.CountrySupportCall getCountry(int groupPosition)
    {
        return findCountry(groupPosition);
    }

    public Map<String, String> getCityEntry(int groupPosition, int childPosition)
    {
        // Passes through whatever findCityEntry yields, including null when the country or its
        // city list is missing.
        return findCityEntry(groupPosition, childPosition) != null
                ? findCityEntry(groupPosition, childPosition)
                : null;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(
            int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent
    )
    {
        View view = convertView;

        if (view == null)
        {
            // Inflated without a parent, so the layout's root params are not resolved against the
            // list.
            view = inflater.inflate(R.layout.list_exp_customer_service_group, null);
        }

        ImageView groupItem = (ImageView) view.findViewById(R.id.ivCountryFlag);
        SupportCall.CountrySupportCall country = findCountry(groupPosition);
        // fit() scales the image to the ImageView's measured size. When the group has no country,
        // the loader is given a null URL.
        ImageLoader.getPicasso(context).load(country != null ? country.getFlagUrl() : null).fit().into(groupItem);

        TextView textView = (TextView) view.findViewById(R.id.tvTitle);
        String countryCode = findCountryCode(groupPosition);
        if (countryCode != null)
        {
            // A locale with an empty language and only a country code gives that country's name in
            // the device language. For example, code "DE" shows "Germany" on an English device.
            textView.setText(new Locale("", countryCode).getDisplayCountry());
        }

        return view;
    }

    @Override
    public View getChildView(
            int groupPosition, int childPosition, boolean isLastChild, View
            convertView,
            ViewGroup parent
    )
    {
        View view = convertView;

        if (view == null)
        {
            view = inflater.inflate(R.layout.list_exp_customer_service_child, null);
        }

        String cityName = null;
        String phoneString = null;
        // Takes the first non-empty key as the city name and its value as the number, the same
        // rule CopyChildClickListener uses to pick the number to dial.
        for (String key : getCityEntry(groupPosition, childPosition).keySet())
        {
            if (!TextUtils.isEmpty(key))
            {
                cityName = key;
                phoneString = getCityEntry(groupPosition, childPosition).get(key);
                break;
            }
        }

        TextView textView = (TextView) view.findViewById(R.id.textView);
        // For example, city "Hanoi" with number "1900" shows as "Hanoi (1900 )".
        textView.setText(cityName + " (" + phoneString + " )");

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    private SupportCall.CountrySupportCall findCountry(int groupPosition)
    {
        // Only the first entry of the group map is read, so for a map with several entries the
        // map's iteration order decides which one is used.
        Map<String, SupportCall.CountrySupportCall> group = groups.get(groupPosition);
        if (group != null)
        {
            for (Map.Entry<String, SupportCall.CountrySupportCall> entry : group.entrySet())
            {
                return entry.getValue();
            }
        }
        return null;
    }

    private String findCountryCode(int groupPosition)
    {
        // Reads the first key in the same iteration order, so for a given map it pairs with the
        // value that findCountry returns.
        Map<String, SupportCall.CountrySupportCall> group = groups.get(groupPosition);
        if (group != null)
        {
            for (String key : group.keySet())
            {
                return key;
            }
        }
        return null;
    }

    private Map<String, String> findCityEntry(
            int groupPosition,
            int childPosition
    )
    {
        // Positions are kept within range by getChildrenCount, which reports the size of this same
        // city list.
        return findCountry(groupPosition) != null
                && findCountry(groupPosition).getCityList() != null
                ? findCountry(groupPosition).getCityList().get(childPosition) : null;
    }
}
