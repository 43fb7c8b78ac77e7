package com.eldavio.widget.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.appbrain.AppBrain;
import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.list.WidgetService;
import com.eldavio.widget.managers.CalendarsManager;
import com.eldavio.widget.pro.activities.ConfigurationActivity;
import com.eldavio.widget.pro.activities.RateDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 
 * Provider for the calendar widget. Contains all the logic for the button
 * actions.
 * 
 */
public abstract class AbstractCalendarWidgetProvider extends AbstractWidgetProvider {

    /**
     * Shared by every provider in the process and mutable, so code must set its time before
     * reading it, as updateAppWidget does.
     */
    public static final Calendar CALENDAR_NOW = GregorianCalendar.getInstance();
    
    protected boolean appBrainInitialized = false;

    /** Property key for the begin time of the event. */
    public static final String INTENT_EVENT_FROM_PROPERTY = "INTENT_EVENT_FROM_PROPERTY";
    /** Property key for the end time of the event. */
    public static final String INTENT_EVENT_TILL_PROPERTY = "INTENT_EVENT_TILL_PROPERTY";
    /** Property key for the event identifier. */
    public static final String INTENT_EVENT_ID_PROPERTY = "INTENT_EVENT_ID_PROPERTY";
    /** Property key for the intent of a new event. */
    public static final String INTENT_EVENT_NEW_INTENT_PROPERTY = "INTENT_EVENT_NEW_INTENT_PROPERTY";

    /** Prefix for the title textview. */
    public static final String PREFIX_EVENT_TITLE = "title_event_";
    /** Prefix for the date textview. */
    public static final String PREFIX_EVENT_DATE = "date_event_";
    /** Prefix for the color bar. */
    public static final String PREFIX_EVENT_BAR = "bar_event_";
    /** Prefix for the view field of an entry. */
    public static final String PREFIX_EVENT_VIEW = "event_";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // onEnabled runs when the first widget of this provider class is placed. It runs after the
        // base class has scheduled the refresh alarm.
        AppBrain.initApp(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The base class drops the dummy action and passes every other broadcast on to
        // AppWidgetProvider, which dispatches update, delete and enable. The rate check below
        // still runs for every broadcast, dummy clicks included.
        super.onReceive(context, intent);
        launchRateDialog(context);

        /*
         * Get the intent and widget identifiers.
         */
        final String intentString = intent.getAction();
        // Falls back to INVALID_APPWIDGET_ID (0) when the extra is absent. That is the case for
        // the alarm broadcast and the list item template.
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        /*
         * If the received intent was of type intentUpdateWidget then start the
         * update procedure.
         */
        if (getIntentWidgetUpdate().equals(intentString)) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // getClass() resolves to the concrete size provider, so only widgets of that size are
            // refreshed.
            final ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());

            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            // Refreshes all widgets of this class, so an update broadcast without a widget id
            // still works.
            this.onUpdate(context, appWidgetManager, appWidgetIds);

