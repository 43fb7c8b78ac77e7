/*
 * Fills each widget instance with up to five upcoming events from CalendarManager, today's day of
 * month and weekday, and click actions, and refreshes every instance on a repeating alarm. Clicks
 * on events, the day and the refresh button send broadcasts back to this provider, and onReceive
 * turns them into a refresh, an event view, or a new-event or agenda screen. The alarm starts when
 * the first widget is added and is cancelled when the last one is removed. The alarm and the
 * refresh button share one PendingIntent, which is what lets stopAlarmService cancel the alarm.
 * All settings come from the shared Configuration.
 */
package com.eldavio.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.eldavio.widget.dialogs.RateDialog;
import com.eldavio.widget.exceptions.RetrievingEventsException;
import com.eldavio.widget.objects.CalendarEvent;

import java.util.Calendar;
import java.util.List;

public class CalendarWidgetProvider extends AppWidgetProvider
{
	/**
	 * Each prefix is joined with a 1-based slot number, as in event_1 to event_5, to look up view
	 * ids by name.
	 */
	public static final String PREFIX_EVENT_VIEW = "event_";
	public static final String PREFIX_EVENT_BAR = "bar_event_";
	public static final String PREFIX_EVENT_DATE = "date_event_";
	public static final String PREFIX_EVENT_TITLE = "title_event_";

	/**
	 * The layout must define views for every slot up to this count, because each slot's ids are
	 * resolved by name.
	 */
	public static final int MAX_NUMBER_OF_EVENT_FIELDS = 5;

	public static final String INTENT_EVENT_ID_PROPERTY = "event_id";
	public static final String INTENT_EVENT_FROM_PROPERTY = "event_from";
	public static final String INTENT_EVENT_TILL_PROPERTY = "event_till";

	public static final String INTENT_START_CALENDAR = "INTENT_START_CALENDAR";
	public static final String INTENT_WIDGET_UPDATE = "INTENT_WIDGET_UPDATE";
	public static final String INTENT_DUMMY = "INTENT_DUMMY";
	public static final String INTENT_NEW_EVENT = "INTENT_NEW_EVENT";

	public static final String PARAMETER_KEY_SKIP_UPDATE = "parameter_key_skip_update";

	/**
	 * Shared static calendars reused on every call, so their time is set again before each use.
	 */
	public static final Calendar CALENDAR = Calendar.getInstance();
	public static final Calendar CALENDAR_NOW = Calendar.getInstance();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		for (int i = 0; i < appWidgetIds.length; i++)
		{
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetId);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		stopAlarmService(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
		startAlarmService(context);
	}

