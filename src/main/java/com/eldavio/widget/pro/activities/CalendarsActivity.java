/*
 * Lists one widget's calendars, each row with a name, a color bar, a visibility checkbox and
 * buttons to pick or reset the color. The same calendar list backs the adapter and is saved whole
 * through Configuration.storeCalendarsOptions after each change. Picking a color goes through a
 * picker activity whose result carries a color and calendar id, which onActivityResult matches
 * back to a calendar before saving and redrawing.
 */
package com.eldavio.widget.pro.activities;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.exceptions.RetrievingEventsException;
import com.eldavio.widget.managers.CalendarsManager;
import com.eldavio.widget.objects.Calendar;
import com.zenrirex.colorpickergrid;

import java.util.ArrayList;
import java.util.List;

public class CalendarsActivity extends ListActivity {
	
	/**
	 * Request code for the color picker; onActivityResult handles only this one.
	 */
	private static final int REQUEST_CODE_CALENDAR_COLOR = 0;
	
	private int widgetId;
	
	private List<Calendar> calendars;
	private ArrayAdapter<Calendar> adapter;
	
	@Override
    public void onCreate(Bundle icicle) {
		
        super.onCreate(icicle);

        try {
			// The id is assigned before the lookup, so it stays valid even when loading fails and
			// an empty list is shown.
			widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			calendars = CalendarsManager.getInstance(this).getCalendars(widgetId);
        } catch (RetrievingEventsException e) {
        	calendars = new ArrayList<Calendar>();
        }
		
        adapter = new CalendarAdapter(this, R.layout.calendars_layout_raw, R.id.label, calendars);
        
        ListView listView = getListView();
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.calendars_layout_header, listView, false);
        // The header is added before setListAdapter, which older platform versions require, and
        // cannot be selected.
        listView.addHeaderView(header, null, false);
        setListAdapter(adapter);
        
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker or a missing result intent leaves every calendar unchanged.
		if(resultCode != RESULT_OK || data == null) {
			return;
		}
		
		Bundle bundle = data.getExtras();
		
		switch(requestCode) {
		
			case REQUEST_CODE_CALENDAR_COLOR:
				
				int newColor = bundle.getInt("color");
				String calendarId = bundle.getString("id");

				Calendar foundCalendar = getCalendarForId(calendars, calendarId);
				
				// An unknown id changes nothing; otherwise the whole list is saved for this widget
				// and rows are redrawn so the color bar and reset button update.
				if(foundCalendar != null) {
					foundCalendar.setColor(newColor);
					Configuration.getInstance(getApplicationContext()).storeCalendarsOptions(calendars, widgetId);
					adapter.notifyDataSetChanged();
				}
				
				break;
			
		}		
		
	}
	
	/**
	 * Linear search for the first calendar whose id equals calendarId, or null. Calendars with a
	 * null id are skipped, and a null calendarId matches nothing.
	 */
	private Calendar getCalendarForId(List<Calendar> calendars, String calendarId) {

		Calendar foundCalendar = null;
		
		for(Calendar calendar : calendars) {
			
			if(calendar.getId() != null && calendar.getId().equals(calendarId)) {
				foundCalendar = calendar;
				break;
			}
			
		}
		
		return foundCalendar;
		
	}
	
	protected class CalendarAdapter extends ArrayAdapter<Calendar> {
		
		public CalendarAdapter(Context context, int resource, int textViewResourceId, List<Calendar> objects) {
			super(context, resource, textViewResourceId, objects);
		}
		
		/**
		 * Builds a fresh row for the position and wires its controls to that Calendar object.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final Calendar calendar = getItem(position);
			
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.calendars_layout_raw, parent, false);
			
			final TextView calendarName = (TextView) rowView.findViewById(R.id.label);
			calendarName.setText(calendar.getShortName());
			
			ImageButton resetButton = (ImageButton) rowView.findViewById(R.id.reset);
			// Reset is enabled only while the color differs from the default; getColor may first
			// copy the default into the calendar.
			boolean resetButtonEnabled = calendar.getColor() != calendar.getDefaultColor();
			resetButton.setImageResource(resetButtonEnabled ? R.drawable.reset : R.drawable.reset_disabled);
			resetButton.setEnabled(resetButtonEnabled);
			resetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the list and redraws, so this row's reset button turns disabled.
					calendar.setColor(calendar.getDefaultColor());
					Configuration.getInstance(getApplicationContext()).storeCalendarsOptions(calendars, widgetId);
					adapter.notifyDataSetChanged();
				}
			});
			
			ImageButton setButton = (ImageButton) rowView.findViewById(R.id.set);
			setButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(CalendarsActivity.this, colorpickergrid.class);
		            // The current color and id go to the picker; its result returns through
		            // onActivityResult with REQUEST_CODE_CALENDAR_COLOR.
		            intent.putExtra("color", calendar.getColor());
		            intent.putExtra("id", calendar.getId());
					startActivityForResult(intent, REQUEST_CODE_CALENDAR_COLOR);
					
				}
			});
			
			final CheckBox visibleBox = (CheckBox) rowView.findViewById(R.id.visible);
			// The checked state is set before the listener is attached, so filling the row does
			// not trigger a save.
			visibleBox.setChecked(calendar.isVisible());
			visibleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only saves; no redraw is needed because the checkbox already shows the new
					// state.
					calendar.setVisible(visibleBox.isChecked());
					Configuration.getInstance(getApplicationContext()).storeCalendarsOptions(calendars, widgetId);
				}
			});
			
			LinearLayout eventBar = (LinearLayout) rowView.findViewById(R.id.bar_event);
			eventBar.setBackgroundColor(Utilities.maximizeColorAlpha(calendar.getColor()));
			
			return rowView;
			
		}
		
	}

}
