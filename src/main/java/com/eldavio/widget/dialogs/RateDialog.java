/*
 * Shows the rating screen as a DialogActivity: it takes the inherited close button out of buttons,
 * adds a button that opens the store page and then finishes, and puts the rate layout into the
 * content area sized to about 65% of the screen height.
 */
package com.eldavio.widget.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;
import com.eldavio.widget.pro.activities.DialogActivity;

public class RateDialog extends DialogActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.dialog_rate_title);

    	View rate = getLayoutInflater().inflate(R.layout.rate_dialog_layout, null);
    	
    	// The height kept is the screen height minus 35% of it, truncated: an 800 px screen gives
    	// 800 - 280 = 520 px for the content.
    	int height = getWindowManager().getDefaultDisplay().getHeight();
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height - (int)(height * 0.35));
    	    	
    	closeButton = (Button) findViewById(R.id.closeButton);

    	buttons.removeView(closeButton);
    	
    	Button rateButton = new Button(this);
    	rateButton.setText(getResources().getString(R.string.dialog_rate_title));
    	rateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.eldavio.widget.pro"));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app on the device opens the store link.
					Utilities.handleException(e, RateDialog.this);
				}
				// The dialog finishes after the attempt, whether the store opened or the exception
				// was handled.
				finish();
    		}
    	});
    	
    	addButton(rateButton);
    	    	    	
    	content.addView(rate);
    	content.setLayoutParams(params);
	}
}
