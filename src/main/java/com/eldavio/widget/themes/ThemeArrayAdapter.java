package com.eldavio.widget.themes;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter over the themes, with the row layout and its text view given by the caller.
 */
public class ThemeArrayAdapter extends ArrayAdapter<Theme> {

    public ThemeArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }
}
