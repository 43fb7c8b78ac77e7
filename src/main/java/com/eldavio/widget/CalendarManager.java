/*
 * Reads every calendar on the device through the calendar content provider, collects the event
 * instances in a window that starts now, and returns them as one sorted list; it also formats an
 * event's date text for the widget. The single shared instance keeps the first Context it is
 * given. setLocale, run from the constructor, builds the public date formats that getDateString
 * and the widget provider read. The time formats follow the 24-hour setting as it stood when
 * setLocale last ran, so a change to that setting shows only after setLocale runs again.
 */
package com.eldavio.widget;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;

import com.eldavio.widget.exceptions.RetrievingEventsException;
import com.eldavio.widget.objects.CalendarEvent;
import com.eldavio.widget.objects.CalendarEventComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarManager
{
	private static final String CALENDAR_URI = "content://com.android.calendar/calendars";
	/**
	 * The instances/when URI takes the window's start and end, in milliseconds, as two path
	 * segments, which getEvents appends.
	 */
	private static final String EVENT_URI = "content://com.android.calendar/instances/when";
	private static final String[] CALENDAR_COLUMNS = CompatibilityConstants.getCalendarColumns();
	/**
	 * Read by position in getEvents: 0 id, 1 title, 2 begin, 3 end, 4 allDay.
	 */
	private static final String[] EVENT_COLUMNS = { "event_id", "title", "begin", "end", "allDay" };

	public SimpleDateFormat EVENT_DATE_FORMAT_ALL_DAY;
	public SimpleDateFormat EVENT_DATE_FORMAT_FROM;
	public SimpleDateFormat EVENT_DATE_FORMAT_TILL;
	public SimpleDateFormat EVENT_DATE_FORMAT_WEEK;

	private final CalendarEventComparator CALENDAR_EVENT_COMPARATOR = new CalendarEventComparator();
	private static CalendarManager instance;
	private static Locale locale;
	private Context context;
	private ContentResolver contentResolver;

	private CalendarManager(Context context)
	{
		this.context = context;
		contentResolver = context.getContentResolver();
		setLocale(Locale.getDefault().getLanguage());
	}

	/**
	 * Creates the one instance on first use; later calls ignore their context argument.
	 */
	public static CalendarManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new CalendarManager(context);
		}
		return instance;
	}

	/**
	 * Runs one calendars query, then one instances query per calendar, turning each row into a
	 * CalendarEvent with that calendar's color. Events from all calendars are merged and sorted by
	 * the comparator only at the end, so the per-query sort order is not relied on. Returns an
	 * empty list when no calendar yields events.
	 */
	public List<CalendarEvent> getEvents() throws RetrievingEventsException
	{
		List<CalendarEvent> events = new ArrayList<CalendarEvent>();

		// Fetch all calendars available on the device
		Cursor calendars = null;
		try
		{
			calendars = contentResolver.query(Uri.parse(CALENDAR_URI), CALENDAR_COLUMNS, null, null, null);
		}
		catch (RuntimeException e)
		{
			// Rethrown unchecked, with the platform API level added to the message.
			throw new RuntimeException("API Version: " + Build.VERSION.SDK_INT, e);
		}

		if (calendars != null)
		{
			while (calendars.moveToNext())
			{
				// Column 0 of CALENDAR_COLUMNS is taken as the calendar id and column 3 as its
				// color.
				String calendarId = calendars.getString(0);
				int calendarColor = calendars.getInt(3);

				// Fetch events for each calendar
				Cursor eventCursor = null;
				Uri.Builder builder = Uri.parse(EVENT_URI).buildUpon();
				long time = new Date().getTime();
				ContentUris.appendId(builder, time);
				// The window ends after (events interval + 1) days; the default 14 gives 13 + 1 =
				// 14 days.
				ContentUris.appendId(builder, time + (Configuration.getInstance(context).getEventsInterval() + 1) * DateUtils.DAY_IN_MILLIS);
				try
				{
					// The selection is the CompatibilityConstants prefix with the calendar id
					// appended, so this query covers only the current calendar.
					eventCursor = contentResolver.query(builder.build(), EVENT_COLUMNS, CompatibilityConstants.getCalendarId() + calendarId, null, "startDay ASC, startMinute ASC");
				}
				catch (Exception e)
				{
					// The calendars cursor is closed before each exception leaves the method,
					// since nothing else holds it.
					calendars.close();
					throw RetrievingEventsException.internalException(e);
				}
				if (eventCursor != null)
				{
					while (eventCursor.moveToNext())
					{
						String id = eventCursor.getString(0);
						String title = eventCursor.getString(1);
						Date from = new Date(eventCursor.getLong(2));
						Date till = new Date(eventCursor.getLong(3));
						// Any stored value other than "0" counts as all-day.
						Boolean allDay = !eventCursor.getString(4).equals("0");
						CalendarEvent event = new CalendarEvent(id, title, from, till, allDay, calendarColor);
						events.add(event);
					}
					eventCursor.close();
				}
				else
				{
					calendars.close();
					throw RetrievingEventsException.eventsCursorNull();
				}
			}
		}
		else
		{
			throw RetrievingEventsException.calendarsCursorNull();
		}

		Collections.sort(events, CALENDAR_EVENT_COMPARATOR);
		calendars.close();
		return events;
	}

	/**
	 * Fetches the full event list again and returns the first event whose id equals eventId, or
	 * null when none matches.
	 */
	public CalendarEvent getEventForId(String eventId) throws RetrievingEventsException
	{
		List<CalendarEvent> events = getEvents();
		CalendarEvent result = null;
		for (CalendarEvent event : events)
		{
			if (eventId.equals(event.getId()))
			{
				result = event;
				break;
			}
		}
		return result;
	}
	
	/**
	 * All-day events show one date, e.g. "05 March". Timed events join the from and till formats,
	 * e.g. "05 March 14:00 - 15:30" in 24-hour mode. A timed event missing either date gives an
	 * empty string.
	 */
	public String getDateString(CalendarEvent event)
	{
		String result = "";
		if (event.isAllDay())
		{
			// With the all-day fix setting on, the end date is shown instead of the start.
			Date date = Configuration.getInstance(context).isAllDayFixEvents() ? event.getTill() : event.getFrom();
			result = EVENT_DATE_FORMAT_ALL_DAY.format(date);
		}
		else
		{
			if (event.getFrom() != null && event.getTill() != null)
			{
				result += EVENT_DATE_FORMAT_FROM.format(event.getFrom());
				result += EVENT_DATE_FORMAT_TILL.format(event.getTill());
			}
		}
		return result;
	}

	public void setLocale(String localeString)
	{
		locale = new Locale(localeString);
		// This also changes the process-wide default locale, which affects all later
		// default-locale formatting in the process.
		Locale.setDefault(locale);
		boolean timeFormat24 = Configuration.getInstance(context).is24hFormat();
		EVENT_DATE_FORMAT_ALL_DAY = new SimpleDateFormat("dd MMMM", locale);
		EVENT_DATE_FORMAT_FROM = new SimpleDateFormat(timeFormat24 ? "dd MMMM HH:mm" : "dd MMMM hh:mm aa", locale);
		EVENT_DATE_FORMAT_TILL = new SimpleDateFormat(timeFormat24 ? " - HH:mm" : " - hh:mm aa", locale);
		EVENT_DATE_FORMAT_WEEK = new SimpleDateFormat("EEEE", locale);
	}
}
