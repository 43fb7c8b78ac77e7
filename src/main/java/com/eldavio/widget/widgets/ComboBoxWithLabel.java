/*
 * Labelled drop-down: a text label stacked above a Spinner in the container. Callers supply the
 * items through setAdapter and read or move the selection by index. Disabling dims the row, adds
 * the base class banner and disables the spinner.
 */
package com.eldavio.widget.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldavio.widget.R;

public class ComboBoxWithLabel extends AbstractWidget {
    private TextView label;
    private Spinner spinner;
    private String labelText;

    public ComboBoxWithLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComboBoxWithLabel);
        labelText = a.getString(R.styleable.ComboBoxWithLabel_comboLabel);
        a.recycle();

        init(context);
        // Runs after init because label only exists once init has built it. The font file is read
        // from the app's assets.
        label.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
    }

    private void init(Context context) {
        // create label
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The -2 bottom margin pulls the spinner 2 pixels closer to the label.
        labelParams.setMargins(0, 0, 0, -2);

        label =  new TextView(context);
        label.setLayoutParams(labelParams);
        // labelText is null when the comboLabel attribute is missing, and a TextView given null
        // text shows nothing.
        label.setText(labelText);
        label.setTextColor(Color.BLACK);
        label.setTextSize(18);
        container.addView(label);

        // create spinner
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        spinner = new Spinner(context);
        spinner.setLayoutParams(spinnerParams);
        spinner.setClickable(true);

        container.addView(spinner);

        // set orientation
        container.setOrientation(LinearLayout.VERTICAL);
    }

    public void setAdapter(ArrayAdapter<?> adapter){
        spinner.setAdapter(adapter);
    }

    /**
     * Returns AdapterView.INVALID_POSITION (-1) when nothing is selected, for example with an
     * empty adapter or none set.
     */
    public int getSelectedIndex() {
        return spinner.getSelectedItemPosition();
    }

    /**
     * The position must be valid for the current adapter, so set the adapter first.
     */
    public void setSelectedIndex(int position) {
        spinner.setSelection(position);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }
}
