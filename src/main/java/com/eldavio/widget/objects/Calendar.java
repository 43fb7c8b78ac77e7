/*
 * Holds one calendar's id, display name, default color and the user's visibility and color
 * choices, and converts those choices to and from a serializable CalendarOptions. A stored color
 * of zero counts as unset, so getColor falls back to the default color.
 */
package com.eldavio.widget.objects;

import com.eldavio.widget.Utilities;

import java.io.Serializable;

public class Calendar implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private static final int MAX_NAME_LENGTH = 20;
	
	private int color;
	private int defaultColor;
	
	private String id;
	private String name;
	boolean visible;
	
	public Calendar(String id, String name, int defaultColor) {
		
		this.id = id;
		this.name = name;
		this.defaultColor = defaultColor;
		this.visible = true;
		
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public int getDefaultColor() {
		return defaultColor;
	}
	
	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Zero means no custom color; the first read copies defaultColor into color, so a later
	 * setDefaultColor no longer changes what this returns.
	 */
	public int getColor() {
		if(color == 0) {
			color = defaultColor;
		}
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public String getShortName() {
		return name == null ? "" : Utilities.shorten(name, MAX_NAME_LENGTH);
	}

	public CalendarOptions exportOptions() {
		return new CalendarOptions(isVisible(), getColor());
	}

	/**
	 * Both option values are unboxed to primitives, so they must be non-null. Importing a custom
	 * color of 0 leaves the calendar showing its default color.
	 */
	public void importOptions(CalendarOptions options) {
		setVisible(options.getVisible());
		setColor(options.getCustomColor());
	}
	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		sb.append("=======================================\n")
			.append("CALENDAR ").append(name)
			.append("\n=======================================\n")
			.append("ID ").append(id)
			.append("\nCOLOR ").append(defaultColor)
			.append("\nVISIBLE ").append(visible)
			.append("\n---------------------------------------\n");
		
		return sb.toString();
		
	}
}
