package com.eldavio.widget.providers;

import com.eldavio.widget.R;

/**
 * 
 * Provider for the calendar widget. Contains all the logic for the
 * button actions.
 * 
 */
public class CalendarWidgetProvider extends AbstractCalendarWidgetProvider {

    /** {@inheritDoc} */
    @Override
    protected int getLayoutId() {
        // Same layout as the 4x2, 4x3 and 4x4 providers. Only the action strings tell them apart.
        return R.layout.calendar_widget_layout;
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentStartCalendar() {
        // Each provider class needs distinct action strings so its broadcasts and PendingIntents
        // stay apart from other sizes.
        return "INTENT_PRO_START_CALENDAR";
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentNewEvent() {
        return "INTENT_PRO_NEW_EVENT";
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentLeftStatus() {
        return "INTENT_PRO_LEFT_STATUS";
    }

}
