/*
 * Base layout for the configuration widgets. It builds one LinearLayout container, which
 * subclasses fill in their init methods. It offers two ways to show the disabled state: one dims
 * the container and overlays a banner button, and the other only dims it.
 */
package com.eldavio.widget.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eldavio.widget.R;

public abstract class AbstractWidget extends RelativeLayout {
    protected Context context;
    /**
     * Created in the constructor, so subclasses can add views to it as soon as super(...) returns.
     */
    protected LinearLayout container;

    public AbstractWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Create root layout
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 6, 0, 0);

        container = new LinearLayout(context);
        container.setLayoutParams(params);
        addView(container);
    }

    /**
     * Sets alpha to 1 when enabled and 0.5 otherwise, and for either value adds a centered button
     * that opens the pro package's store page through an ACTION_VIEW intent. Subclasses call this
     * first and then switch their own inner view.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // make content translucent
        container.setAlpha(enabled ? 1 : 0.5f);

        // create banner and add it to layout
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(CENTER_IN_PARENT, TRUE);

        android.widget.Button button = new android.widget.Button(context);
        button.setLayoutParams(buttonParams);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.upgrade, 0, 0, 0);
        button.setText(R.string.buy_pro_version);
        button.setAlpha(0.7f);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
                context.startActivity(intent);
            }
        });

        addView(button);
    }

    /**
     * Dims to 0.3 rather than 0.5 and adds no views.
     */
    public void setEnabledWithoutBanner(boolean enabled) {
        // make content translucent
        container.setAlpha(enabled ? 1 : 0.3f);
    }
}
