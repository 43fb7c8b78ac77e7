/*
 * Switch row with a bold top label and a smaller grey bottom label, laid out in a RelativeLayout
 * with the switch at the right and the labels to its left. Tapping either label flips the switch
 * while it is enabled. For one specific top label text, the checked state is also loaded from
 * shared preferences and written back on each change. The checked state is saved and restored by
 * this widget under its own key.
 */
package com.eldavio.widget.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.eldavio.widget.R;

import java.util.Random;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@SuppressLint("NewApi")
public class ToggleOption extends AbstractWidget {
    private TextView labelTop;
    private TextView labelBottom;
    private Switch toggleButton;
    private RelativeLayout.LayoutParams toggleButtonParams;
    private String textTop;
    private String textBottom;

    public ToggleOption(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleOption);
        textTop = a.getString(R.styleable.ToggleOption_toggleTextTop);
        textBottom = a.getString(R.styleable.ToggleOption_toggleTextBottom);
        a.recycle();

        init(context);
        // Applied after init has created the labels, and only the top label gets the asset font.
        labelTop.setTextColor(Color.BLACK);
        labelBottom.setTextColor(Color.GRAY);
        labelTop.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
    }

    private void init(final Context context) {
        RelativeLayout layoutMain = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutMain.setLayoutParams(prms);

        // create toggle button
        toggleButton = new Switch(context);

        // On Lollipop and later the switch gets a custom thumb and a fixed 50 by 50 pixel size.
        // Older versions size it to its content.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Version que muestra el toggle de materialdesign
            getResources().getDrawable(R.drawable.swith_thumb).setBounds(0, 25, 0, -25);
            toggleButton.setThumbResource(R.drawable.swith_thumb);

            toggleButtonParams = new RelativeLayout.LayoutParams(50, 50);
        } else {
            toggleButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        toggleButton.setId(new Random().nextInt(15) + 'A');
        // That id may repeat on a screen and changes when the screen is rebuilt, so the switch's
        // state is kept by this option under its own id (onSaveInstanceState).
        toggleButton.setSaveEnabled(false);
        toggleButton.setLayoutParams(toggleButtonParams);
        toggleButton.setGravity(Gravity.CENTER_VERTICAL);
        // Added after the params are attached; they still take effect because the switch keeps
        // this same params object and reads it at the next layout.
        toggleButtonParams.addRule(ALIGN_PARENT_RIGHT);
        toggleButtonParams.setMargins(0, 0, 10, 0);

        labelTop = new TextView(context);
        labelTop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        labelTop.setTypeface(Typeface.DEFAULT_BOLD);
        labelTop.setText(textTop);
        labelTop.setTextColor(Color.BLACK);

        labelBottom = new TextView(context);
        labelBottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        labelBottom.setText(textBottom);
        labelTop.setTextColor(Color.BLACK);

        // Case-insensitive match against a string resource, so the preference handling below
        // applies only to the option whose top text equals it.
        if(labelTop.getText().toString().equalsIgnoreCase(getResources().getString(R.string.config_label_calenderdatewhide_top)))
        {
            SharedPreferences shared = context.getSharedPreferences("abc", Context.MODE_PRIVATE);
            boolean visibleStatus = shared.getBoolean("checked", false);

            // The stored value is applied before the listener is attached, so loading it does not
            // write it straight back.
            toggleButton.setChecked(visibleStatus);
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences pref = context.getSharedPreferences("abc", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean("checked",isChecked);
                    // commit writes synchronously on the calling thread before returning.
                    edit.commit();
                }
            });
        }
        // label layout
        LinearLayout layoutLabels = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutLabelsParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Places the labels left of the switch by its id, which must already be set, as it is
        // above.
        layoutLabelsParams.addRule(RelativeLayout.LEFT_OF, toggleButton.getId());
        layoutLabels.setLayoutParams(layoutLabelsParams);
        layoutLabelsParams.setMargins(10, 0, 10, 0);
        layoutLabels.setOrientation(LinearLayout.VERTICAL);
        layoutLabels.addView(labelTop);
        layoutLabels.addView(labelBottom);

        // bind click listener to elements
        ElementClickListener elementClickListener = new ElementClickListener();
        labelTop.setOnClickListener(elementClickListener);
        labelBottom.setOnClickListener(elementClickListener);

        // add views to main layout
        container.setOrientation(LinearLayout.HORIZONTAL);
        layoutMain.setPadding(0, 0, 0, 10);
        layoutMain.addView(toggleButton);
        layoutMain.addView(layoutLabels);
        container.addView(layoutMain);
    }

    /**
     * Reads the switch directly, so label taps that flip it are reflected here.
     */
    public boolean isOn() {
        return toggleButton.isChecked();
    }

    public void setOn(boolean value) {
        toggleButton.setChecked(value);
    }

    /**
     * Reports the switch's state, which setEnabled keeps in step with the wrapper.
     */
    @Override
    public boolean isEnabled() {
        return toggleButton.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        toggleButton.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Attached to the switch only, so label taps, which flip it through ElementClickListener
        // and setChecked, do not call l.
        toggleButton.setOnClickListener(l);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putBoolean("on", isOn());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(((Bundle) state).getParcelable("super"));
        // For the option tied to shared preferences, setOn here fires the listener and writes the
        // restored value back.
        setOn(((Bundle) state).getBoolean("on"));
    }

    /**
     * The labels themselves are never disabled, so this checks the switch's enabled state to keep
     * a disabled option from being flipped through them.
     */
    private class ElementClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(toggleButton.isEnabled()) {
                toggleButton.setChecked(!toggleButton.isChecked());
            }
        }
    }
}
