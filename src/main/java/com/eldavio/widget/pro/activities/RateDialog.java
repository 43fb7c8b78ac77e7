/*
 * Dialog asking the user to rate the app: the inherited close button is removed and a single rate
 * button opens the store page, after which the dialog closes.
 */
package com.eldavio.widget.pro.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;

public class RateDialog extends DialogActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_rate_title);
		
		View rate = getLayoutInflater().inflate(R.layout.rate_dialog_layout, null);
		
		closeButton = (Button) findViewById(R.id.closeButton);
		// Drops the inherited close button from the button row before the rate button is added.
		buttons.removeView(closeButton);
		
		Button rateButton = new Button(this);
		rateButton.setText(getResources().getString(R.string.dialog_rate_title));
		rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	intent.setData(Uri.parse(ConfigurationActivity.MARKET_URL));
            	// The dialog finishes whether or not the store opened; a failure is passed to
            	// Utilities.handleException.
            	try {
            		startActivity(intent);
            	} catch (ActivityNotFoundException e) {
            		// No app on the device opens the store link.
            		Utilities.handleException(e, RateDialog.this);
            	}
            	finish();
            }
        });
		
		addButton(rateButton);
		content.addView(rate);
		
	}

}