	/**
	 * Calls super first so the standard widget broadcasts reach onUpdate, onEnabled and
	 * onDisabled, then handles the custom actions. A broadcast with INTENT_DUMMY matches no
	 * branch, so it does nothing more here.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
		// Runs on every broadcast this provider receives, including each alarm refresh.
		launchRateDialog(context);

		String action = intent.getAction();
		// Sent by the refresh button and by the repeating alarm, and refreshes every instance of
		// this provider.
		if (INTENT_WIDGET_UPDATE.equals(action))
		{
			// Update every widget instance of this provider
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), CalendarWidgetProvider.class.getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
		else if (INTENT_START_CALENDAR.equals(action))
		{
			// These extras are written by updateAppWidget for the clicked event; from and till are
			// in milliseconds.
			String eventId = (String) intent.getExtras().getSerializable(INTENT_EVENT_ID_PROPERTY);
			Long from = (Long) intent.getExtras().getSerializable(INTENT_EVENT_FROM_PROPERTY);
			Long till = (Long) intent.getExtras().getSerializable(INTENT_EVENT_TILL_PROPERTY);
			launchCalendarViewEvent(context, eventId, from, till);
		}
		else if (INTENT_NEW_EVENT.equals(action))
		{
			// The agenda view needs a detected calendar component; when none was found, the
			// new-event editor opens instead.
			if (Configuration.getInstance(context).getDayAction() == Configuration.OPTION_DAY_AGENDA && Configuration.getInstance(context).getCalendarPackage() != null)
			{
				launchCalendarAgendaView(context);
			}
			else
			{
				launchCalendarNewEvent(context);
			}
		}
	}

	public static void updateAppWidget(Context context, int appWidgetId)
	{
		List<CalendarEvent> events;
		try
		{
			events = CalendarManager.getInstance(context).getEvents();
		}
		catch (RetrievingEventsException e)
		{
			// If the events can't be read, the widget keeps whatever it last showed.
			return;
		}

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		// Use different layout based on the API version
		int layoutId;
		// API level 13 and higher get the ics layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			layoutId = R.layout.widget_layout_ics;
		}
		else
		{
			layoutId = R.layout.widget_layout;
		}

		// Build the view
		RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);

		// Set current date
		CALENDAR_NOW.setTimeInMillis(System.currentTimeMillis());
		rv.setTextViewText(R.id.day, "" + CALENDAR_NOW.get(Calendar.DAY_OF_MONTH));
		rv.setTextViewText(R.id.week, "" + CalendarManager.getInstance(context).EVENT_DATE_FORMAT_WEEK.format(CALENDAR_NOW.getTime()));

		// Button bindings
		rv.setOnClickPendingIntent(R.id.content, createPendingIntent(context, INTENT_DUMMY));
		rv.setOnClickPendingIntent(R.id.day, createBroadcastingPI(context, appWidgetId, INTENT_NEW_EVENT));

		// The widget id is both an extra and the request code, so each widget instance gets its
		// own configuration PendingIntent.
		Intent configIntent = new Intent(context, ConfigurationActivity.class);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent pendingIntent;
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		rv.setOnClickPendingIntent(R.id.buttonConfig, pendingIntent);
		rv.setOnClickPendingIntent(R.id.buttonRefresh, createPendingIntent(context, INTENT_WIDGET_UPDATE));

		// Set event
		int i;
		// Events arrive sorted, so the slots get the soonest five, and slot i + 1 shows
		// events.get(i).
		for (i = 0; i < events.size() && i < MAX_NUMBER_OF_EVENT_FIELDS; i++)
		{
			CalendarEvent event = events.get(i);

			int eventView = context.getResources().getIdentifier(PREFIX_EVENT_VIEW + (i + 1), "id", context.getPackageName());
			int eventBar = context.getResources().getIdentifier(PREFIX_EVENT_BAR + (i + 1), "id", context.getPackageName());
			int eventDate = context.getResources().getIdentifier(PREFIX_EVENT_DATE + (i + 1), "id", context.getPackageName());
			int eventTitle = context.getResources().getIdentifier(PREFIX_EVENT_TITLE + (i + 1), "id", context.getPackageName());

			// Create pending intent information
			Intent launchIntent = new Intent(INTENT_START_CALENDAR);
			launchIntent.putExtra(INTENT_EVENT_ID_PROPERTY, event.getId());
			launchIntent.putExtra(INTENT_EVENT_FROM_PROPERTY, event.getFrom().getTime());
			launchIntent.putExtra(INTENT_EVENT_TILL_PROPERTY, event.getTill().getTime());
			launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			PendingIntent pi;
			// The event id is the request code, so each event gets its own PendingIntent; the id
			// must parse as an int. FLAG_UPDATE_CURRENT puts this event's current times into it.
			pi = PendingIntent.getBroadcast(context, Integer.parseInt(event.getId()), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(eventView, pi);

			// Set event bar background
			int newColor = Utilities.maximizeColorAlpha(event.getColor());
			rv.setInt(eventBar, "setBackgroundColor", newColor);

			// Set event details
			rv.setTextViewText(eventTitle, event.getTitle());

			rv.setTextViewText(eventDate, CalendarManager.getInstance(context).getDateString(event));

			rv.setViewVisibility(eventView, View.VISIBLE);
		}

		// Hide the unused event fields
		for (int a = i + 1; a <= MAX_NUMBER_OF_EVENT_FIELDS; a++)
		{
			// Example: with three events shown, i is 3, so slots 4 and 5 are hidden; with no
			// events, all five are. INVISIBLE keeps their space in the layout.
			int eventView = context.getResources().getIdentifier(PREFIX_EVENT_VIEW + a, "id", context.getPackageName());
			rv.setViewVisibility(eventView, View.INVISIBLE);
		}

		// Replaces the whole view of this widget instance.
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}

	/**
	 * Pending Intent
	 */
	public static PendingIntent createPendingIntent(Context context, String intentAction)
	{
		// PendingIntents are matched on action and request code, not on extras, so every call with
		// the same action returns the same PendingIntent. That lets stopAlarmService cancel the
		// alarm that startAlarmService set.
		Intent intent = new Intent(intentAction);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Alarm Service
	 */
	public static void startAlarmService(Context context)
	{
		// The alarm's first trigger is now.
		CALENDAR.setTimeInMillis(System.currentTimeMillis());
		int refreshInterval = Configuration.getInstance(context).getRefreshInterval();
		// getRefreshInterval returns the stored minutes less one, so a stored 1 would give 0; this
		// floor keeps the period at one minute or more. With the default 10, the alarm repeats
		// every 9 minutes, which is 540,000 ms.
		if (refreshInterval < 1)
			refreshInterval = 1;
		AlarmManager alarmManager;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC alarms don't wake the device; a refresh that falls due while it sleeps is delivered
		// when it next wakes. Calling this again replaces the earlier alarm, because the
		// PendingIntent matches.
		alarmManager.setRepeating(AlarmManager.RTC, CALENDAR.getTimeInMillis(), refreshInterval * 60 * 1000, createPendingIntent(context, INTENT_WIDGET_UPDATE));
	}

	/**
	 * Cancels by matching the PendingIntent that createPendingIntent builds for
	 * INTENT_WIDGET_UPDATE.
	 */
	public static void stopAlarmService(Context context)
	{
		AlarmManager alarmManager;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(createPendingIntent(context, INTENT_WIDGET_UPDATE));
	}

	/**
	 * Pending Broadcast Intent
	 */
	public static PendingIntent createBroadcastingPI(Context context, String intentAction)
	{
		// No widget id extra is attached for INVALID_APPWIDGET_ID.
		return createBroadcastingPI(context, AppWidgetManager.INVALID_APPWIDGET_ID, intentAction);
	}

	/**
	 * The request code is always 0, so calls with the same action share one PendingIntent, and
	 * FLAG_UPDATE_CURRENT leaves it holding the extras of the latest call.
	 */
	public static PendingIntent createBroadcastingPI(Context context, int appWidgetId, String intentAction)
	{
		Intent intent = new Intent(intentAction);
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		}
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Starting Activities
	 */
	private void launchCalendarAgendaView(Context context)
	{
		// Launches the detected calendar component directly, with no action or data.
		Intent intent = new Intent();
		intent.setComponent(Configuration.getInstance(context).getCalendarPackage());
		Utilities.launchActivity(context, intent);
	}

	private void launchCalendarNewEvent(Context context)
	{
		// Opens the event editor prefilled from now until one hour later (3,600,000 ms).
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", System.currentTimeMillis());
		intent.putExtra("endTime", System.currentTimeMillis() + 60 * 60 * 1000);
		Utilities.launchActivity(context, intent);
	}

	private void launchCalendarViewEvent(Context context, String eventId, Long from, Long till)
	{
		// Opens the event by its id and passes the clicked instance's start and end as the
		// beginTime and endTime extras.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("content://com.android.calendar/events/" + eventId));
		intent.putExtra("beginTime", from);
		intent.putExtra("endTime", till);
		Utilities.launchActivity(context, intent);
	}
	
	/**
	 * Shows the rate dialog once RATE_TIME has passed since INSTALL_TIME.
	 */
	private void launchRateDialog(Context context)
	{
		if (!Configuration.getInstance(context).isRated())
		{
			// INSTALL_TIME is set when the Configuration class loads in this process, so the seven
			// days count from that load.
			if (System.currentTimeMillis() - Configuration.INSTALL_TIME >= Configuration.RATE_TIME)
			{
				// Marked as rated before the launch, so the dialog is not offered again even if it
				// is dismissed.
				Configuration.getInstance(context).setRated(true);
				Intent intent = new Intent(context, RateDialog.class);
				Utilities.launchActivity(context, intent);
			}
		}
	}
}
