package com.eldavio.widget.providers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.eldavio.widget.R;
import com.eldavio.widget.Utilities;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.themes.Theme;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 
 * Base provider for the widgets. Handles updates, alarms and the shared
 * background and left bar setup.
 * 
 */
public abstract class AbstractWidgetProvider extends AppWidgetProvider {
	
    /**
     * Shared static instance, reset to the current time before each use in startAlarmService.
     */
    protected static final Calendar CALENDAR = GregorianCalendar.getInstance();

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            final int appWidgetId = appWidgetIds[i];
            // Each id is rebuilt fully by the size-specific updateAppWidget.
            this.updateAppWidget(context, appWidgetId);
        }
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            final int appWidgetId = appWidgetIds[i];
            // Cancels only the alarm whose PendingIntent has this widget id as its request code.
            stopAlarmService(context, appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(final Context context) {
        super.onDisabled(context);
        // Every widget size shares the alarm of onEnabled, so it stops once no widget is left.
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (final AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (info.provider.getPackageName().equals(context.getPackageName()) && manager.getAppWidgetIds(info.provider).length > 0) {
                return;
            }
        }
        stopAlarmService(context, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);

        // With INVALID_APPWIDGET_ID the alarm broadcast has no widget id extra and request code 0.
        // The update branch refreshes all widgets anyway.
        startAlarmService(context, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String intentString = intent.getAction();
        // The dummy action is set on the content area so taps there are consumed and never reach
        // AppWidgetProvider.
        if (!getIntentDummy().equals(intentString)) {
            super.onReceive(context, intent);
        }
    }

    /**
     * Create a PendingIntent for the given broadcast string with the associated
     * appWidgetId.
     * 
     * @param context
     *            the context to create the pending intent with.
     * @param appWidgetId
     *            the identifier of the appwidget.
     * @param broadcast
     *            the broadcast string that will be payed with the pending
     *            intent.
     * @return the created pending intent.
     */
    public static PendingIntent createBroadcastingPI(final Context context, final int appWidgetId, final String broadcast) {
        final Intent intent = new Intent(broadcast);
        // An invalid id leaves the extra off, and receivers then fall back to
        // INVALID_APPWIDGET_ID.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        }
        // The widget id as request code keeps one PendingIntent per widget and action. Calling
        // again with the same pair returns the same one with updated extras, which is what
        // stopAlarmService relies on to cancel.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets the background transparency based on the selected theme and the
     * configuration settings.
     * 
     * @param context
     *            the context to retrieve the configuration with.
     * @param appWidgetId
     *            the identifier of the appwidget.
     * @param rview
     *            the remoteviews instance with all the views.
     */
    protected void setBackgroundTransparency(final Context context, final int appWidgetId, final RemoteViews rview) {
        final Configuration config = Configuration.getInstance(context);
        final Theme theme = config.getSelectedTheme(appWidgetId);

        // Stored settings are percentages and are converted to alpha values here.
        final int alphaBackgroundDate = Utilities.convertPercentAlphaToValue(config.getAlphaDateBackground(appWidgetId));
        final int alphaBackgroundEvents = Utilities.convertPercentAlphaToValue(config.getAlphaEventsBackground(appWidgetId));
        final int alphaButtons = Utilities.convertPercentAlphaToValue(config.getAlphaButtons(appWidgetId));
        final int alphaSeparator = Utilities.convertPercentAlphaToValue(config.getAlphaSeparator(appWidgetId));

        // The separator gets its alpha through its background color instead of setAlpha.
        final int separatorColor = Utilities.setColorAlpha(context.getResources().getColor(theme.getSeparatorColor()), alphaSeparator);

        rview.setInt(R.id.widgetBackground, "setAlpha", alphaBackgroundEvents);
        rview.setInt(R.id.hiddenleftBackground, "setAlpha", alphaBackgroundDate);
        rview.setInt(R.id.leftBackground, "setAlpha", alphaBackgroundDate);
        rview.setInt(R.id.verticalSeparator, "setBackgroundColor", separatorColor);

        rview.setInt(R.id.buttonRefresh, "setAlpha", alphaButtons);
        rview.setInt(R.id.buttonRefresh2, "setAlpha", alphaButtons);
        rview.setInt(R.id.buttonConfig, "setAlpha", alphaButtons);
        rview.setInt(R.id.configbuttonleft, "setAlpha", alphaButtons);
        rview.setInt(R.id.buttonHide, "setAlpha", alphaButtons);
        rview.setInt(R.id.caloption_hiddenleft, "setAlpha", alphaButtons);
    }

    /**
     * Change the left bar background and configure the right pending intents
     * for the toggle button and toggle layer.
     * 
     * @param context
     *            the context to retrieve the configuration with.
     * @param rview
     *            the remoteviews instance with all the views.
     * @param appWidgetId
     *            the identifier of the appwidget.
     */
    protected void setLeftBarStatus(final Context context, final RemoteViews rview, final int appWidgetId) {
        final Configuration config = Configuration.getInstance(context);
        final Theme theme = config.getSelectedTheme(appWidgetId);
        
        rview.setImageViewResource(R.id.widgetBackground, theme.getRightDrawable(getLayoutType()));
        rview.setImageViewResource(R.id.hiddenleftBackground, theme.getRightDrawable(getLayoutType()));
        if (config.getLeftBarStatus(appWidgetId)) {
            // When shown, the hide button toggles the bar. When hidden, the whole hiddenLeft layer
            // toggles it.
            rview.setOnClickPendingIntent(R.id.buttonHide, createBroadcastingPI(context, appWidgetId, getIntentLeftStatus()));

            rview.setViewVisibility(R.id.left, View.VISIBLE);
            rview.setViewVisibility(R.id.hiddenLeft, View.GONE);

            // hiddenleftBackground ends with the left drawable in both branches.
            rview.setImageViewResource(R.id.leftBackground, theme.getLeftDrawable(getLayoutType()));
            rview.setImageViewResource(R.id.hiddenleftBackground, theme.getLeftDrawable(getLayoutType()));

        } else {
            rview.setOnClickPendingIntent(R.id.hiddenLeft, createBroadcastingPI(context, appWidgetId, getIntentLeftStatus()));

            rview.setViewVisibility(R.id.left, View.GONE);
            rview.setViewVisibility(R.id.hiddenLeft, View.VISIBLE);

            rview.setImageViewResource(R.id.hiddenleftBackground, theme.getLeftDrawable(getLayoutType()));
        }
        
		// The "checked" flag in preferences file "abc" overrides the per-widget visibility set
		// above.
		boolean visibleStatus = context.getSharedPreferences("abc",
				Context.MODE_PRIVATE).getBoolean("checked", false);

		if (visibleStatus) {
			rview.setViewVisibility(R.id.left, View.GONE);
			rview.setViewVisibility(R.id.hiddenLeft, View.VISIBLE);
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
    public abstract void updateAppWidget(final Context context, final int appWidgetId);

    /**
     * Start the alarm service for the given widget identifier.
     * 
     * @param context
     *            the context for the alarm manager.
     * @param appWidgetId
     *            the identifier of the appwidget.
     */
    public static void startAlarmService(final Context context, final int appWidgetId) {
        CALENDAR.setTimeInMillis(System.currentTimeMillis());
        
		// Interval in minutes. Below 1 no alarm is scheduled. Example: 30 gives 30 × 60 × 1000 =
		// 1,800,000 ms. int arithmetic holds up to 35,791 minutes.
		int interval = Configuration.getInstance(context).getRefreshInterval();

		if (interval >= 1) {
			final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC does not wake the device. The first update fires at the current time and repeats
			// until cancelled.
			am.setRepeating(
					AlarmManager.RTC,
					CALENDAR.getTimeInMillis(),
					interval * 60 * 1000,
					createBroadcastingPI(context, appWidgetId, getIntentWidgetUpdate()));
		}
    }

    /**
     * Stop the alarm service for the given widget identifier.
     * 
     * @param context
     *            the context for the alarm manager.
     * @param appWidgetId
     *            the identifier of the appwidget.
     */
    public static void stopAlarmService(final Context context, final int appWidgetId) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Matches only a PendingIntent built with the same action and widget id.
        am.cancel(createBroadcastingPI(context, appWidgetId, getIntentWidgetUpdate()));
    }

    /**
     * Get the identifier for the dummy broadcast intent.
     * 
     * @return the identifier as string.
     */
    protected static String getIntentDummy() {
        // Static and shared by every provider size, unlike the size-specific actions.
        return "INTENT_PRO_DUMMY";
    }

    /**
     * Get the identifier for the update broadcast intent.
     * 
     * @return the identifier as string.
     */
    protected static String getIntentWidgetUpdate() {
        // Used both by the refresh buttons and by the repeating alarm.
        return "INTENT_PRO_WIDGET_UPDATE";
    }

    /**
     * Get the identifier for the show ad broadcast intent.
     * 
     * @return the identifier as string.
     */
    protected static String getIntentShowAd() {
        return "INTENT_PRO_SHOW_AD";
    }

    /**
     * Get the identifier for the toggle left bar broadcast intent.
     * 
     * @return the identifier as string.
     */
    protected abstract String getIntentLeftStatus();

    /**
     * Get the layout identifier for the specific provider.
     * 
     * @return the layout identifier.
     */
    protected abstract int getLayoutId();

    /**
     * Get the type of layout configuration for the provider, the default is
     * horizontal.
     * 
     * @return the type of layout.
     */
    protected int getLayoutType() {
        // Only the vertical provider overrides this.
        return Configuration.LAYOUT_TYPE_DEFAULT;
    }
}
