package com.mirefen.sport.presenter;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Fills a spinner with items (shown by toString) and selects the one whose text equals selected;
 * a null or unknown selected leaves the first item selected.
 */
public final class SpinnerPresenterUtils {
    private SpinnerPresenterUtils() {
    }

    public static void setSpinner(Context context, AppCompatSpinner spinner, Object[] items, Object selected) {
        setSpinner(context, spinner, Arrays.asList(items), selected);
    }

    public static void setSpinner(Context context, AppCompatSpinner spinner, List<?> items, Object selected) {
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, android.R.layout.simple_gallery_item, (List<Object>) items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (selected == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf(items.get(i)).equals(String.valueOf(selected))) {
                spinner.setSelection(i);
                break;
            }
        }
    }
}
