/*
 * Wraps a platform button inside the shared container, reading its label and icon from XML
 * attributes. Enabled state and click listeners are forwarded to that inner button, so callers
 * work only with the wrapper.
 */
package com.eldavio.widget.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.eldavio.widget.R;

public class Button extends AbstractWidget {
    private android.widget.Button button;
    private String label;
    private Drawable icon;

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button);
        // Either value is null when its attribute is absent, and the matching setter is skipped.
        label = a.getString(R.styleable.Button_buttonLabel);
        icon = a.getDrawable(R.styleable.Button_buttonIcon);
        a.recycle();

        init(context);
    }

    private void init(Context context) {
        button = new android.widget.Button(context);

        // load label
        if( label != null) {
            button.setText(label);
        }

        // load Drawable
        if( icon != null) {
            button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

        // The height matches the container, and the -3 bottom margin lets the button extend 3
        // pixels past its slot.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.setMargins(5, 0, 10, -3);
        button.setLayoutParams(params);

        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(button);
    }

    /**
     * Reports the inner button's state, which setEnabled keeps in step after the base class dims
     * the content and adds its banner.
     */
    @Override
    public boolean isEnabled() {
        return button.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    /**
     * Registered on the inner button, since that view is the one receiving the taps.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        button.setOnClickListener(l);
    }
}
