package com.eldavio.widget.objects;

import java.io.Serializable;
import java.util.Date;

/**
 * One event of a calendar, or a date row (start and end the same day) that heads a group of events.
 */
public class CalendarEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String location;
	private Date from;
	private Date till;
	private boolean allDay;
	private int color;
	private boolean dateEvent;

	public CalendarEvent(String id, String title, Date from, Date till, Boolean allDay, int color) {
		this(id, title, null, from, till, allDay, color);
	}

	public CalendarEvent(String id, String title, String location, Date from, Date till, Boolean allDay, int color) {
		this.id = id;
		this.title = title;
		this.location = location;
		this.from = from;
		this.till = till;
		this.allDay = allDay;
		this.color = color;
	}

	/**
	 * A date row for the given day.
	 */
	public CalendarEvent(Date date) {
		this.from = date;
		this.till = date;
		this.dateEvent = true;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}

	public Date getFrom() {
		return from;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getTill() {
		return till;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public int getColor() {
		return color;
	}

	public boolean isDateEvent() {
		return dateEvent;
	}
}
