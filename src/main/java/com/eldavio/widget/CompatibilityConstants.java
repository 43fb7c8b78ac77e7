package com.eldavio.widget;

/**
 * Column names of the calendar provider (API 14 and later).
 */
public class CompatibilityConstants {

	/**
	 * The callers read the id at index 0, the name at 1 and the colour at 3.
	 */
	public static String[] getCalendarColumns() {
		return new String[] { "_id", "calendar_displayName", "visible", "calendar_color" };
	}

	/**
	 * Selection prefix of the instances query; the caller appends the calendar id.
	 */
	public static String getCalendarId() {
		return "calendar_id=";
	}
}
