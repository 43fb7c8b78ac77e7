package com.eldavio.widget.providers;

import com.eldavio.widget.R;

/**
 * 
 * Provider for the 4x2 calendar widget sizes. Contains all the logic for the
 * button actions.
 * 
 */
public class CalendarWidgetProvider4x2 extends AbstractCalendarWidgetProvider {

    /** {@inheritDoc} */
    @Override
    protected int getLayoutId() {
        // Shares the layout with CalendarWidgetProvider, 4x3 and 4x4.
        return R.layout.calendar_widget_layout;
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentStartCalendar() {
        // Action strings must stay unique per provider class, because onReceive compares them by
        // equality.
        return "INTENT_PRO_START_CALENDAR_4X2";
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentNewEvent() {
        return "INTENT_PRO_NEW_EVENT_4X2";
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentLeftStatus() {
        return "INTENT_PRO_LEFT_STATUS_4X2";
    }

}
