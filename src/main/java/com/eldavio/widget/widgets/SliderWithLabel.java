/*
 * Labelled integer slider: a row of label, current value and units text sits above a SeekBar with
 * plus and minus buttons. Dragging or the buttons change progress, and each change reaches
 * onProgressChanged, which refreshes the value text. When callbacks are on and the hosting context
 * implements ICallbackable, it also reports the widget id and the new value. The progress is saved
 * and restored by this widget under its own key.
 */
package com.eldavio.widget.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldavio.widget.R;
import com.eldavio.widget.list.ICallbackable;

public class SliderWithLabel extends AbstractWidget implements SeekBar.OnSeekBarChangeListener {
    private TextView current;
    private TextView label;
    private TextView units;
    private SeekBar slider;
    private int maxValue;
    private String labelText;
    private String unitsText;
    private boolean callbackOn;
    /**
     * Shadows the base class's context field with the same value, set in the constructor.
     */
    private Context context;

    public SliderWithLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Callbacks start off, so values set while the screen is being filled in are not reported
        // until setCallbackOn(true) is called.
        callbackOn = false;

        // get attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderWithLabel);
        // maxValue defaults to 0 when the attribute is absent, which leaves the slider with the
        // single position 0.
        maxValue = a.getInt(R.styleable.SliderWithLabel_sliderMaxValue, 0);
        labelText = a.getString(R.styleable.SliderWithLabel_sliderLabel);
        unitsText = a.getString(R.styleable.SliderWithLabel_sliderUnits);
        a.recycle();

        init(context);
        // These calls run after init, replacing the DEFAULT_BOLD typeface init set with the asset
        // font.
        label.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
        current.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
        units.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
        label.setTextSize(18);
        current.setTextSize(18);
        units.setTextSize(18);
    }

    private void init(Context context) {
        // create slider
        slider = new SeekBar(context);
        RelativeLayout.LayoutParams seekbarlayoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekbarlayoutparams.setMargins(30, 0, 40, 0);
        seekbarlayoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
        // A fixed id lets the buttons' LEFT_OF rule refer to the slider. These ids only need to be
        // unique inside relseekbarbuttons, so the slider's progress is kept by this widget under
        // its own id (onSaveInstanceState).
        slider.setId(3000);
        slider.setSaveEnabled(false);
        slider.setLayoutParams(seekbarlayoutparams);
        slider.setSecondaryProgress(0);
        // The progress range is 0..maxValue, and setProgress clamps outside it: with maxValue 10,
        // minus at 0 stays 0 and plus at 10 stays 10, with no change event.
        slider.setMax(maxValue);
        Drawable thumbdrw=getResources().getDrawable(R.drawable.thumb_drawable);
        thumbdrw.setBounds(0, 20, 0, -20);
        slider.setThumb(thumbdrw);
        slider.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
        slider.setOnSeekBarChangeListener(this);

        // Layout properties
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // create label
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(0, 0, 0, 0);

        label = new TextView(context);
        label.setLayoutParams(labelParams);
        label.setText(labelText + " ");
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextColor(Color.BLACK);
        label.setTextSize(18);
        layout.addView(label);

        // create textview
        current = new TextView(context);
        current.setTypeface(Typeface.DEFAULT_BOLD);
        current.setTextColor(Color.BLACK);
        current.setTextSize(18);
        layout.addView(current);

        // create units
		units = new TextView(context);
		units.setText(unitsText);
		units.setTypeface(Typeface.DEFAULT_BOLD);
		units.setTextColor(Color.BLACK);
		units.setTextSize(18);
       layout.addView(units);

        // relative layout for seekbar
        RelativeLayout relseekbarbuttons = new RelativeLayout(context);

        RelativeLayout.LayoutParams seekparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekparams.setMargins(0, 0, 10, 0);

        // 35 by 35 pixels, placed left of the slider by its fixed id.
        RelativeLayout.LayoutParams buttonparamsplus = new RelativeLayout.LayoutParams(35, 35);
        buttonparamsplus.addRule(RelativeLayout.LEFT_OF, slider.getId());
        buttonparamsplus.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonparamsplus.setMargins(0, 0, 10, 0);

        RelativeLayout.LayoutParams buttonparamsminus = new RelativeLayout.LayoutParams(40, 40);
        buttonparamsplus.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        relseekbarbuttons.setLayoutParams(seekparams);
        relseekbarbuttons.addView(slider);

        android.widget.Button btnplus = new android.widget.Button(context);
        btnplus.setLayoutParams(buttonparamsplus);
        btnplus.setBackground(getResources().getDrawable(R.drawable.plus));
        relseekbarbuttons.addView(btnplus);
        btnplus.setId(1000);

        android.widget.Button btnminus = new android.widget.Button(context);
        btnminus.setLayoutParams(buttonparamsminus);
        btnminus.setBackground(getResources().getDrawable(R.drawable.minus));
        relseekbarbuttons.addView(btnminus);
        btnminus.setId(2000);

        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(layout);
        container.addView(relseekbarbuttons);
        btnplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps by one. setProgress clamps at the ends, and on a real change fires
                // onProgressChanged with fromUser false.
                slider.setProgress(slider.getProgress() + 1);
            }
        });
        btnminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                slider.setProgress(slider.getProgress() - 1);
            }
        });

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setCurrentText(progress);

        // fromUser is not checked, so changes from the buttons, setCurrent or a restore also reach
        // the callback once callbacks are on.
        if(isCallbackOn() && context instanceof ICallbackable) {
            ((ICallbackable) context).callback(getId(), progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * setCurrentText is also called directly because setProgress does not notify the listener when
     * the value is unchanged, for example when setting 0 on a fresh slider.
     */
    public void setCurrent(int value) {
        slider.setProgress(value);
        setCurrentText(value);
    }

    public int getCurrent() {
        return slider.getProgress();
    }

    /**
     * Wraps the parent state in a Bundle under "super" and stores the progress under "current".
     * onRestoreInstanceState reads the same keys, so both must change together.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("current", getCurrent());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast holds only for state produced by onSaveInstanceState above.
        super.onRestoreInstanceState(((Bundle) state).getParcelable("super"));
        // Restores through setCurrent, so the value text is refreshed and, if callbacks are on,
        // the callback fires.
        setCurrent(((Bundle) state).getInt("current"));
    }

    private void setCurrentText(int progress) {
        current.setText(progress + " ");
    }

    public boolean isCallbackOn() {
        return callbackOn;
    }

    public void setCallbackOn(boolean callbackOn) {
        this.callbackOn = callbackOn;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The base call dims the content and adds the banner, and then the SeekBar itself is
        // enabled or disabled.
        super.setEnabled(enabled);
        slider.setEnabled(enabled);
    }
}
