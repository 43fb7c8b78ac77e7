package com.eldavio.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.RemoteViewsService;

import calendarprovider.CalendarProviderStandIn;

import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.config.ConfigurationBackupRestore;
import com.eldavio.widget.list.WidgetService;
import com.eldavio.widget.managers.CalendarsManager;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the host and the device give the app in the tests: calendar data and placed widgets. */
public final class TestSupport {

    public static final long HOUR = 3600000L;
    public static final long DAY = 24 * HOUR;

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each test has a new application, but the app's singletons keep the context they were first
     * made with: forget them, and register the calendar stand-in.
     */
    public static void setUp() throws Exception {
        for (Class<?> type : new Class<?>[] {Configuration.class, CalendarsManager.class, ConfigurationBackupRestore.class}) {
            final Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarProviderStandIn.AUTHORITY);
    }

    public static void addCalendar(int id, String name, int color) {
        final ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("calendar_displayName", name);
        values.put("calendar_color", color);
        app().getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), values);
    }

    public static void addEvent(int calendarId, String title, long begin, long end, boolean allDay, String location) {
        final ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("title", title);
        values.put("dtstart", begin);
        values.put("dtend", end);
        values.put("allDay", allDay ? 1 : 0);
        values.put("eventLocation", location);
        app().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
    }

    /** Places a widget as the launcher does: the host binds an id to the provider and asks it to draw. */
    public static int placeWidget(Class<? extends AppWidgetProvider> provider, int layoutId) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(app());
        final int widgetId = shadowOf(manager).createWidget(provider, layoutId);
        final AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app(), provider);
        shadowOf(manager).putWidgetInfo(widgetId, info);
        return widgetId;
    }

    /** The list factory that the widget's list service hands the host for this widget. */
    public static RemoteViewsService.RemoteViewsFactory listOf(int widgetId) {
        final Intent intent = new Intent(app(), WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        final RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(WidgetService.class, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
