package com.eldavio.widget.providers;

import com.eldavio.widget.R;
import com.eldavio.widget.config.Configuration;

/**
 * 
 * Provider for the vertical calendar widget. Contains all the logic for the
 * button actions.
 * 
 */
public class CalendarWidgetProviderVertical extends AbstractCalendarWidgetProvider {

    /** {@inheritDoc} */
    @Override
    protected int getLayoutId() {
        // The only provider with the vertical layout.
        return R.layout.calendar_widget_layout_vertical;
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentStartCalendar() {
        return "INTENT_PRO_START_CALENDAR_VERTICAL";
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentNewEvent() {
        return "INTENT_PRO_NEW_EVENT_VERTICAL";
    }

    /** {@inheritDoc} */
    @Override
    protected String getIntentLeftStatus() {
        // Matched by exact string equality, so this spelling must be used unchanged wherever the
        // action is compared.
        return "INTENT__PRO_LEFT_STATUS_VERTICAL";
    }

    /** {@inheritDoc} */
    @Override
    protected int getLayoutType() {
        // Selects the vertical drawables from the theme for the bar backgrounds.
        return Configuration.LAYOUT_TYPE_VERTICAL;
    }
}
