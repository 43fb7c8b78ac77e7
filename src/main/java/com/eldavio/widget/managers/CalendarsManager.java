package com.eldavio.widget.managers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import com.eldavio.widget.CompatibilityConstants;
import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.exceptions.RetrievingEventsException;
import com.eldavio.widget.objects.CalendarEvent;
import com.eldavio.widget.objects.CalendarEventComparator;
import com.eldavio.widget.objects.CalendarOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Provides an abstraction layer to the user calendars and events.
 * Basically providing a getCalendars and getEvents methods allowing to get all
 * the available calendars and a list of upcoming events.
 * 
 */
public class CalendarsManager {
	
	private static final String CALENDAR_URI = "content://com.android.calendar/calendars";
	private static final String EVENT_URI = "content://com.android.calendar/instances/when";
	private static CalendarsManager instance = null;
	private static final int SYSTEM_EVENT_COLOR = Color.argb(0xFF, 0xC8, 0xC8, 0xC8);
	//Constants: Content resolver columns to query
	private static final String[] CALENDAR_COLUMNS = CompatibilityConstants.getCalendarColumns();
	/**
	 * The getters in getEvents read these columns by index, so their order must be kept.
	 */
	private static final String[] EVENT_COLUMNS = new String[] {
		"event_id",
		"title",
		"begin",
		"end",
		"allDay",
		"eventLocation"
	};
	public static final Calendar CALENDAR_TEMP_1 = GregorianCalendar.getInstance();
	public static final Calendar CALENDAR_TEMP_2 = GregorianCalendar.getInstance();
	
	//Formats used to format dates
	public DateFormat DATE_FORMAT_GROUP;
	public DateFormat EVENT_DATE_FORMAT_ALL_DAY;
	public DateFormat EVENT_DATE_FORMAT_FROM;
	public DateFormat EVENT_DATE_FORMAT_FROM_HIDE_DATE;
	public DateFormat EVENT_DATE_FORMAT_TILL;
	public DateFormat EVENT_DATE_FORMAT_TILL_FULL;
	public DateFormat EVENT_DATE_FORMAT_MONTH;
	public DateFormat EVENT_DATE_FORMAT_WEEK;
	
	private final CalendarEventComparator CALENDAR_EVENT_COMPARATOR = new CalendarEventComparator();
	private Context context = null;
	private ContentResolver contentResolver = null;
	
	private CalendarsManager(Context context) {
		this.context = context;
		this.contentResolver = context.getContentResolver();
	}
	
	/**
	 * The first Context passed in is kept; Contexts passed in later calls are ignored.
	 */
	public static CalendarsManager getInstance(Context context) {
		if(instance == null) {
			instance = new CalendarsManager(context);
		}
		return instance;
	}

	/**
	 * Gets the list of calendars available on the user's device.
	 * @param widgetId
	 * @throws RetrievingEventsException
	 */
	public List<com.eldavio.widget.objects.Calendar> getCalendars(Integer widgetId) throws RetrievingEventsException {
		
		//Load the calendars options
		Map<String, CalendarOptions> calendarsOptions;
		// Without a widget id, no options apply and every calendar keeps its default visibility
		// and color.
		if(widgetId == null) {
			calendarsOptions = new HashMap<String, CalendarOptions>();
		} else {
			calendarsOptions = Configuration.getInstance(context).loadCalendarsOptions(widgetId);
		}
		
		//Build a list of calendars from the database
		List<com.eldavio.widget.objects.Calendar> calendars = new ArrayList<com.eldavio.widget.objects.Calendar>();
		Cursor cursor = null;
		try {
			// On failure, cursor stays null and the method returns an empty list instead of
			// throwing.
			cursor = contentResolver.query(Uri.parse(CALENDAR_URI), CALENDAR_COLUMNS, null, null, null);
		} catch (RuntimeException e) {
			
			//Loading the calendars list may fail; the error is handled
			//and an empty list is returned below.
			Utilities.handleException(e, context);
		}
		
		if(cursor != null) {
			while(cursor.moveToNext()) {
				//Get information from the cursor
				final String id = cursor.getString(0);
				final String name = cursor.getString(1);
				final int color = cursor.getInt(3);
				//Create a calendar object
				com.eldavio.widget.objects.Calendar calendar = new com.eldavio.widget.objects.Calendar(id, name, color);
				//Check for custom visibility/color options
				CalendarOptions calendarOptions = calendarsOptions.get(calendar.getId());
				if(calendarOptions != null) {
					calendar.setVisible(calendarOptions.getVisible());
					// A stored option without a custom color keeps the provider color.
					calendar.setColor(calendarOptions.getCustomColor() == null ?
							color : calendarOptions
									.getCustomColor());
				}
				//Add calendar to the list
				calendars.add(calendar);
			}
			cursor.close();
		} else {
			RetrievingEventsException.calendarsCursorNull().log();
		}
		
		return calendars;
	}
	
