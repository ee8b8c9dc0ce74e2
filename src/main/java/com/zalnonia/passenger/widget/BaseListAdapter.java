/*
 * Leaves creating and filling rows to subclasses. getView reuses a recycled row when the list view
 * passes one and always rebinds it, so bindView must set every part of the row it shows.
 */
package com.zalnonia.passenger.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List the caller keeps: rows are made by newView and filled by bindView.
 * The list is held, not copied, so the caller's later changes show after notifyDataSetChanged.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Null until setItems is called; getCount treats null as an empty list.
     */
    private List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract View newView(LayoutInflater layoutInflater, int position, ViewGroup parent);

    public abstract void bindView(T item, int position, View view);

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // There is no bounds or null check, so callers must ask only for positions below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view may have been made by newView for another position.
        View view = convertView == null ? newView(inflater, position, parent) : convertView;
        bindView(getItem(position), position, view);
        return view;
    }
}
