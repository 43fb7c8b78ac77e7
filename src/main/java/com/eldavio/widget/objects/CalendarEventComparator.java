/*
 * Orders calendar events by start, and among events with equal starts puts timed events before
 * all-day ones.
 */
package com.eldavio.widget.objects;

import java.util.Comparator;

public class CalendarEventComparator implements Comparator<CalendarEvent> {

	@Override
	public int compare(CalendarEvent event1, CalendarEvent event2) {
		
		int result = 0;
		
		// If either event or its start is null, the pair counts as equal.
		if(event1 != null && event1.getFrom() != null && event2 != null && event2.getFrom() != null) {
			
			result = event1.getFrom().compareTo(event2.getFrom());
			
			// If events have the same start time, sort by all day.
			if(result == 0) {
				
				// Example: with the same start, event1 all-day and event2 timed gives 1, so event1
				// sorts after.
				if(event1.isAllDay() && !event2.isAllDay()) {
					result = 1;
				}
				else if(event2.isAllDay() && !event1.isAllDay()) {
					result = -1;
				}
				
			}
			
		}

		return result;
		
	}

}