            /*
             * If the received intent was of type intentNewEvent then run the
             * configured day action.
             */
        } else if (getIntentNewEvent().equals(intentString)) {
        	
        	// Any other day action does nothing.
        	switch (Configuration.getInstance(context).getDayAction(appWidgetId)) {
			case Configuration.OPTION_DAY_NEW: // new calendar event
				// 0L means "now" for launchCalendarNewEvent.
				this.launchCalendarNewEvent(context, 0L);
				break;
			case Configuration.OPTION_DAY_AGENDA: // open the calendar app
				if (Configuration.getInstance(context).getCalendarPackage() != null) {
					this.launchCalendarAgendaView(context);
				}
				break;
			case Configuration.OPTION_DAY_START_APP: // start the selected app
				final String selectedApp = Configuration.getInstance(context).getSelectedApp();
			
				if (selectedApp != null) {
					Utilities.launchPackage(context, selectedApp);
				}
				break;
			}

            /*
             * If the received intent was of type intentStartCalendar then open
             * the event, or create a new one when no event is given.
             */
        } else if (getIntentStartCalendar().equals(intentString)) {
            // The template intent carries no extras, so these values come only from the fill-in
            // intent of the tapped list item.
            final String eventId = (String) intent.getExtras().getSerializable(INTENT_EVENT_ID_PROPERTY);
            final Long from = (Long) intent.getExtras().getSerializable(INTENT_EVENT_FROM_PROPERTY);
            final Long till = (Long) intent.getExtras().getSerializable(INTENT_EVENT_TILL_PROPERTY);

            // A missing event id marks an entry that creates an event at its own start time. from
            // is unboxed to long here.
            if (eventId == null) {
                this.launchCalendarNewEvent(context, from);
            } else {
                this.launchCalendarViewEvent(context, eventId, from, till);
            }

        } else if (getIntentLeftStatus().equals(intentString)) {

            // The toggle is stored per widget, and only that widget is redrawn.
            Configuration.getInstance(context).setLeftBarStatus(appWidgetId, !Configuration.getInstance(context).getLeftBarStatus(appWidgetId));
            this.updateAppWidget(context, appWidgetId);

        } else if (getIntentShowAd().equals(intentString)) {
        	
			if (!appBrainInitialized) {
				AppBrain.init(context);
			}

			AppBrain.getAds().showOfferWall(context);
        }

    }

    /**
     * Update the whole App Widget.
     * 
     * @param context
     *            is the Context of the widget.
     * @param appWidgetId
     *            is the id of the AppWidget.
     */
    @Override
    public void updateAppWidget(final Context context, final int appWidgetId) {
        
    	// Must run before EVENT_DATE_FORMAT_MONTH and EVENT_DATE_FORMAT_WEEK are used below, so
    	// they follow this widget's settings.
    	CalendarsManager.getInstance(context).initDateFormats(appWidgetId);
    	
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        /*
         * Updates the onscreen listview with the new data.
         */
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.events);

        final int layoutId = getLayoutId();
        final RemoteViews rviews = new RemoteViews(context.getPackageName(), layoutId);

        /*
         * Set title for the leftbar part.
         */
        CALENDAR_NOW.setTimeInMillis(System.currentTimeMillis());
        final int textColor = Configuration.getInstance(context).getTextColor(appWidgetId);
        rviews.setTextViewText(R.id.day, "" + CALENDAR_NOW.get(Calendar.DAY_OF_MONTH));
        rviews.setTextColor(R.id.day, textColor);
        // Derived color used only for the week label.
        final int reducedColorFront = Utilities.reduceColorAlpha(textColor, 100);
        
        rviews.setTextViewText(R.id.month, "" + CalendarsManager.getInstance(context).EVENT_DATE_FORMAT_MONTH.format(CALENDAR_NOW.getTime()));
        rviews.setTextColor(R.id.month, textColor);
        
        rviews.setTextViewText(R.id.week, "" + CalendarsManager.getInstance(context).EVENT_DATE_FORMAT_WEEK.format(CALENDAR_NOW.getTime()));
        rviews.setTextColor(R.id.week, reducedColorFront);

        /*
         * Create all the intents and set them to the pendingintents of the
         * buttons.
         */
        rviews.setOnClickPendingIntent(R.id.content, createBroadcastingPI(context, appWidgetId, getIntentDummy()));
        
        // Configuration opens for this widget through the id extra.
        final Intent configIntent = new Intent(context, ConfigurationActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the widget id, because extras do not distinguish PendingIntents.
        // FLAG_CANCEL_CURRENT replaces any earlier one for that id.
        final PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        rviews.setOnClickPendingIntent(getConfigButtonId(), configPendingIntent);
        // Both configuration buttons share one PendingIntent.
        rviews.setOnClickPendingIntent(getConfigButtonleftId(), configPendingIntent);
        
        // Tapping the day number runs the configured day action. The hidden-bar option below does
        // the same.
        rviews.setOnClickPendingIntent(R.id.day, createBroadcastingPI(context, appWidgetId, getIntentNewEvent()));
        rviews.setOnClickPendingIntent(R.id.buttonRefresh, createBroadcastingPI(context, appWidgetId, getIntentWidgetUpdate()));
        rviews.setOnClickPendingIntent(R.id.buttonRefresh2,
                createBroadcastingPI(context, appWidgetId, getIntentWidgetUpdate()));
        rviews.setOnClickPendingIntent(R.id.caloption_hiddenleft, createBroadcastingPI(context, appWidgetId, getIntentNewEvent()));

        /*
         * Set the left part visible or not visible.
         */
        setLeftBarStatus(context, rviews, appWidgetId);

        /*
         * Set the Adapter to the service, so the listview gets filled with
         * events.
         */
        final Intent svc = new Intent(context, WidgetService.class);
        // Passes this provider's own new-event action to the list service.
        svc.putExtra(INTENT_EVENT_NEW_INTENT_PROPERTY, getIntentNewEvent());
        svc.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Extras do not make intents differ, so the intent's URI form is used as data. Each widget
        // id then gets its own service intent and adapter.
        svc.setData(Uri.parse(svc.toUri(Intent.URI_INTENT_SCHEME)));
        rviews.setRemoteAdapter(appWidgetId, R.id.events, svc);

        setBackgroundTransparency(context, appWidgetId, rviews);

        final Intent openEventIntent = new Intent(getIntentStartCalendar());
        // A single template for all list items, one per widget through the request code. Its
        // intent has no widget id extra.
        final PendingIntent openEventPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, openEventIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rviews.setPendingIntentTemplate(R.id.events, openEventPendingIntent);

        /*
         * Update the widget with the new remoteviews.
         */
        appWidgetManager.updateAppWidget(appWidgetId, rviews);
    }

    /**
     * Start the Calendar agenda view.
     * 
     * @param context
     *            the context of the widget.
     */
    private void launchCalendarAgendaView(final Context context) {
        try {
            final Intent intent = new Intent();
            // Callers check for a null component first.
            intent.setComponent(Configuration.getInstance(context).getCalendarPackage());

            Utilities.launchActivity(context, intent);
        } catch (final Exception e) {
            // Launch failures are only printed. The widget does nothing visible.
            e.printStackTrace();
        }
    }

    /**
     * Start the Calendar in add mode for the selected day.
     * 
     * @param context
     *            the context of the widget.
     * @param timestamp
     *            the millis for the calendar add event.
     */
    private void launchCalendarNewEvent(final Context context, long timestamp) {
        // 0 stands for the current time, so a new event starts now.
        if (timestamp == 0L) {
            timestamp = System.currentTimeMillis();
        }

        try {

            final Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", timestamp);
            // new events last one hour by default
            intent.putExtra("endTime", timestamp + DateUtils.HOUR_IN_MILLIS);
            Utilities.launchActivity(context, intent);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start the Calendar in view mode for the specific event.
     * 
     * @param context
     *            the context of the widget.
     * @param eventId
     *            the event Identifier.
     * @param from
     *            the begin time in millis.
     * @param till
     *            the end time in millis.
     */
    private void launchCalendarViewEvent(final Context context, final String eventId, final Long from, final Long till) {
        try {
            // The event id is appended to the calendar events content URI as given.
            final Uri uri = Uri.parse("content://com.android.calendar/events/" + eventId);
            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
            // Long objects select the Serializable overload, so null begin or end times are passed
            // on as null.
            intent.putExtra("beginTime", from);
            intent.putExtra("endTime", till);
            Utilities.launchActivity(context, intent);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the identifier for the create event broadcast intent.
     * 
     * @return the identifier as string.
     */
    protected abstract String getIntentNewEvent();

    /**
     * Get the identifier for the start calendar broadcast intent.
     * 
     * @return the identifier as string.
     */
    protected abstract String getIntentStartCalendar();

    /**
     * Return the id of the view or button that should get the configuration
     * intent.
     * 
     * @return the configuration view or button identifier.
     */
    protected int getConfigButtonId() {
        // Overridden by the minimal and 4x1 providers.
        return R.id.buttonConfig;
    }

    /**
     * Return the id of the left bar toggle view or button that should get the
     * configuration intent.
     * 
     * @return the configuration view identifier.
     */
    protected int getConfigButtonleftId() {
        return R.id.configbuttonleft;
    }

    /**
     * Show the rate dialog once, at least a week after installation.
     */
    private void launchRateDialog(final Context context) {
        // Shown at most once, when RATE_TIME (one week) has passed since INSTALL_TIME.
        if (!Configuration.getInstance(context).isRated() && System.currentTimeMillis() - Configuration.INSTALL_TIME >= Configuration.RATE_TIME) {

            // Marked as rated before launching, so the dialog is never shown again even if the
            // launch fails.
            Configuration.getInstance(context).setRated(true);

            final Intent in = new Intent(context, RateDialog.class);

            Utilities.launchActivity(context, in);
        }
    }
}
