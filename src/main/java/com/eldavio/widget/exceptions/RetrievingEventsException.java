/*
 * Signals a failure to load calendar events. It is built only through static factories, which
 * either give a fixed message for a null calendars or events cursor or wrap another throwable.
 */
package com.eldavio.widget.exceptions;

import android.util.Log;

public class RetrievingEventsException extends Exception {
	
	private static final long serialVersionUID = 1L;

	private static final String CALENDARS_CURSOR_NULL = "Calendars cursor is null";
	private static final String EVENTS_CURSOR_NULL = "Events cursor is null";
	
	private RetrievingEventsException(String message) {
		super(message);
	}
	
	/**
	 * The message then comes from the cause's toString.
	 */
	private RetrievingEventsException(Throwable exception) {
		super(exception);
	}

	public static RetrievingEventsException calendarsCursorNull() {
		return new RetrievingEventsException(CALENDARS_CURSOR_NULL);
	}

	public static RetrievingEventsException eventsCursorNull() {
		return new RetrievingEventsException(EVENTS_CURSOR_NULL);
	}

	public static RetrievingEventsException internalException(Throwable exception) {
		return new RetrievingEventsException(exception);
	}

	public void log() {
		// Logs at error level under a fixed tag, including this exception's stack trace.
		Log.e(">>> EXCEPTION", getMessage(), this);
	}

}
