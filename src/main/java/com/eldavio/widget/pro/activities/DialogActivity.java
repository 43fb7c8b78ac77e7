/*
 * Base for dialog-style screens: onCreate loads a shared layout with a title, a content area, a
 * button row and a close button that finishes the activity. Subclasses call super.onCreate first,
 * then fill content and buttons.
 */
package com.eldavio.widget.pro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldavio.widget.R;

public abstract class DialogActivity extends Activity {
	
	protected TextView title;
	protected Button closeButton;
	
	protected LinearLayout content;
	protected LinearLayout buttons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		
		// Stretches the window to full width while its height follows the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		title = (TextView) findViewById(R.id.title);
		closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		content = (LinearLayout) findViewById(R.id.content);
		buttons = (LinearLayout) findViewById(R.id.buttons);
		
	}
	
	protected void addContent(View view) {
		content.addView(view);
	}
	
	protected void addButton(Button button) {
		// Index 0 puts each new button before those already in the row.
		buttons.addView(button, 0);
	}

	/**
	 * Writes to the layout's title view, so it works only after onCreate has set title.
	 */
	@Override
	public void setTitle(int titleId) {
		title.setText(titleId);
	}
	
}
