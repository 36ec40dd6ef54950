/*
 * Offers as suggestions those items of a fixed array whose text contains the typed text anywhere.
 * The base ArrayAdapter starts with an empty list of its own. On every query the filter refills
 * that list from items and notifies the view, so the shown list is always the result of the last
 * filter run.
 */
package com.mirefen.sport.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-complete list that suggests every item containing the typed text anywhere, not only at
 * its start (a number can be found from its last digits).
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {
    /**
     * The full source array, held by reference; the adapter's own list holds only the current
     * matches.
     */
    private final T[] items;
    private Filter filter;

    public MyArrayAdapter(@NonNull Context context, int resource, @NonNull T[] objects) {
        super(context, resource, new ArrayList<T>());
        items = objects;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Created on first use and reused for every later query.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> list = new ArrayList<>();
                    // A null constraint produces an empty result, so no suggestions are shown.
                    if (constraint != null && items != null) {
                        for (T item : items) {
                            // The match uses toString and contains, which is case-sensitive: "23"
                            // matches "1234", but "ab" does not match "AB".
                            if (item != null && item.toString().contains(constraint)) {
                                list.add(item);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Clearing first keeps matches from the previous query from staying in the
                    // list.
                    clear();
                    if (results.values != null)
                        addAll((List<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
