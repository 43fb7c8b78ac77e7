/*
 * Dialog that shows the stack trace of a Throwable passed serialized in the EXTRA_EXCEPTION extra.
 */
package com.eldavio.widget.pro.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;

public class ErrorDialog extends DialogActivity {

	public static final String EXTRA_EXCEPTION = "exceptionContent";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_error_title);
		
		View error = getLayoutInflater().inflate(R.layout.error_dialog_layout, null);
		content.addView(error);
		
		// The text view is looked up only after the inflated error layout has been added to
		// content.
		TextView text = (TextView) findViewById(R.id.exception_text);
		Throwable throwable = (Throwable) getIntent().getSerializableExtra(EXTRA_EXCEPTION);
		text.setText(Utilities.getStackTrace(throwable));
		
	}
	
}
