/*
 * Lists the widget's configuration settings, each with the string key it is stored under and an
 * optional default value, and maps key strings back to settings. A static table built when the
 * class loads lets getForKey find a setting from its key, as restore does when it reads a backup.
 * The typed getters return the default cast to Boolean, Integer or String, or throw
 * ConfigurationException when it holds another type.
 */
package com.eldavio.widget.config;

import android.graphics.Color;

import com.eldavio.widget.exceptions.ConfigurationException;

import java.util.HashMap;
import java.util.Map;

public enum ConfigurationKey {
	PAST_EVENTS("past_events_", true), 
	STRIKETHROUGH_PAST_EVENTS("strikethrough_", true), 
	LOCATION("location_", false), 
	FOLD_LEFT_PANEL("fold_left_panel_", true), 
	TODAY_TOMORROW("today_tomorrow_", true), 
	THEME_INDEX("theme_index_", 0), 
	DATE_LINE_INDEX("date_line_index_", Configuration.DATE_LINE_ALWAYS_SHOW), 
	ALPHA_DATE_BACKGROUND("alpha_date_background_", 50), 
	ALPHA_SEPARATOR("alpha_separator_", 70), 
	ALPHA_EVENTS_BACKGROUND("alpha_events_background_", 80), 
	ALPHA_BUTTONS("alpha_buttons_", 0), 
	PADDING_SIZE("padding_size", 4), 
	REFRESH_INTERVAL("refresh_interval_", 5), 
	EVENTS_INTERVAL("events_interval_", 30), 
	FONT_SIZE_DATE("font_size_date", 12), 
	FONT_SIZE_TEXT("font_size_text", 15), 
	GROUP_EVENTS("group_events_", false), 
	HIGHLIGHT_TODAY("highlight_today_", false), 
	COLORIZE_TODAY("colorize_today_", false), 
	COLORIZE_TEXT("colorize_text_", false), 
	DAYS_OF_WEEK("days_of_week_", true), 
	ALL_DAY_SHOW_EVENTS("all_day_show_events_", true), 
	ALL_DAY_FIX_EVENTS("all_day_fix_events_", false), 
	SHOW_WEEK_NUMBERS("show_week_numbers_", false), 
	TEXT_COLOR("text_color_", Color.parseColor("#FFFFFFFF")), 
	TODAY_COLOR("today_color_", Color.parseColor("#FFFFFFFF")), 
	EVENT_LAYOUT_INDEX("event_layout_index_", 0), 
	SELECTED_APP("selected_app_", null), 
	DAY_ACTION("day_action_", 1), 
	RATED("rated", false), 
	/**
	 * Uses the one-argument constructor, so its default value is null.
	 */
	CALNEDARS("calendars_"); 
	
	/**
	 * Keyed by the key string and filled once in the static block; keys must stay distinct, or a
	 * later constant would replace an earlier one in lookups.
	 */
	private static final Map<String, ConfigurationKey> ENUMS;
	
	static {
		ENUMS = new HashMap<String, ConfigurationKey>();
		for (ConfigurationKey configKey : ConfigurationKey.values()) {
			ENUMS.put(configKey.key, configKey);
		}
	}
	
	private String key;
	private Object defaultValue;
	
	private ConfigurationKey(String key, Object defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}
	
	private ConfigurationKey(String key) {
		this.key = key;
	}
		
	public String getKey() {
		return this.key;
	}
	
	public Object getDefaultValue() {
		return defaultValue;
	}
	
	/**
	 * A null default passes the check and returns null. For example, LOCATION returns false, while
	 * THEME_INDEX throws because its default is an Integer.
	 */
	public Boolean getBooleanDefaultValue() throws ConfigurationException {
		if (defaultValue != null && !(defaultValue instanceof Boolean)) {
			throw ConfigurationException.WrongDefaultValueFormatException(this, Boolean.class);
		}
		return (Boolean) defaultValue;
	}
	
	public Integer getIntegerDefaultValue() throws ConfigurationException {
		if (defaultValue != null && !(defaultValue instanceof Integer)) {
			throw ConfigurationException.WrongDefaultValueFormatException(this, Integer.class);
		}
		return (Integer) defaultValue;
	}

	public String getStringDefaultValue() throws ConfigurationException {
		if (defaultValue != null && !(defaultValue instanceof String)) {
			throw ConfigurationException.WrongDefaultValueFormatException(this, String.class);
		}
		return (String) defaultValue;
	}
	
	/**
	 * Exact, case-sensitive match on the key string, so "location_" gives LOCATION; any other
	 * string, including null, gives null.
	 */
	public static ConfigurationKey getForKey(String key) {
		return ENUMS.get(key);
	}
}
