/*
 * Backs a horizontal strip of taxi types in a RecyclerView: each item shows a name and an icon
 * loaded through Picasso. The selected item is drawn fully opaque with its selector and info views
 * showing, and the others are dimmed. Item width comes from the screen width measured at
 * construction and the number of types passed to setTaxiTypes. The adapter handles its own taps:
 * the info view, or a tap on the already-selected item, asks the listener for details, while a tap
 * on another item selects it, tells the listener and logs an analytics event.
 */
package com.zalnonia.passenger.booking.taxitype;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.TaxiType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TaxiTypeAdapter extends RecyclerView.Adapter<TaxiTypeAdapter.TaxiTypeViewHolder>
        implements View.OnClickListener {

    /**
     * Starts as an empty weak reference, so get() returns null and clicks do nothing until
     * setListener is called.
     */
    private WeakReference<TaxiTypeListener> listenerRef = new WeakReference<TaxiTypeListener>(null);
    private final Picasso imageLoader;
    /**
     * Stays -1 when the context is not an Activity; itemWidth then comes out zero or negative, and
     * items keep their inflated width.
     */
    private int screenWidth = -1;
    private float itemWidth = -1;

    private TaxiType selectedType = null;
    private List<TaxiType> taxiTypes = new ArrayList<TaxiType>(0);

    public TaxiTypeAdapter(Context context) {
        imageLoader = com.solrazo.passenger.preferences.ImageLoader.getPicasso(context);
        if (context instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
    }

    @Override
    public void onClick(View view) {
        TaxiTypeListener listener = listenerRef.get();
        if (listener != null) {
            switch (view.getId()) {
                case R.id.taxi_type_info:
                    listener.showTaxiTypeDetails();
                    break;
                default: {
                    TaxiType currentSelection = listener.getSelectedTaxiType();
                    Object tag = view.getTag();
                    // Nothing happens when the listener has no current selection or the view
                    // carries no TaxiType tag. Selection is compared here with equals, while
                    // binding compares ids.
                    if (currentSelection != null && tag != null && tag instanceof TaxiType) {
                        if (!currentSelection.equals(tag)) {
                            setSelectedTaxiType((TaxiType) tag);
                            AnalyticsTracker.getInstance().bookingTaxiTypeEvent(taxiTypes, (TaxiType) tag, false);
                        } else {
                            listener.showTaxiTypeDetails();
                        }
                    }
                    break;
                }
            }
        }
    }

    public TaxiTypeViewHolder createTaxiTypeViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.view_taxi_type_item, parent, false);
        // Only a positive width is applied, so a 0 or negative result from an unmeasured screen
        // leaves the layout's own params.
        if (itemWidth > 0) {
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams((int) itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            itemView.setLayoutParams(params);
        }
        View infoView = itemView.findViewById(R.id.taxi_type_info);
        // Both the info icon and the whole item route to onClick, which tells them apart by view
        // id.
        infoView.setOnClickListener(this);
        itemView.setOnClickListener(this);
        TaxiTypeViewHolder viewHolder = new TaxiTypeViewHolder(itemView);
        return viewHolder;
    }

    public void bindTaxiTypeView(TaxiTypeViewHolder holder, int position) {
        TaxiType taxiType = taxiTypes.get(position);
        holder.nameView.setText(taxiType.getName());

        if (imageLoader != null && !TextUtils.isEmpty(taxiType.getIcon())) {
            imageLoader.load(taxiType.getIcon())
                    .placeholder(R.drawable.ic_budget_active)
                    .into(holder.iconView);
        } else {
            // Cancelling first keeps an earlier Picasso load, started for a recycled holder, from
            // replacing the placeholder later.
            if (imageLoader != null) {
                imageLoader.cancelRequest(holder.iconView);
            }
            holder.iconView.setImageResource(R.drawable.ic_budget_active);
        }
        // onClick reads this tag to know which type was tapped.
        holder.itemView.setTag(taxiType);
        // Highlighting applies only when the selected type has a non-empty id. Example: with
        // selected id X, the X item gets alpha 1 with its selector and info visible, and every
        // other item gets alpha 0.5 with both invisible.
        if (selectedType != null && ! TextUtils.isEmpty(selectedType.getId())) {
            boolean isCurrentSelected = selectedType.getId().equals(taxiType.getId());
            holder.itemView.setAlpha((isCurrentSelected) ? 1f : 0.5f);
            holder.selectorView.setVisibility((isCurrentSelected ? View.VISIBLE : View.INVISIBLE));
            holder.infoView.setVisibility((isCurrentSelected ? View.VISIBLE : View.INVISIBLE));
        }
    }

    @Override
    public int getItemCount() {
        return taxiTypes.size();
    }

    @Override
    public TaxiTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTaxiTypeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TaxiTypeViewHolder holder, int position) {
        bindTaxiTypeView(holder, position);
    }

    public void setTaxiTypes(List<TaxiType> taxiTypes) {
        if (taxiTypes == null) {
            this.taxiTypes.clear();
        } else {
            // Keeps the caller's list by reference, so a later null call clears that same list.
            this.taxiTypes = taxiTypes;
        }
        // Up to 3.5 types share the screen width; with more, each gets 1/3.5 of it and the strip
        // scrolls. A 1080 px screen gives 360 for three types and about 308 for five.
        if (! this.taxiTypes.isEmpty()) {
            // The size is an int, so this test means three or fewer types. The division is integer
            // division: for example, 1000 px over 3 types gives 333.
            if (this.taxiTypes.size() <= 3.5f) {
                itemWidth = screenWidth / this.taxiTypes.size();
            } else {
                itemWidth = screenWidth / 3.5f;
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(TaxiTypeListener listener) {
        listenerRef = new WeakReference<TaxiTypeListener>(listener);
    }

    /**
     * Ignores null; otherwise it tells the listener and rebinds every item.
     */
    public void setSelectedTaxiType(TaxiType selectedType) {
        if (selectedType != null) {
            this.selectedType = selectedType;
            TaxiTypeListener listener = listenerRef.get();
            if (listener != null) {
                listener.selectTaxiType(selectedType);
            }
            notifyDataSetChanged();
        }
    }

    public List<TaxiType> getTaxiTypes() {
        return taxiTypes;
    }

    /**
     * Sets the field without telling the listener or redrawing. The change shows at the next
     * notifyDataSetChanged, such as the one in setTaxiTypes.
     */
    public void setSelectedTypeSilently(TaxiType selected) {
        this.selectedType = selected;
    }

    /**
     * Looks up the child views once per inflated item, so binding reuses them.
     */
    public class TaxiTypeViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public View selectorView;
        public TextView nameView;
        public ImageView iconView;
        public ImageView infoView;

        public TaxiTypeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            selectorView = itemView.findViewById(R.id.taxi_type_selector);
            nameView = (TextView) itemView.findViewById(R.id.taxi_type_item_name);
            iconView = (ImageView) itemView.findViewById(R.id.taxi_type_item_icon);
            infoView = (ImageView) itemView.findViewById(R.id.taxi_type_info);
        }

    }
}
