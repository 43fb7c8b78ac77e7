/*
 * Dialog that shows the help layout under the help title, closed by the base class's close button.
 */
package com.eldavio.widget.pro.activities;

import android.os.Bundle;
import android.view.View;

import com.eldavio.widget.R;

public class HelpDialog extends DialogActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_help_title);
		
		View help = getLayoutInflater().inflate(R.layout.help_dialog_layout, null);
		content.addView(help);
		
	}

}
