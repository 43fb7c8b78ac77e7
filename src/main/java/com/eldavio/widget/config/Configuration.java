package com.eldavio.widget.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;
import com.eldavio.widget.exceptions.ConfigurationException;
import com.eldavio.widget.objects.Calendar;
import com.eldavio.widget.objects.CalendarOptions;
import com.eldavio.widget.themes.Theme;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Configuration {

	public static final boolean DEBUG = false;

    // Constants
	public static final String CCW_ROOT_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator + "CCW" + File.separator;
	public static final String CCW_BACKUP_FILE = CCW_ROOT_DIRECTORY.concat("backup.xml");
    public static final String UPGRADE_URL = "market://details?id=com.eldavio.widget.pro";
    public static final String MARKET_URL = "market://details?id=com.eldavio.widget";
	/**
	 * Evaluated in int arithmetic before widening to long: 1000*60*60*24*7 = 604,800,000, which
	 * fits below Integer.MAX_VALUE (2,147,483,647). A 30-day product (2,592,000,000) would
	 * overflow unless one factor is made a long literal.
	 */
	public static final long RATE_TIME = 1000 * 60 * 60 * 24 * 7; // 1 week;
	/**
	 * Set when this class is loaded in the current process, so it starts over with each new
	 * process rather than keeping a persisted install moment.
	 */
	public static final long INSTALL_TIME = System.currentTimeMillis();

	//API Configuration
	public static final String NOTIFY_DEV_ID = "DEV_ID";
    public static final boolean FREE_VERSION = false;

    // Constants for option which can be done when day is clicked
    public static final int OPTION_DAY_NEW = 1;
    public static final int OPTION_DAY_AGENDA = 2;
    public static final int OPTION_DAY_START_APP = 3;

    // Constants for Date Line Position
    public static int DATE_LINE_ALWAYS_SHOW = 0;
    public static int DATE_LINE_HIDE_ALL_DAY = 1;
    public static int DATE_LINE_ALWAYS_HIDE = 2;

    // Constants for Theme Layout type
    public static int LAYOUT_TYPE_DEFAULT = 0;
    public static int LAYOUT_TYPE_VERTICAL = 1;

    /**
     * The values are copied into the array at class initialisation. Because the LAYOUT_TYPE_*
     * fields are not final, reassigning them later does not change this array.
     */
    public static final int[] LAYOUT_TYPES = {LAYOUT_TYPE_DEFAULT, LAYOUT_TYPE_VERTICAL};

    // Alpha values specifying the difference for date line and for highlighted events
    public static final int ALPHA_DIFFERENCE_TITLE_DATE = 55;
    public static final int ALPHA_DIFFERENCE_HIGHLIGHTED = 145;

	// Singleton
	private static Configuration instance;

	// the shared preferences holding the configuration
	private SharedPreferences preferences;

	private ComponentName calendarPackage;

	private Context context;

	/**
	 * HTC Sense calendar uses different package and therefore activity, we have to check for its existence and if
	 * found, change the activities that handle their events.
	 */
	private static final List<ComponentName> CALENDAR_PACKAGES = new ArrayList<ComponentName>();

    // List of EVENT layouts
    public static final int[] EVENT_LAYOUTS = {R.layout.event_layout_row_1, R.layout.event_layout_row_2,
            R.layout.event_layout_row_3, R.layout.event_layout_row_4};

	// Static can only be used with static properties
	static {
		// Insertion order here sets lookup priority in defineComponentName.
		CALENDAR_PACKAGES.add(new ComponentName("com.google.android.calendar", "com.android.calendar.LaunchActivity"));
		CALENDAR_PACKAGES.add(new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"));
		CALENDAR_PACKAGES.add(new ComponentName("com.htc.calendar", "com.htc.calendar.LaunchActivity"));
	}

    /**
     * Each theme's two drawable arrays list the default resource first and the vertical one
     * second, matching LAYOUT_TYPE_DEFAULT (0) and LAYOUT_TYPE_VERTICAL (1).
     */
    public static final Theme[] THEMES = new Theme[]{
            new Theme(new int[]{R.drawable.widget_background_left_default, R.drawable.widget_background_left_default_vertical},
                      new int[]{R.drawable.widget_background_default, R.drawable.widget_background_default_vertical},
                      R.color.background_main_default, R.string.config_theme_name_default),
            new Theme(new int[]{R.drawable.widget_background_left_holo, R.drawable.widget_background_left_holo_vertical},
                      new int[]{R.drawable.widget_background_holo, R.drawable.widget_background_holo_vertical},
                      R.color.background_main_holo, R.string.config_theme_name_holo),
            new Theme(new int[]{R.drawable.widget_background_left_snow, R.drawable.widget_background_left_snow_vertical},
                      new int[]{R.drawable.widget_background_snow, R.drawable.widget_background_snow_vertical},
                      R.color.background_main_snow, R.string.config_theme_name_snow),
            new Theme(new int[]{R.drawable.widget_background_left_nature, R.drawable.widget_background_left_nature_vertical},
                      new int[]{R.drawable.widget_background_nature, R.drawable.widget_background_nature_vertical},
                      R.color.background_main_nature, R.string.config_theme_name_nature),
            new Theme(new int[]{R.drawable.widget_background_left_orange, R.drawable.widget_background_left_orange_vertical},
                      new int[]{R.drawable.widget_background_orange, R.drawable.widget_background_orange_vertical},
                      R.color.background_main_orange, R.string.config_theme_name_orange),
            new Theme(new int[]{R.drawable.widget_background_left_glamour, R.drawable.widget_background_left_glamour_vertical},
                      new int[]{R.drawable.widget_background_glamour, R.drawable.widget_background_glamour_vertical},
                      R.color.background_main_glamour, R.string.config_theme_name_glamour),
            new Theme(new int[]{R.drawable.widget_background_left_red, R.drawable.widget_background_left_red_vertical},
                      new int[]{R.drawable.widget_background_red, R.drawable.widget_background_red_vertical},
                      R.color.background_main_red, R.string.config_theme_name_red),
    };

	/**
	 * Singleton class that saves the configuration and gives access to it.
	 *
	 * @param context
	 *            the context of the current action
	 */
	private Configuration(Context context) {
		// in the mode Context.MODE_PRIVATE the file is created automatically
		preferences = context.getSharedPreferences("CalendarWidgetPro", Context.MODE_PRIVATE);
		// Kept for default-value error reporting, serialization and install checks.
		this.context = context;
	}

	/**
	 * Method to get an instance of this class.
	 *
	 * @param context
	 *            the context of the current action
	 * @return an instance of this class
	 */
	public static Configuration getInstance(Context context) {
		// The Context captured on first creation is kept for the life of the process. Contexts
		// passed to later calls are used only for the calendar package lookup below.
		if (instance == null)
			instance = new Configuration(context);
		// The lookup is repeated on every call while no calendar package is known, so a calendar
		// app installed after first use is still picked up.
		if (instance.getCalendarPackage() == null)
			instance.defineComponentName(context);
		return instance;
	}

	/**
	 * Picks the first installed calendar package from CALENDAR_PACKAGES and stores it as the calendar package.
	 *
	 * @param context
	 *            the context of the current action
	 */
	private void defineComponentName(Context context) {
		PackageManager pm = context.getPackageManager();
		// Priority follows list order: the first installed package wins. If none is installed,
		// calendarPackage stays null.
		for (ComponentName component : CALENDAR_PACKAGES) {
			try {
				pm.getPackageInfo(component.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				// NameNotFoundException means the package is not installed, so the next candidate
				// is tried.
				continue;
			}
			setCalendarPackage(component);
			break;
		}
	}

	public void printFoundCalendarPackages(Context context) {
		Log.d("", "+-------------------------+");
		Log.d("", "| FOUND CALENDAR PACKAGES |");
		Log.d("", "+-------------------------+");
		PackageManager pm = context.getPackageManager();
		// Matching is a case-sensitive substring test on the package name. This method only logs
		// and changes no state.
		for (final PackageInfo packageInfo : pm.getInstalledPackages(0)) {
			if (packageInfo.packageName.contains("calendar"))
				Log.d("", ">>> " + packageInfo.packageName);
		}
	}

	/**
	 * This method is used by all getters for a key of String type. It returns the value of the preference for
	 * the given key and widget ID (if specified).
	 *
	 * @param key
	 *            the key that should be retrieved
	 * @param appWidgetId
	 *            the widget ID (in case it's a config for the widget, otherwise null)
	 * @return the retrieved value as a String
	 */
	private String getString(ConfigurationKey key, Integer appWidgetId) {
		// If the key has no usable String default, the failure is reported and null becomes the
		// fallback, so a missing preference reads as null.
		String defaultValue = null;
		try {
			defaultValue = key.getStringDefaultValue();
		} catch (ConfigurationException e) {
            // In case we don't get the default value, return null
			Utilities.handleException(e, context);
		}
		// Per-widget keys are the base key with the widget ID appended, e.g. base key "K" and
		// widget 12 give "K12". A null ID reads the shared, app-wide entry under the bare key. The
		// setters build the same key, so the two forms must stay in step.
		String prefKey = appWidgetId == null ? key.getKey() : key.getKey() + appWidgetId;
		return instance.preferences.getString(prefKey, defaultValue);
	}

	/**
	 * This method is used by all setters for a key of String type. It sets the value of the preference for the
	 * given key and widget ID (if specified).
	 *
	 * @param key
	 *            the key that should be set
	 * @param appWidgetId
	 *            the widget ID (in case it's a config for the widget, otherwise null)
	 * @param newValue
	 *            the value, that should be set as a String
	 */
	private void setString(ConfigurationKey key, Integer appWidgetId, String newValue) {
		String prefKey = appWidgetId == null ? key.getKey() : key.getKey() + appWidgetId;
		SharedPreferences.Editor editor = instance.preferences.edit();
		editor.putString(prefKey, newValue);
		// commit() writes synchronously before returning, and each setter commits its own single
		// value, so setting several values costs one disk write each.
		editor.commit();
	}

	/**
	 * This method is used by all getters for a key of Integer type. It returns the value of the preference for
	 * the given key and widget ID (if specified).
	 *
	 * @param key
	 *            the key that should be retrieved
	 * @param appWidgetId
	 *            the widget ID (in case it's a config for the widget, otherwise null)
	 * @return the retrieved value as an Integer
	 */
	private int getInt(ConfigurationKey key, Integer appWidgetId) {
		Integer defaultValue = null;
		try {
			defaultValue = key.getIntegerDefaultValue();
		} catch (ConfigurationException e) {
			Utilities.handleException(e, context);
		}
		String prefKey = appWidgetId == null ? key.getKey() : key.getKey() + appWidgetId;
		return instance.preferences.getInt(prefKey, defaultValue);
	}

	/**
	 * This method is used by all setters for a key of Integer type. It sets the value of the preference for the
	 * given key and widget ID (if specified).
	 *
	 * @param key
	 *            the key that should be set
	 * @param appWidgetId
	 *            the widget ID (in case it's a config for the widget, otherwise null)
	 * @param newValue
	 *            the value, that should be set as an Integer
	 */
	private void setInt(ConfigurationKey key, Integer appWidgetId, int newValue) {
		String prefKey = appWidgetId == null ? key.getKey() : key.getKey() + appWidgetId;
		SharedPreferences.Editor editor = instance.preferences.edit();
		editor.putInt(prefKey, newValue);
		editor.commit();
	}

	private boolean getBoolean(ConfigurationKey key, Integer appWidgetId) {
		// If the key has no usable Boolean default, the failure is reported and false is used as
		// the fallback.
		boolean defaultValue = false;
		try {
			defaultValue = key.getBooleanDefaultValue();
		} catch (ConfigurationException e) {
			Utilities.handleException(e, context);
		}
		String prefKey = appWidgetId == null ? key.getKey() : key.getKey() + appWidgetId;
		return instance.preferences.getBoolean(prefKey, defaultValue);
	}

	private void setBoolean(ConfigurationKey key, Integer appWidgetId, boolean newValue) {
		String prefKey = appWidgetId == null ? key.getKey() : key.getKey() + appWidgetId;
		SharedPreferences.Editor editor = instance.preferences.edit();
		editor.putBoolean(prefKey, newValue);
		editor.commit();
	}

	/**
	 * Stored app-wide under the bare key, not per widget.
	 */
	public int getRefreshInterval() {
		return getInt(ConfigurationKey.REFRESH_INTERVAL, null);
	}

	public void setRefreshInterval(int refreshInterval) {
		setInt(ConfigurationKey.REFRESH_INTERVAL, null, refreshInterval);
	}

	public int getEventsInterval(int appWidgetId) {
		return getInt(ConfigurationKey.EVENTS_INTERVAL, appWidgetId);
	}

	public void setEventsInterval(int eventsInterval, int appWidgetId) {
		setInt(ConfigurationKey.EVENTS_INTERVAL, appWidgetId, eventsInterval);
	}

	public int getFontSizeDate(int appWidgetId) {
		return getInt(ConfigurationKey.FONT_SIZE_DATE, appWidgetId);
	}

	public void setFontSizeDate(int fontSizeDate, int appWidgetId) {
		setInt(ConfigurationKey.FONT_SIZE_DATE, appWidgetId, fontSizeDate);
	}

	public int getFontSizeText(int appWidgetId) {
		return getInt(ConfigurationKey.FONT_SIZE_TEXT, appWidgetId);
	}

	public void setFontSizeText(int fontSizeText, int appWidgetId) {
		setInt(ConfigurationKey.FONT_SIZE_TEXT, appWidgetId, fontSizeText);
	}

	public int getPaddingSize(int appWidgetId) {
		return getInt(ConfigurationKey.PADDING_SIZE, appWidgetId);
	}

	public void setPaddingSize(int paddingSize, int appWidgetId) {
		setInt(ConfigurationKey.PADDING_SIZE, appWidgetId, paddingSize);
	}

	public void setHighlightToday(boolean highlightToday, int appWidgetId) {
		setBoolean(ConfigurationKey.HIGHLIGHT_TODAY, appWidgetId, highlightToday);
	}

	public boolean isHighlightToday(int appWidgetId) {
		return getBoolean(ConfigurationKey.HIGHLIGHT_TODAY, appWidgetId);
	}

	public void setColorizeToday(boolean colorizeToday, int appWidgetId) {
		setBoolean(ConfigurationKey.COLORIZE_TODAY, appWidgetId, colorizeToday);
	}

	public boolean isColorizeToday(int appWidgetId) {
		return getBoolean(ConfigurationKey.COLORIZE_TODAY, appWidgetId);
	}

	public void setGroupEvents(boolean groupEvents, int appWidgetId) {
		setBoolean(ConfigurationKey.GROUP_EVENTS, appWidgetId, groupEvents);
	}

	public boolean isGroupEvents(int appWidgetId) {
		return getBoolean(ConfigurationKey.GROUP_EVENTS, appWidgetId);
	}

	public void setColorizeText(boolean colorizeText, int appWidgetId) {
		setBoolean(ConfigurationKey.COLORIZE_TEXT, appWidgetId, colorizeText);
	}

	public boolean isColorizeText(int appWidgetId) {
		return getBoolean(ConfigurationKey.COLORIZE_TEXT, appWidgetId);
	}

	public boolean isDaysOfWeek(int appWidgetId) {
		return getBoolean(ConfigurationKey.DAYS_OF_WEEK, appWidgetId);
	}

	public void setDaysOfWeek(boolean showDaysOfWeek, int appWidgetId) {
		setBoolean(ConfigurationKey.DAYS_OF_WEEK, appWidgetId, showDaysOfWeek);
	}

	public boolean isAllDayShowEvents(int appWidgetId) {
		return getBoolean(ConfigurationKey.ALL_DAY_SHOW_EVENTS, appWidgetId);
	}

	public void setAllDayShowEvents(boolean allDayShowEvents, int appWidgetId) {
		setBoolean(ConfigurationKey.ALL_DAY_SHOW_EVENTS, appWidgetId, allDayShowEvents);
	}

	public boolean isAllDayFixEvents(int appWidgetId) {
		return getBoolean(ConfigurationKey.ALL_DAY_FIX_EVENTS, appWidgetId);
	}

	public void setAllDayFixEvents(boolean allDayFixEvents, int appWidgetId) {
		setBoolean(ConfigurationKey.ALL_DAY_FIX_EVENTS, appWidgetId, allDayFixEvents);
	}

	/**
	 * Basicly stores a list of calendars into the properties.
	 *
	 * @param calendars
	 *            list of calendars
	 * @param appWidgetId
	 *            id of the widget
	 */
	public void storeCalendarsOptions(List<Calendar> calendars, int appWidgetId) {
		// Create new calendar parameter structure
		final Map<String, CalendarOptions> calendarParameters = new HashMap<String, CalendarOptions>();
		for (final Calendar calendar : calendars) {
			// Calendars are keyed by ID, so a repeated ID keeps only the options of the last
			// calendar with that ID.
			calendarParameters.put(calendar.getId(), calendar.exportOptions());
		}

		// Write it to Base64
		final String base64String = Utilities.serializeToBase64(calendarParameters, context);
		setString(ConfigurationKey.CALNEDARS, appWidgetId, base64String);
	}

	/**
	 * Reads a list of calendars stored in the properties
	 *
	 * @param appWidgetId
	 *            id of the widget
	 * @return a map, calendar_id -> map of parameters
	 */
	public Map<String, CalendarOptions> loadCalendarsOptions(int appWidgetId) {
		// Read the Base64
		final String base64String = getString(ConfigurationKey.CALNEDARS, appWidgetId);
		// No stored entry, or an empty one, yields an empty map instead of being deserialized.
		if (base64String == null || base64String.isEmpty()) {
			return new HashMap<String, CalendarOptions>();
		}
		final Object result = Utilities.deserializeFromBase64(base64String, context);

		// Anything other than a HashMap is replaced by an empty map, including null, since
		// instanceof is false for null. The cast is unchecked: keys and values are taken to be
		// String and CalendarOptions as written by storeCalendarsOptions.
		return result instanceof HashMap<?, ?>
				? (HashMap<String, CalendarOptions>) result
				: new HashMap<String, CalendarOptions>();
	}

	public void setTextColor(int textColor, int appWidgetId) {
		setInt(ConfigurationKey.TEXT_COLOR, appWidgetId, textColor);
	}

	public int getTextColor(int appWidgetId) {
		return getInt(ConfigurationKey.TEXT_COLOR, appWidgetId);
	}

	public void setTodayColor(int todayColor, int appWidgetId) {
		setInt(ConfigurationKey.TODAY_COLOR, appWidgetId, todayColor);
	}

	public int getTodayColor(int appWidgetId) {
		return getInt(ConfigurationKey.TODAY_COLOR, appWidgetId);
	}

	public void setDayAction(int dayAction, int appWidgetId) {
		setInt(ConfigurationKey.DAY_ACTION, appWidgetId, dayAction);
	}

	public int getDayAction(int appWidgetId) {
		return getInt(ConfigurationKey.DAY_ACTION, appWidgetId);
	}

	public boolean isShowWeekNumbers(int appWidgetId) {
		return getBoolean(ConfigurationKey.SHOW_WEEK_NUMBERS, appWidgetId);
	}

	public void setShowWeekNumbers(boolean showWeekNumbers, int appWidgetId) {
		setBoolean(ConfigurationKey.SHOW_WEEK_NUMBERS, appWidgetId, showWeekNumbers);
	}

	/**
	 * App-wide flag with no widget ID.
	 */
	public boolean isRated() {
		return getBoolean(ConfigurationKey.RATED, null);
	}

	public void setRated(boolean rated) {
		setBoolean(ConfigurationKey.RATED, null, rated);
	}

	/**
	 * Returns the compile-time constant, not a stored preference.
	 */
	public boolean isFreeVersion() {
		return FREE_VERSION;
	}

	public boolean isLocation(int appWidgetId) {
		return getBoolean(ConfigurationKey.LOCATION, appWidgetId);
	}

	public void setLocation(boolean location, int appWidgetId) {
		setBoolean(ConfigurationKey.LOCATION, appWidgetId, location);
	}

	public boolean isTodayTomorrow(int appWidgetId) {
		return getBoolean(ConfigurationKey.TODAY_TOMORROW, appWidgetId);
	}

	public void setTodayTomorrow(boolean todayTomorrow, int appWidgetId) {
		setBoolean(ConfigurationKey.TODAY_TOMORROW, appWidgetId, todayTomorrow);
	}

	public ComponentName getCalendarPackage() {
		return calendarPackage;
	}

	public void setCalendarPackage(ComponentName calendarPackage) {
		this.calendarPackage = calendarPackage;
	}

	/**
	 * Unlike the other setters, this takes the widget ID first and the value second.
	 */
	public void setLeftBarStatus(int appWidgetId, boolean currentBarStatus) {
		setBoolean(ConfigurationKey.FOLD_LEFT_PANEL, appWidgetId, currentBarStatus);
	}

	/**
	 * Get the current fold state of a left panel.
	 *
	 * @param appWidgetId
	 *            the id of a widget
	 * @return true if left panel is folded!
	 */
	public boolean getLeftBarStatus(int appWidgetId) {
		return getBoolean(ConfigurationKey.FOLD_LEFT_PANEL, appWidgetId);
	}

	public int getAlphaDateBackground(int appWidgetId) {
		return getInt(ConfigurationKey.ALPHA_DATE_BACKGROUND, appWidgetId);
	}

	public void setAlphaDateBackground(int alphaDateBackground, int appWidgetId) {
		setInt(ConfigurationKey.ALPHA_DATE_BACKGROUND, appWidgetId, alphaDateBackground);
	}

	public int getAlphaSeparator(int appWidgetId) {
		return getInt(ConfigurationKey.ALPHA_SEPARATOR, appWidgetId);
	}

	public void setAlphaSeparator(int alphaSeperator, int appWidgetId) {
		setInt(ConfigurationKey.ALPHA_SEPARATOR, appWidgetId, alphaSeperator);
	}

	public int getAlphaEventsBackground(int appWidgetId) {
		return getInt(ConfigurationKey.ALPHA_EVENTS_BACKGROUND, appWidgetId);
	}

	public void setAlphaEventsBackground(int alphaEventsBackground, int appWidgetId) {
		setInt(ConfigurationKey.ALPHA_EVENTS_BACKGROUND, appWidgetId, alphaEventsBackground);
	}

	public int getAlphaButtons(int appWidgetId) {
		return getInt(ConfigurationKey.ALPHA_BUTTONS, appWidgetId);
	}

	public void setAlphaButtons(int alphaButtons, int appWidgetId) {
		setInt(ConfigurationKey.ALPHA_BUTTONS, appWidgetId, alphaButtons);
	}

	public int getThemeIndex(int appWidgetId) {
		return getInt(ConfigurationKey.THEME_INDEX, appWidgetId);
	}

	public void setThemeIndex(int themeIndex, int appWidgetId) {
		setInt(ConfigurationKey.THEME_INDEX, appWidgetId, themeIndex);
	}

    /**
     * Returns the Theme object, based on the widget identification.
     *
     * @param appWidgetId the application widget identification
     * @return the theme selected for the given widget
     */
    public Theme getSelectedTheme(int appWidgetId) {
        // The stored index is used directly, so it must lie in 0..THEMES.length-1 (0..6 with the
        // seven themes below).
        return THEMES[getThemeIndex(appWidgetId)];
    }

    public int getDateLineIndex(int appWidgetId) {
		return getInt(ConfigurationKey.DATE_LINE_INDEX, appWidgetId);
	}

	public void setDateLineIndex(int dateLineIndex, int appWidgetId) {
		setInt(ConfigurationKey.DATE_LINE_INDEX, appWidgetId, dateLineIndex);
	}

	public void setPastEvents(boolean status, int appWidgetId) {
		setBoolean(ConfigurationKey.PAST_EVENTS, appWidgetId, status);
	}

	public boolean isPastEvents(int appWidgetId) {
		return getBoolean(ConfigurationKey.PAST_EVENTS, appWidgetId);
	}

	public int getEventLayout(int appWidgetId) {
		final int index = getEventLayoutIndex(appWidgetId);
		// Indices of EVENT_LAYOUTS.length (4) or more fall back to the first layout.
		return index < EVENT_LAYOUTS.length ? EVENT_LAYOUTS[index] : EVENT_LAYOUTS[0];
	}

	public int getEventLayoutIndex(int appWidgetId) {
		return getInt(ConfigurationKey.EVENT_LAYOUT_INDEX, appWidgetId);
	}

	public void setEventLayoutIndex(int eventLayoutIndex, int appWidgetId) {
		setInt(ConfigurationKey.EVENT_LAYOUT_INDEX, appWidgetId, eventLayoutIndex);
	}

    /**
     * Sets the package name of the application, that should be opened when 'applications calendar' button
     * is clicked.
     *
     * @param packageName the package name of the choose application
     */
    public void setSelectedApp(String packageName) {
        // Do not allow to set to value which is not installed
        // Set to null, if so to restore default behaviour
        if (!Utilities.isStillInstalled(context, packageName))
            packageName = null;

        // Both an uninstalled package and null are stored as null. SharedPreferences treats
        // putString with null as removing the key, so the default behaviour returns.
        setString(ConfigurationKey.SELECTED_APP, null, packageName);
    }

    /**
     * Returns the package name of the application, that should be opened when 'applications calendar' button
     * is clicked.
     *
     * @return the package name or null
     */
    public String getSelectedApp() {
        String packageName = getString(ConfigurationKey.SELECTED_APP, null);

        // Do not allow to return value which is not installed
        // Let's return null to fail safe to other applications
        if (!Utilities.isStillInstalled(context, packageName))
            packageName = null;

        return packageName;
    }

    public void setStrikethroughPastEvents(boolean status, int appWidgetId) {
        setBoolean(ConfigurationKey.STRIKETHROUGH_PAST_EVENTS, appWidgetId, status);
    }

    public boolean isStrikethroughPastEvents(int appWidgetId) {
        return getBoolean(ConfigurationKey.STRIKETHROUGH_PAST_EVENTS, appWidgetId);
    }

    public Object get(ConfigurationKey key, Integer appWidgetId) {
        // The value type is chosen from the runtime class of the key's default value: Boolean and
        // Integer map to the typed accessors, and anything else, including a null default, is
        // treated as a String. get therefore returns a boxed Boolean or Integer.
        String subClass = key.getDefaultValue() == null ? String.class.getSimpleName() : key.getDefaultValue().getClass().getSimpleName();
        if (Boolean.class.getSimpleName().equals(subClass))
            return getBoolean(key, appWidgetId);
        else if (Integer.class.getSimpleName().equals(subClass))
            return getInt(key, appWidgetId);
        else
            return getString(key, appWidgetId);
    }

    public void put(ConfigurationKey key, String value, Integer appWidgetId) {
        String subClass = key.getDefaultValue() == null ? String.class.getSimpleName() : key.getDefaultValue().getClass().getSimpleName();
        if (Boolean.class.getSimpleName().equals(subClass)) {
            // Boolean.valueOf yields true only for "true" in any letter case; every other string,
            // including null, stores false.
            setBoolean(key, appWidgetId, Boolean.valueOf(value));
        } else if (Integer.class.getSimpleName().equals(subClass)) {
            // Integer.valueOf throws NumberFormatException for null or non-numeric text, and
            // nothing is written in that case.
            setInt(key, appWidgetId, Integer.valueOf(value));
        } else {
            setString(key, appWidgetId, value);
        }
    }

}
