/*
 * Feeds candidate rows to a RecyclerView and turns a row tap into a booking-list callback.
 * setCandidates swaps the data and display mode and triggers a full rebind. Each bound row view
 * carries its position as a tag, and the adapter itself is the click listener of every row it
 * creates. On a click the tag is read back and checked against the current list, and the bookings
 * are handed to the listener together with that position.
 */
package com.zalnonia.passenger.hitch.candidate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.rest.model.hitch.HitchGetCandidatesResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CandidateListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<HitchGetCandidatesResponse.HitchCandidate> candidates;
    private OnCandidateClickListener clickListener;
    /**
     * Booking list handed to the click listener. It is built lazily on the first click and dropped
     * by setCandidates, so it is always rebuilt from the data currently shown.
     */
    private ArrayList<HitchBooking> cachedBookings;
    private String displayMode;
    private final LayoutInflater inflater;

    public CandidateListAdapter(Context context, OnCandidateClickListener clickListener) {
        this.candidates = Collections.emptyList();
        this.displayMode = "match";
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCandidateViewHolder(parent, viewType);
    }

    public CandidateViewHolder createCandidateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_hitch_candidate_list, parent, false);
        view.setOnClickListener(this);
        return new CandidateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CandidateViewHolder) holder, position);
    }

    public void bindItem(CandidateViewHolder holder, int position) {
        if (candidates != null && position < candidates.size()) {
            holder.bindCandidate(candidates.get(position), displayMode);
            // The tag is the only link between a row view and its data. onClick reads it back, so
            // a recycled view reports the position it was last bound to.
            holder.itemView.setTag(position);
        }
    }

    public void setCandidates(List<HitchGetCandidatesResponse.HitchCandidate> candidates, String displayMode) {
        // A null list is stored as an empty one, so getItemCount and onClick see a list from here
        // on.
        final List<HitchGetCandidatesResponse.HitchCandidate> data = candidates == null ? Collections.<HitchGetCandidatesResponse.HitchCandidate>emptyList() : candidates;
        this.cachedBookings = null;
        this.candidates = data;
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return candidates == null ? 0 : candidates.size();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Views without an Integer tag, such as one never bound, are ignored.
        if (!(tag instanceof Integer)) {
            return;
        }

        int position = (Integer) tag;
        if (candidates == null || candidates.size() < 0 || position < 0 || position >= candidates.size()) {
            return;
        }

        if (cachedBookings == null) {
            cachedBookings = new ArrayList<>();
            for (HitchGetCandidatesResponse.HitchCandidate candidate : candidates) {
                if (candidate != null) {
                    cachedBookings.add(candidate.getBooking());
                }
            }
        }

        clickListener.onClick(cachedBookings, position);
    }

    protected interface OnCandidateClickListener {
        void onClick(ArrayList<HitchBooking> bookings, int position);
    }

}