	/**
	 * Gets the upcoming events from the list of available calendars.
	 * @param widgetId
	 * @throws RetrievingEventsException 
	 */
	public List<CalendarEvent> getEvents(int widgetId) throws RetrievingEventsException {
		
		// The format fields stay null until this runs, so getDateString and getDayString need a
		// prior getEvents or initDateFormats call.
		initDateFormats(widgetId);
		
		List<com.eldavio.widget.objects.Calendar> calendars = this.getCalendars(widgetId);
		List<CalendarEvent> events = new ArrayList<CalendarEvent>();

		//Retrieve the settings for the all-day events
		final boolean showAllDayEvents = Configuration.getInstance(context).isAllDayShowEvents(widgetId);
		final boolean fixAllDayEvents = Configuration.getInstance(context).isAllDayFixEvents(widgetId);
		
		//Now build a list of calendar events, loop for each calendar
		for(com.eldavio.widget.objects.Calendar calendar : calendars) {

			//Check if we have to display the calendar
			if(!calendar.isVisible()) {
				continue;
			}
			
			final Uri.Builder builder = Uri.parse(EVENT_URI).buildUpon();
			final long now = Configuration.getInstance(context).isPastEvents(widgetId) ? getTodayFirstSecond().getTime() : System.currentTimeMillis();
			ContentUris.appendId(builder, now);
			// The window ends (interval + 1) days after its start. For example, an interval of 7
			// queries 8 days ahead of now.
			ContentUris.appendId(builder, DateUtils.DAY_IN_MILLIS * (Configuration.getInstance(context).getEventsInterval(widgetId) + 1) + now);

			final Cursor cursorDate;
			
			try {
				// The selection is CompatibilityConstants.getCalendarId() with the calendar id
				// appended directly. Rows come back ordered by start day, then start minute.
				cursorDate = contentResolver.query(builder.build(), EVENT_COLUMNS, CompatibilityConstants.getCalendarId() + calendar.getId(), null, "startDay ASC, startMinute ASC");
			} catch (Exception e) {
				// Unlike getCalendars, a failing events query aborts the whole call.
				throw RetrievingEventsException.internalException(e);
			}
			
			if(cursorDate == null) {
				throw RetrievingEventsException.eventsCursorNull();
			}
			
			while(cursorDate.moveToNext()) {
				//Get values from the cursor
				final String id = cursorDate.getString(0);
				final String title = cursorDate.getString(1);
				final Date from = new Date(cursorDate.getLong(2));
				final Date till = new Date(cursorDate.getLong(3));
				// Any allDay value other than "0" counts as all-day. A null value would throw
				// here.
				final Boolean allDay = !cursorDate.getString(4).equals("0");
				final String location = cursorDate.getString(5);
				//And create a new event from it
				CalendarEvent event = new CalendarEvent(id, title, location, from, till, allDay, calendar.getColor());
				//If it's an all-day event check if should be visible
				if(event.isAllDay()) {
					if(!showAllDayEvents) { //Not visible, next
						continue;
					}
					//Check if the events has to be displayed during the whole day
					if(fixAllDayEvents) {
						//Set the start date to the end date
						event.setFrom(event.getTill());
					}
				}
				//Skip all-day events that have already ended
				if(event.getTill().before(new Date()) && event.isAllDay()) {
					continue;
				}
				//Add the event to the list
				events.add(event);
			}
			//Close the cursor
			cursorDate.close();
		}
		
		//expand the list if show weeknumbers is on
		if(Configuration.getInstance(context).isShowWeekNumbers(widgetId)) {
			final Date today = new Date();
			CALENDAR_TEMP_1.setTime(today);
			CALENDAR_TEMP_2.setTime(today);
			// The end is today plus the interval in days; the lenient Calendar rolls past month
			// ends. The week-number range is one day shorter than the event query window.
			CALENDAR_TEMP_2.set(Calendar.DATE, CALENDAR_TEMP_2.get(Calendar.DATE) + Configuration.getInstance(context).getEventsInterval(widgetId));
			// Today is included and the end day is excluded. Only Mondays get a header.
			while(CALENDAR_TEMP_1.getTime().before(CALENDAR_TEMP_2.getTime())) {
				if(CALENDAR_TEMP_1.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
					final Date date = CALENDAR_TEMP_1.getTime();
					final String textStart = context.getResources().getString(R.string.ui_weeknumber);
					final String text = new StringBuilder(textStart).append(" ").append(CALENDAR_TEMP_1.get(Calendar.WEEK_OF_YEAR)).toString();
					// Week-number rows have a null id and the same start and end. They are added
					// after the all-day filtering above, so those settings never hide them.
					final CalendarEvent event = new CalendarEvent(null, text, null, date, date, true, SYSTEM_EVENT_COLOR);
					events.add(event);
				}
				CALENDAR_TEMP_1.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		
		//Order the list by date
		Collections.sort(events, CALENDAR_EVENT_COMPARATOR);
		
		if(Configuration.getInstance(context).isGroupEvents(widgetId)) {
			events = groupEvents(events);
		}
		
		return events;
	}
	
	public String getDayString(Date day) {
		return this.DATE_FORMAT_GROUP.format(day);
	}
	
	public String getDateString(CalendarEvent event, int widgetId, boolean hideDate) {
		//Set date/time from the CalendarEvent
		final Date from = event.getFrom();
		final Date till = event.getTill();
		final String dateString;
		
		//Check if we have valid from/till dates
		if(from == null || till == null) {
			Log.e(getClass().getSimpleName(), "<<< EVENT FROM OR TILL IS NULL >>>");
			return "";
		}
		
		//Check the difference time between from and till
		if(till.getTime() - from.getTime() <= DateUtils.DAY_IN_MILLIS) {
			//Less than one day: Same day or day+1 in exceptional cases
			if(event.isAllDay()) {
				// For a single-day all-day event, hideDate yields null, not an empty string.
				dateString = hideDate ? null : EVENT_DATE_FORMAT_ALL_DAY.format(from);
			} else {
				DateFormat dateFormat = hideDate ? EVENT_DATE_FORMAT_FROM_HIDE_DATE : EVENT_DATE_FORMAT_FROM;
				dateString = dateFormat.format(from) + EVENT_DATE_FORMAT_TILL.format(till);
			}
		} else {
			//More than one day
			if(event.isAllDay()) {
				//An all day event ends at the start of the following day.
				//Unless the all-day fix is on, step the end date back one day
				//and set its time to the last second of that day.
				CALENDAR_TEMP_2.setTime(till);
				if(!Configuration.getInstance(context).isAllDayFixEvents(widgetId)) {
					// DAY_OF_MONTH - 1 rolls back across month boundaries. For example, an end of
					// Mar 1 00:00 displays as Feb 28 (or 29) 23:59:59.
					CALENDAR_TEMP_2.set(Calendar.DAY_OF_MONTH, CALENDAR_TEMP_2.get(Calendar.DAY_OF_MONTH) - 1);
				}
				CALENDAR_TEMP_2.set(Calendar.HOUR_OF_DAY,  23);
				CALENDAR_TEMP_2.set(Calendar.MINUTE,  59);
				CALENDAR_TEMP_2.set(Calendar.SECOND,  59);
				final Date display = CALENDAR_TEMP_2.getTime();
				
				dateString = EVENT_DATE_FORMAT_ALL_DAY.format(from) + " - " + EVENT_DATE_FORMAT_ALL_DAY.format(display);
			} else {
				dateString = EVENT_DATE_FORMAT_FROM.format(from) + EVENT_DATE_FORMAT_TILL_FULL.format(till);
			}
		}
		
		return dateString;
	}
	
	/**
	 * Initialize the date formats.
	 * @param widgetId
	 */
	public void initDateFormats(int widgetId) {
		//Date/time styles / formats
		final boolean isDaysOfWeek = Configuration.getInstance(context).isDaysOfWeek(widgetId);
		final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		// The cast requires the platform to return a SimpleDateFormat.
		String dateFormatPattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		if(isDaysOfWeek) {
			// "EE " prefixes the abbreviated weekday name.
			dateFormatPattern = "EE " + dateFormatPattern;
		}
		final DateFormat longDateFormat = android.text.format.DateFormat.getLongDateFormat(context);
		String longDateFormatPattern = ((SimpleDateFormat) longDateFormat).toLocalizedPattern();
		final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		final String timeFormatPattern = ((SimpleDateFormat) timeFormat).toLocalizedPattern();
		if(isDaysOfWeek) {
			longDateFormatPattern = "EE " + longDateFormatPattern;
		}
		
		DATE_FORMAT_GROUP = new SimpleDateFormat(longDateFormatPattern);
		EVENT_DATE_FORMAT_ALL_DAY = new SimpleDateFormat(dateFormatPattern);
		EVENT_DATE_FORMAT_FROM = new SimpleDateFormat(dateFormatPattern + " " + timeFormatPattern);
		EVENT_DATE_FORMAT_FROM_HIDE_DATE = new SimpleDateFormat(timeFormatPattern);
		EVENT_DATE_FORMAT_TILL_FULL = new SimpleDateFormat(" - " + dateFormatPattern + " " + timeFormatPattern);
		EVENT_DATE_FORMAT_TILL = new SimpleDateFormat(" - " + timeFormatPattern);
		EVENT_DATE_FORMAT_MONTH = new SimpleDateFormat("MMMM");
		EVENT_DATE_FORMAT_WEEK = new SimpleDateFormat("EEEE");
	}

	/**
	 * Inserts a date event before the first event and before each event
	 * that starts on a later day than the previously inserted date.
	 * These dates are used by the adapter to display day headers.
	 * @param events
	 */
	private List<CalendarEvent> groupEvents(List<CalendarEvent> events) {
		List<CalendarEvent> fullEvents = new ArrayList<CalendarEvent>();
		Date previousDate = null;
		final Date todayDate = new Date();
		//Loop all the available events
		for(CalendarEvent event : events) {
			//Add a 'date' CalendarEvent to the list, if necessary
			if( (previousDate == null) //First iteration
					|| (!Utilities.isSameDay(previousDate, event.getFrom()) && event.getFrom().after(previousDate)) ) { //Date
				
				//Adjust the from date (if first event, then today)
				final Date fromDate = (previousDate == null && Utilities.isEventToday(event)) ? todayDate : event.getFrom();
				//Create date event
				final CalendarEvent dateEvent = new CalendarEvent(fromDate);
				//Add date event to the full list
				fullEvents.add(dateEvent);
				
				//Store the date for the next iteration
				previousDate = dateEvent.getFrom();
			}
			
			//Add the event itself
			fullEvents.add(event);
		}
		
		return fullEvents;
	}
	
	/**
	 * Gets the first second of today (midnight)
	 */
	private Date getTodayFirstSecond() {
		// The window starts at 00:00:00.001 local time today. CALENDAR_TEMP_1 is
		// shared scratch state also used by the week-number loop, so these calls must not
		// interleave.
		CALENDAR_TEMP_1.setTimeInMillis(System.currentTimeMillis());
		CALENDAR_TEMP_1.set(Calendar.HOUR_OF_DAY, 0);	//midnight
		CALENDAR_TEMP_1.set(Calendar.MINUTE, 0);
		CALENDAR_TEMP_1.set(Calendar.SECOND, 0);
		CALENDAR_TEMP_1.set(Calendar.MILLISECOND, 1);
		return CALENDAR_TEMP_1.getTime();
	}
}
