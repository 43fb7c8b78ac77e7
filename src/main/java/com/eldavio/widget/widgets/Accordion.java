/*
 * Collapsible section. A title button is added as child 0 at construction, and the view laid out
 * after it becomes the target; each click on the button swaps the fold/unfold icon and shows or
 * hides that target. The visible flag, seeded from the accordionVisible attribute, is shared by
 * the layout pass and the click handler.
 */
package com.eldavio.widget.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.eldavio.widget.R;

public class Accordion extends LinearLayout {
    private View target;
    private android.widget.Button button;
    private int titleId;
    private boolean visible;

    public Accordion(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Accordion);
        // -1 means no title was given.
        titleId = a.getResourceId(R.styleable.Accordion_accordionTitle, -1);
        visible = a.getBoolean(R.styleable.Accordion_accordionVisible, false);
        a.recycle();

        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Looked up on each layout pass rather than in the constructor, since children declared in
        // XML are added after construction. Child 1 is the first view after the title button.
        target = getChildCount() < 1 ? null : getChildAt(1);

        if(target != null)
        {
            target.setPadding(10, 10, 10, 10);
            // Re-applied on every layout, so the target's visibility follows the visible flag that
            // the click handler flips.
            target.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void init(final Context context) {
        button = new android.widget.Button(context);

        // Load drawable into button
        button.setCompoundDrawablesWithIntrinsicBounds(visible ? R.drawable.fold : R.drawable.unfold, 0, 0, 0);

        // titleId stays -1 when no title attribute is set, so text is only set for a real resource
        // id.
        if(titleId > 0) {
            button.setText(context.getResources().getString(titleId));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // load correct drawable for button
                button.setCompoundDrawablesWithIntrinsicBounds(visible ? R.drawable.unfold : R.drawable.fold, 0, 0, 0);

                // show or hide target
                if(target != null) {
                    target.setVisibility(visible ? GONE : VISIBLE);
                }

                // toggle visibility
                visible = !visible;
            }
        });

        // Layout properties
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.configuration_background));
        setOrientation(VERTICAL);

        // Add view to main layout
        addView(button);
    }
}
