/*
 * Keeps the widget's settings in a private SharedPreferences file, read and written through one
 * shared instance, and works out which installed calendar app to launch. The calendar component
 * lives only in memory: getInstance searches for it whenever it is still null, so with no known
 * calendar installed the search repeats on every call. The two interval getters return the stored
 * value less one, and CalendarManager and CalendarWidgetProvider build on those values.
 */
package com.eldavio.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Configuration
{
	public final static boolean DEBUG = false;

	public final static String MARKET_URL = "market://details?id=com.eldavio.widget";
	public final static String MARKET_URL_PRO = "market://details?id=com.eldavio.widget.pro";

	/**
	 * Taken when the class first loads in the process, not when the app is installed.
	 */
	public final static long INSTALL_TIME = System.currentTimeMillis();
	/**
	 * 1000 × 60 × 60 × 24 × 7 = 604,800,000, which still fits in int arithmetic.
	 */
	public final static long RATE_TIME = 1000 * 60 * 60 * 24 * 7; // 7 days in milliseconds

	/**
	 * Values for the day-click action that CalendarWidgetProvider reads.
	 */
	public final static int OPTION_DAY_NEW = 1;
	public final static int OPTION_DAY_AGENDA = 2;

	private static final String KEY_REFRESH_INTERVAL = "refresh_interval";
	private static final String KEY_EVENTS_INTERVAL = "events_interval";
	private static final String KEY_24H_FORMAT = "24h_format";
	private static final String KEY_ALL_DAY_FIX_EVENTS = "all_day_fix_events";
	private static final String KEY_DAY_ACTION = "day_action";
	private static final String KEY_RATED = "rated";
	
	private static final int DEFAULT_REFRESH_INTERVAL = 10;
	private static final int DEFAULT_EVENTS_INTERVAL = 14;
	private static final boolean DEFAULT_24H_FORMAT = true;
	private static final boolean DEFAULT_ALL_DAY_FIX_EVENTS = false;
	private static final int DEFAULT_DAY_ACTION = OPTION_DAY_NEW;
	private static final boolean DEFAULT_RATED = false;
	
	/**
	 * Candidate launch components in order of preference; defineComponentName picks the first one
	 * that is installed.
	 */
	private static final List<ComponentName> CALENDAR_PACKAGES = new ArrayList<ComponentName>();
	static
	{
		CALENDAR_PACKAGES.add(new ComponentName("com.google.android.calendar", "com.android.calendar.LaunchActivity"));
		CALENDAR_PACKAGES.add(new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"));
		CALENDAR_PACKAGES.add(new ComponentName("com.htc.calendar", "com.htc.calendar.LaunchActivity"));
	}

	private static Configuration instance;
	private SharedPreferences preferences;
	private ComponentName calendarPackage;

	/**
	 * Settings live in the private preference file "CalendarWidget".
	 */
	private Configuration(Context context)
	{
		preferences = context.getSharedPreferences("CalendarWidget", Context.MODE_PRIVATE);
	}

	/**
	 * Creates the instance from the first context it sees; later contexts are used only for the
	 * calendar search.
	 */
	public static Configuration getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new Configuration(context);
		}
		if (instance.getCalendarPackage() == null)
		{
			instance.defineComponentName(context);
		}
		return instance;
	}

	/**
	 * Utilities
	 */
	private void defineComponentName(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		// Use the first known calendar package that is installed
		for (ComponentName calendarPackage : CALENDAR_PACKAGES)
		{
			try
			{
				// Throws NameNotFoundException when the package isn't installed, and the loop then
				// moves on to the next candidate.
				packageManager.getPackageInfo(calendarPackage.getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				continue;
			}
			// If no candidate is installed, the component stays null.
			setCalendarPackage(calendarPackage);
			break;
		}
	}

	/**
	 * Debug aid that logs, with an empty tag, each installed package name containing "calendar".
	 */
	public void printFoundCalendarPackages(Context context)
	{
		Log.d("", "+-------------------------+");
		Log.d("", "| FOUND CALENDAR PACKAGES |");
		Log.d("", "+-------------------------+");
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages)
		{
			if (packageInfo.packageName.contains("calendar"))
			{
				Log.d("", ">>> " + packageInfo.packageName);
			}
		}
	}

	/**
	 * Preferences Helpers
	 */
	private int getInt(String key, int defaultValue)
	{
		// These helpers always go through the static instance's preferences.
		return instance.preferences.getInt(key, defaultValue);
	}

	private void setInt(String key, int value)
	{
		SharedPreferences.Editor editor = instance.preferences.edit();
		editor.putInt(key, value);
		// commit writes synchronously, so the value is stored before the method returns.
		editor.commit();
	}

	private boolean getBoolean(String key, boolean defaultValue)
	{
		return instance.preferences.getBoolean(key, defaultValue);
	}

	private void setBoolean(String key, boolean value)
	{
		SharedPreferences.Editor editor = instance.preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Getters / Setters
	 */
	public int getRefreshInterval()
	{
		// Returns the stored minutes less one, so the default 10 gives 9; startAlarmService raises
		// any result below 1 to 1.
		int result = getInt(KEY_REFRESH_INTERVAL, DEFAULT_REFRESH_INTERVAL);
		result -= 1;
		return result;
	}

	public void setRefreshInterval(int refreshInterval)
	{
		setInt(KEY_REFRESH_INTERVAL, refreshInterval);
	}

	public int getEventsInterval()
	{
		// Returns the stored days less one, so the default 14 gives 13, and getEvents adds the day
		// back for a 14-day window.
		int result = getInt(KEY_EVENTS_INTERVAL, DEFAULT_EVENTS_INTERVAL);
		result -= 1;
		return result;
	}

	public void setEventsInterval(int eventsInterval)
	{
		setInt(KEY_EVENTS_INTERVAL, eventsInterval);
	}

	public boolean is24hFormat()
	{
		return getBoolean(KEY_24H_FORMAT, DEFAULT_24H_FORMAT);
	}

	public void set24hFormat(boolean _24hFormat)
	{
		setBoolean(KEY_24H_FORMAT, _24hFormat);
	}

	public boolean isAllDayFixEvents()
	{
		return getBoolean(KEY_ALL_DAY_FIX_EVENTS, DEFAULT_ALL_DAY_FIX_EVENTS);
	}

	public void setAllDayFixEvents(boolean allDayFixEvents)
	{
		setBoolean(KEY_ALL_DAY_FIX_EVENTS, allDayFixEvents);
	}

	/**
	 * Null until defineComponentName finds an installed candidate.
	 */
	public ComponentName getCalendarPackage()
	{
		return calendarPackage;
	}

	public void setCalendarPackage(ComponentName calendarPackage)
	{
		this.calendarPackage = calendarPackage;
	}

	public void setDayAction(int dayAction)
	{
		setInt(KEY_DAY_ACTION, dayAction);
	}

	public int getDayAction()
	{
		return getInt(KEY_DAY_ACTION, DEFAULT_DAY_ACTION);
	}

	public boolean isRated()
	{
		return getBoolean(KEY_RATED, DEFAULT_RATED);
	}
	
	public void setRated(boolean value)
	{
		setBoolean(KEY_RATED, value);
	}
}
