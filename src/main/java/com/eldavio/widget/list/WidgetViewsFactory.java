/*
 * Supplies the rows of one widget's event list as RemoteViews for a home screen collection view.
 * The widget id comes from the creating intent. onDataSetChanged reloads the events from
 * CalendarsManager along with the today and tomorrow labels, and getCount and getViewAt then read
 * that list, so the labels stay null until it has run. Each row is either a date header or an
 * event line, styled from Configuration settings read for this widget on every call. Clicks are
 * wired through fill-in intents that carry either a time or the event's id and times.
 */
package com.eldavio.widget.list;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.exceptions.RetrievingEventsException;
import com.eldavio.widget.managers.CalendarsManager;
import com.eldavio.widget.objects.CalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	/**
	 * Each factory has its own calendars, overwritten on each call to createNewEventIntent.
	 */
	private final Calendar CURRENT_CALENDAR = Calendar.getInstance();
	private final Calendar TEMP_CALENDAR = Calendar.getInstance();

	public static String EXTRA_WORD = "com.commonsware.android.appwidget.lorem.WORD";

	/**
	 * Falls back to INVALID_APPWIDGET_ID when the intent carries no id; createNewEventIntent then
	 * leaves out the id extra.
	 */
	private int appWidgetId;
	/**
	 * Starts empty, so getCount is 0 before the first reload, and keeps its previous contents when
	 * a reload throws.
	 */
	private List<CalendarEvent> events;
	private Context context;

	//fields for cell of the date
	private String today;
	private String tomorrow;
	
	public WidgetViewsFactory(Context context, Intent intent) {
		this.context = context;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		events = new ArrayList<CalendarEvent>();
	}

	@Override
	public void onCreate() {
		// empty
	}

	@Override
	public void onDestroy() {
		// empty
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv;

		CalendarEvent event = null;
		try {
			event = events.get(position);
		} catch (IndexOutOfBoundsException e){
			//empty
		}
		
		// Zero stays as the value of any setting not yet read when a NullPointerException stops
		// the block below.
		int textColor = 0, color = 0, fontSizeText = 0, fontSizeDate = 0;
		try {
			textColor = Configuration.getInstance(context).getTextColor(appWidgetId);
			// Bar color for the row: the event's own color made fully opaque.
			color = Utilities.maximizeColorAlpha(event.getColor());
			fontSizeText = Configuration.getInstance(context).getFontSizeText(appWidgetId);
			fontSizeDate = Configuration.getInstance(context).getFontSizeDate(appWidgetId);
		} catch (NullPointerException e){
			//empty
		}
		if (event.isDateEvent()){
			rv = new RemoteViews(context.getPackageName(), R.layout.date_event_layout_row);

			// show "today" or "tomorrow" instead of the proper date
			boolean showTodayTomorrow = Configuration.getInstance(context).isTodayTomorrow(appWidgetId);
			String dateText = null;
			// Today is tested before tomorrow, and both only when the option is on; otherwise the
			// day string from CalendarsManager is used.
			if (showTodayTomorrow && Utilities.isEventToday(event)){
				dateText = today;
			} else if (showTodayTomorrow && Utilities.isEventTomorrow(event)){
				dateText = tomorrow;
			} else {
				dateText = CalendarsManager.getInstance(context).getDayString(event.getFrom());
			}
			
			// Tapping the header sends that day with the current time of day, as built by
			// createNewEventIntent.
			rv.setOnClickFillInIntent(R.id.event_date, createNewEventIntent(event.getFrom(), position));
			rv.setTextViewText(R.id.event_date, dateText);
			rv.setFloat(R.id.event_date, "setTextSize", fontSizeDate);
			rv.setTextColor(R.id.event_date, textColor);
			rv.setInt(R.id.bar_event, "setBackgroundColor", textColor);
			rv.setInt(R.id.separator, "setBackgroundColor", textColor);
		} else {
			// The date line uses the text color with its alpha lowered by
			// ALPHA_DIFFERENCE_TITLE_DATE, and it is recomputed each time textColor changes below.
			int dateTextColor = Utilities.reduceColorAlpha(textColor, Configuration.ALPHA_DIFFERENCE_TITLE_DATE);
			int barTextColor = color;
			rv = new RemoteViews(context.getPackageName(), Configuration.getInstance(context).getEventLayout(appWidgetId));
			//Check if calendar cell has to be highlighted
			if (Configuration.getInstance(context).isHighlightToday(appWidgetId)){
				if (!Utilities.isEventToday(event)) {
					barTextColor = Utilities.setColorAlpha(color, Configuration.ALPHA_DIFFERENCE_HIGHLIGHTED);
					textColor = Utilities.setColorAlpha(textColor, Configuration.ALPHA_DIFFERENCE_HIGHLIGHTED);
					dateTextColor = Utilities.setColorAlpha(dateTextColor, Configuration.ALPHA_DIFFERENCE_HIGHLIGHTED);
				}
			}
			//Check if color of calendar event text has to be changed
			if(Configuration.getInstance(context).isColorizeText(appWidgetId)){
				textColor = barTextColor;
				dateTextColor = Utilities.reduceColorAlpha(textColor, Configuration.ALPHA_DIFFERENCE_TITLE_DATE);
			}
			//Check if colorized color for today event has to be used
			if(Configuration.getInstance(context).isColorizeToday(appWidgetId)){
				if(Utilities.isEventToday(event)) {
					barTextColor = Configuration.getInstance(context).getTodayColor(appWidgetId);
					textColor = barTextColor;
					dateTextColor = Utilities.reduceColorAlpha(textColor, Configuration.ALPHA_DIFFERENCE_TITLE_DATE);
				}
			}
			
			//Set fill in parameters
			rv.setTextViewText(R.id.title_event, event.getTitle());		
			rv.setTextColor(R.id.title_event, textColor);
			rv.setFloat(R.id.title_event, "setTextSize", fontSizeText);
			// Struck through only when the event's end is strictly before now.
			if (Configuration.getInstance(context).isStrikethroughPastEvents(appWidgetId)
					&& (System.currentTimeMillis() - event.getTill().getTime()) > 0){
				// The else branch sets anti-aliasing alone, removing any strike-through.
				rv.setInt(R.id.title_event, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else {
				rv.setInt(R.id.title_event, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
			}
			// The date line shows unless it is set to always hide. The hide-all-day setting is
			// passed as a flag, and a null string from getDateString also hides the line.
			int dateEventType = Configuration.getInstance(context).getDateLineIndex(appWidgetId);
			if (dateEventType != Configuration.DATE_LINE_ALWAYS_HIDE){
				String dateText = CalendarsManager.getInstance(context).getDateString(event, appWidgetId, 
						(dateEventType == Configuration.DATE_LINE_HIDE_ALL_DAY));
				if (dateText != null){
					rv.setTextViewText(R.id.date_event, addEventLocation(event, dateText, appWidgetId));
					rv.setViewVisibility(R.id.date_event, View.VISIBLE);
				} else  {
					rv.setViewVisibility(R.id.date_event, View.GONE);
				}
			} else {
				rv.setViewVisibility(R.id.date_event, View.GONE);
			}
			// Color and size are set whether or not the line is visible.
			rv.setTextColor(R.id.date_event, dateTextColor);
			rv.setFloat(R.id.date_event, "setTextSize", fontSizeDate);			
			rv.setInt(R.id.bar_event, "setBackgroundColor", barTextColor);

			//Provide the properties of the event in the intent for the row
			Intent intent = new Intent();
			intent.putExtra("INTENT_EVENT_ID_PROPERTY", event.getId());
			intent.putExtra("INTENT_EVENT_FROM_PROPERTY", event.getFrom().getTime());
			intent.putExtra("INTENT_EVENT_TILL_PROPERTY", event.getTill().getTime());
			rv.setOnClickFillInIntent(R.id.event, intent);
			
			//Set paddings
			int padding = Configuration.getInstance(context).getPaddingSize(appWidgetId);
			rv.setInt(R.id.padding_top_event, "setHeight", padding);
			rv.setInt(R.id.padding_bottom_event, "setHeight", padding);
		}
		return (rv);
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the collection view use its default loading row.
		return (null);
	}

	@Override
	public int getViewTypeCount() {
		return (5);
	}

	@Override
	public long getItemId(int position) {
		return (position);
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which another event takes once the list changes.
		return (false);
	}

	@Override
	public void onDataSetChanged() {
		try {
			// On failure the old list is kept and the error is handed to
			// Utilities.handleException.
			events = CalendarsManager.getInstance(context).getEvents(appWidgetId);
		} catch (RetrievingEventsException e) {
			Utilities.handleException(e, context);
		}
		// The labels are re-read from resources on every reload.
		today = context.getResources().getString(R.string.config_label_date_today);
		tomorrow = context.getResources().getString(R.string.config_label_date_tomorrow);
	}
	
	/**
	 * Keeps the day and the seconds of from, but sets hour, minute and AM/PM to now. HOUR is the
	 * 12-hour field, so AM_PM must be copied too. For example, from at 00:00 with now at 3:25 PM
	 * gives that day at 15:25.
	 */
	private Intent createNewEventIntent(Date from, int position) {
		Intent intent = new Intent();
		CURRENT_CALENDAR.setTimeInMillis(System.currentTimeMillis());
		TEMP_CALENDAR.setTime(from);
		TEMP_CALENDAR.set(Calendar.HOUR, CURRENT_CALENDAR.get(Calendar.HOUR));
		TEMP_CALENDAR.set(Calendar.MINUTE, CURRENT_CALENDAR.get(Calendar.MINUTE));
		TEMP_CALENDAR.set(Calendar.AM_PM, CURRENT_CALENDAR.get(Calendar.AM_PM));
		
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		}
		intent.putExtra("INTENT_EVENT_FROM_PROPERTY", TEMP_CALENDAR.getTimeInMillis());
		return intent;
	}

	private String addEventLocation(CalendarEvent event, String dateText, int appWidgetId) {
		// Appends a space and the location only when the option is on and the location is
		// non-empty, so dateText Mon and location Hall give Mon Hall.
		if (Configuration.getInstance(context).isLocation(appWidgetId) && event.getLocation() != null && !event.getLocation().isEmpty()){
			return new StringBuilder(dateText).append(" ").append(event.getLocation()).toString();
		} else {
			return dateText;
		}
	}
}
