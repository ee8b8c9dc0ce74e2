/*
 * Feeds a RecyclerView with points of interest using two row kinds: heading rows for items whose
 * type is -1 and address rows for all others. setResults swaps in a new list and the request it
 * came from. Each bind stores the item and its position in the holder so that clicks can report
 * them. The favourite checkbox writes straight through AddressDao and updates the item's type,
 * while row taps go to a listener held only weakly. The list can be saved to and restored from a
 * Bundle as a JSON string.
 */
package com.zalnonia.passenger.poi;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.db.dao.AddressDao;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class is responsible to update the list according to places search result and manage favourite management
 */
public class PoiListAdapter extends RecyclerView.Adapter {

    PlacesAPIRequest request;
    String distanceUnit;

    /**
     * Starts as an empty reference so click handling can call get() before any listener is set;
     * being weak, it does not keep the listener alive.
     */
    WeakReference<PoiItemClickListener> listener = new WeakReference<>(null);
    /**
     * Starts empty rather than null, and setResults replaces null with a new list, so getItem
     * needs no null check.
     */
    List<PointOfInterest> pointsOfInterest = Collections.emptyList();

    public PoiListAdapter(Context context) {
        super();
        distanceUnit = context.getString(R.string.distance_measure);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPoiViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PoiViewHolder) holder, position);
    }

    public boolean isSameRequest(PlacesAPIRequest places) {
        // False until a request has been stored, so the first search never counts as the same.
        return this.request != null && this.request.equals(places);
    }

    public Bundle saveResults(Bundle outState) {
        // An empty or null list writes nothing, and a null outState is replaced by a new Bundle
        // only when there is something to store; in that case only the returned Bundle holds the
        // data.
        if (pointsOfInterest != null && !pointsOfInterest.isEmpty()) {
            if (outState == null) {
                outState = new Bundle();
            }
            outState.putString("mLastPlacesSearchResult",
                    PointOfInterest.toJsonArrayString(pointsOfInterest));
        }
        return outState;
    }

    public void restoreResults(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("mLastPlacesSearchResult");
            // Reuses the adapter's current request field, so restoring brings back the items but
            // not a request.
            setResults(PointOfInterest.fromJsonArrayString(json), request);
        }
    }

    /**
     * Set listener to handle UI item click
     */
    public void setListener(PoiItemClickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Update result and request parameter
     */
    public void setResults(List<PointOfInterest> points, PlacesAPIRequest request) {
        // A null list becomes an empty ArrayList so getItemCount and getItem stay valid; a
        // non-null list is kept by reference, not copied.
        this.pointsOfInterest = points == null ? new ArrayList<PointOfInterest>() : points;
        this.request = request;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // heading items use view type 0, all others 1
        return getItem(position).getType() == -1
                ? 0
                : 1;
    }

    public PointOfInterest getItem(int position) {
        return pointsOfInterest.get(position);
    }

    public PoiViewHolder createPoiViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any view type other than 1 falls back to the heading layout, matching the 0/1 split in
        // getItemViewType.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_poi, parent, false);
                break;
            case 0:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_list_item_group, parent, false);
                break;
        }
        return new PoiViewHolder(view);
    }

    public void bindViewHolder(PoiViewHolder holder, int position) {
        // The position is passed as the rank, so a holder's rank is the zero-based adapter
        // position at its last bind.
        holder.bind(getItem(position), getItemViewType(position), position);
    }

    @Override
    public int getItemCount() {
        return pointsOfInterest == null ? 0 : pointsOfInterest.size();
    }

    public interface PoiItemClickListener {

        void onItemClick(PointOfInterest pointOfInterest, int position);
    }

    final class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView headerText;
        private final TextView titleText;
        private final TextView descriptionText;
        private final TextView distanceText;
        private final CheckBox favoriteCheckBox;
        private final ImageView iconView;

        private PointOfInterest poi;
        private int rank;

        public PoiViewHolder(View view) {
            super(view);

            headerText = (TextView) view.findViewById(R.id.poi_item_header_text);
            titleText = (TextView) view.findViewById(R.id.poi_item_title);
            descriptionText = (TextView) view.findViewById(R.id.poi_item_description);
            distanceText = (TextView) view.findViewById(R.id.poi_item_distance);
            favoriteCheckBox = (CheckBox) view.findViewById(R.id.poi_item_favorite);
            iconView = (ImageView) view.findViewById(R.id.poi_icon);

            // The container may be absent because this holder serves both layouts; without it the
            // row ignores taps.
            View container = view.findViewById(R.id.poi_item_container);
            if (container != null) {
                container.setOnClickListener(this);
            }
        }

        public void bind(PointOfInterest poi, int viewType, int rank) {
            this.poi = poi;
            this.rank = rank;

            if (viewType == 0) {
                headerText.setText(poi.getHeadingResourceId());
            } else {
                int type = poi.getType();
                favoriteCheckBox.setOnClickListener(this);
                //Main title address
                titleText.setText(poi.getAddress());
                descriptionText.setText(poi.getFullAddress());
                //Favourite checkbox
                favoriteCheckBox.setChecked(type == 2);
                if (poi.getDistance() != null) {
                    distanceText.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder();
                    // The number and unit are joined without a space, so a distance of 1.2 shows
                    // as 1.2 followed directly by the distance_measure string.
                    sb.append(poi.getDistance()).append(distanceUnit);
                    distanceText.setText(sb);
                } else {
                    // INVISIBLE rather than GONE keeps the row's layout the same whether or not a
                    // distance is shown.
                    distanceText.setVisibility(View.INVISIBLE);
                }
                //If an icon is set, load it, else show the default pin
                if (!TextUtils.isEmpty(poi.getIcon())) {
                    Picasso.with(iconView.getContext())
                            .load(poi.getIcon())
                            .error(R.drawable.ic_poi_pin)
                            .into(iconView);
                } else {
                    // Cancelling first stops a Picasso load still pending from an earlier bind of
                    // this recycled view from replacing the default pin.
                    Picasso.with(iconView.getContext()).cancelRequest(iconView);
                    iconView.setImageResource(R.drawable.ic_poi_pin);
                }
            }
        }

        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.poi_item_container:
                    // Taps before the first bind, or after the listener has been collected, are
                    // dropped.
                    if (listener.get() != null && poi != null) {
                        listener.get().onItemClick(poi, rank);
                    }
                    break;
                case R.id.poi_item_favorite:
                    // Toggle the favourite state
                    switch (poi.getType()) {
                        case 2:
                            // The item's type changes only when the database call reports success,
                            // so a failed delete or add leaves the type as it was.
                            if (AddressDao.getInstance().deleteById(poi.getUid())) {
                                poi.setType(0);
                            }
                            break;
                        default:
                            if (AddressDao.getInstance().addFavourite(poi)) {
                                // Indicate on the checkbox that it is favourited now
                                poi.setType(2);
                            }
                            break;
                    }
                    break;
            }
        }

    }

}
