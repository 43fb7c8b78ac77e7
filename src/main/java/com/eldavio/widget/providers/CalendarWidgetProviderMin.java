package com.eldavio.widget.providers;

import com.eldavio.widget.R;

/**
 * 
 * Provider for the minimal calendar widget layout. Contains all the logic
 * for the button actions.
 * 
 */
public class CalendarWidgetProviderMin extends AbstractCalendarWidgetProvider {

    /** {@inheritDoc} */
    @Override
    protected int getLayoutId() {
        // Minimal layout, shared with CalendarWidgetProvider4x1.
        return R.layout.calendar_widget_layout_min;
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentStartCalendar() {
        // Kept distinct from the 4x1 actions although both use the same layout.
        return "INTENT_PRO_START_CALENDAR_MIN";
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentNewEvent() {
        return "INTENT_PRO_NEW_EVENT_MIN";
    }

    /** {@inheritDoc} */
    @Override
    protected int getConfigButtonId() {
        // In the minimal layout the left view itself opens the configuration.
        return R.id.left;
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentLeftStatus() {
        return "INTENT_PRO_LEFT_STATUS_MIN";
    }

}
