/*
 * Serializable pair of a calendar's visibility flag and custom color, produced and consumed by
 * Calendar.
 */
package com.eldavio.widget.objects;

import java.io.Serializable;

public class CalendarOptions implements Serializable {

	private static final long serialVersionUID = 4362916512062577680L;

	private Boolean visible;
	private Integer customColor;
	
	/**
	 * The color arrives as an int, so it is non-null after construction; visible may still be
	 * null.
	 */
	public CalendarOptions(Boolean visible, int customColor) {
		this.visible = visible;
		this.customColor = customColor;
	}

	public Boolean getVisible() {
		return visible;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	public Integer getCustomColor() {
		return customColor;
	}

	public void setCustomColor(Integer customColor) {
		this.customColor = customColor;
	}

}
