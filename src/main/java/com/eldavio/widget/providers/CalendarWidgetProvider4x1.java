package com.eldavio.widget.providers;

import com.eldavio.widget.R;

/**
 * 
 * Provider for the 4x1 calendar widget sizes. Contains all the logic for the
 * button actions.
 * 
 */
public class CalendarWidgetProvider4x1 extends AbstractCalendarWidgetProvider {

    /** {@inheritDoc} */
    @Override
    protected int getLayoutId() {
        // Minimal layout, shared with CalendarWidgetProviderMin.
        return R.layout.calendar_widget_layout_min;
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentStartCalendar() {
        // Distinct from every other provider's action, because onReceive matches by exact
        // equality.
        return "INTENT_PRO_START_CALENDAR_4X1";
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentNewEvent() {
        return "INTENT_PRO_NEW_EVENT_4X1";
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
        return "INTENT_PRO_LEFT_STATUS_4X1";
    }

}
