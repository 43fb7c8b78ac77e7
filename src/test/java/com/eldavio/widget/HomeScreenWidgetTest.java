/*
 * Runs the seven widget providers as a home screen would: it places widgets, sends the refresh
 * broadcast or fires the alarm, then reads the views the AppWidgetManager shadow holds for each id
 * and taps them to check which intents start. Each test first fixes the default time zone so local
 * time is near noon, then adds two calendars, one with a Dentist event two hours ahead and one
 * with a Review event a day ahead; tearDown puts the zone back. list builds the event rows through
 * WidgetService's binder, the way the host fills a collection view.
 */
package com.eldavio.widget;

import static com.eldavio.widget.TestSupport.DAY;
import static com.eldavio.widget.TestSupport.HOUR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.list.WidgetService;
import com.eldavio.widget.managers.CalendarsManager;
import com.eldavio.widget.objects.Calendar;
import com.eldavio.widget.pro.activities.ConfigurationActivity;
import com.eldavio.widget.pro.activities.RateDialog;
import com.eldavio.widget.providers.AbstractCalendarWidgetProvider;
import com.eldavio.widget.providers.CalendarWidgetProvider;
import com.eldavio.widget.providers.CalendarWidgetProvider4x1;
import com.eldavio.widget.providers.CalendarWidgetProvider4x2;
import com.eldavio.widget.providers.CalendarWidgetProvider4x3;
import com.eldavio.widget.providers.CalendarWidgetProvider4x4;
import com.eldavio.widget.providers.CalendarWidgetProviderMin;
import com.eldavio.widget.providers.CalendarWidgetProviderVertical;
import com.eldavio.widget.themes.Theme;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;
import org.xmlpull.v1.XmlPullParser;

/** The widget on the home screen, its list and its taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetTest {

    /**
     * Opaque ARGB colours: the two calendars' colours and a custom colour set in one test.
     */
    static final int BLUE = 0xFF4285F4, RED = 0xFFE67C73, ORANGE = 0xFFFF9800;

    private TimeZone zone;
    private Application app;
    private AppWidgetManager manager;
    private Configuration config;
    /**
     * The time the events are placed from, taken after the zone is set.
     */
    private long now;

    /**
     * The app reads the real clock, so the tests set the time zone instead: noon() is one where
     * it is about noon on the UTC date, so that today's hours and tomorrow hold whenever they run.
     * The app's shared calendars take the zone too. Returns the zone replaced.
     */
    static TimeZone useZone(TimeZone zone) {
        final TimeZone old = TimeZone.getDefault();
        TimeZone.setDefault(zone);
        // These Calendar instances already exist and keep the zone they were made with, so
        // setDefault alone would not reach them.
        CalendarsManager.CALENDAR_TEMP_1.setTimeZone(zone);
        CalendarsManager.CALENDAR_TEMP_2.setTimeZone(zone);
        AbstractCalendarWidgetProvider.CALENDAR_NOW.setTimeZone(zone);
        return old;
    }

    static TimeZone noon() {
        // millis / HOUR % 24 is the current UTC hour, and the offset moves it to noon: at 15:xx
        // UTC the zone is GMT-03:00, at 02:xx it is GMT+10:00. Offsets range from +12 to -11, and
        // %+03d writes a sign and two digits.
        return TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", 12 - System.currentTimeMillis() / HOUR % 24));
    }

    @Before
    public void setUp() throws Exception {
        // The zone is set before the app's state is prepared; the one it replaces is kept for
        // tearDown.
        zone = useZone(noon());
        TestSupport.setUp();
        app = TestSupport.app();
        manager = AppWidgetManager.getInstance(app);
        config = Configuration.getInstance(app);
        now = System.currentTimeMillis();
        TestSupport.addCalendar(1, "Personal", BLUE);
        TestSupport.addCalendar(2, "Work", RED);
        // At about noon, two to three hours ahead is still today, and a day ahead is tomorrow.
        TestSupport.addEvent(1, "Dentist", now + 2 * HOUR, now + 3 * HOUR, false, null);
        TestSupport.addEvent(2, "Review", now + DAY, now + DAY + HOUR, false, null);
    }

    @After
    public void tearDown() {
        useZone(zone);
    }

    /**
     * Places a widget and has the refresh broadcast draw it: each provider draws its own widgets
     * (Robolectric hands an explicit broadcast, like the settings' update, to all seven).
     */
    private int place(Class<? extends AppWidgetProvider> provider) {
        final int id = TestSupport.placeWidget(provider, R.layout.calendar_widget_layout);
        app.sendBroadcast(new Intent("INTENT_PRO_WIDGET_UPDATE"));
        // The broadcast is only delivered when the looper runs.
        TestSupport.idle();
        return id;
    }

    private View widget(int id) {
        // The view inflated from the latest RemoteViews sent for this id.
        return shadowOf(manager).getViewFor(id);
    }

    /** The host sends the PendingIntent the provider set on the view. */
    private void tap(int id, int viewId) {
        widget(id).findViewById(viewId).performClick();
        TestSupport.idle();
    }

    private Intent started() {
        // Each call consumes one started intent; null when no activity started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void assertBar(int id, int left, int hiddenLeft) {
        assertEquals(left, widget(id).findViewById(R.id.left).getVisibility());
        assertEquals(hiddenLeft, widget(id).findViewById(R.id.hiddenLeft).getVisibility());
    }

    /** The widget's list as the host fills it: rows from the list service's binder, each in a frame. */
    private ListView list(int id) throws Exception {
        final Intent intent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        final IRemoteViewsFactory rows = IRemoteViewsFactory.Stub.asInterface(
                Robolectric.buildService(WidgetService.class, intent).create().get().onBind(intent));
        // Loads the rows; getCount is only meaningful after it.
        rows.onDataSetChanged();
        final List<View> frames = new ArrayList<View>();
        for (int i = 0; i < rows.getCount(); i++) {
            final FrameLayout frame = new FrameLayout(app);
            frame.addView(rows.getViewAt(i).apply(app, frame));
            frames.add(frame);
        }
        final ListView list = (ListView) widget(id).findViewById(R.id.events);
        // The adapter returns the prebuilt frames, so the list's children are the service's rows
        // in order.
        list.setAdapter(new ArrayAdapter<View>(app, 0, frames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // A ListView creates children only on layout; 2000 pixels is tall enough for every row to
        // exist for getChildAt.
        list.layout(0, 0, 600, 2000);
        return list;
    }

    /**
     * A widget of each provider placed as the host does it from the provider's metadata;
     * closing the settings returns RESULT_OK, asks that provider to update, restarts the alarm,
     * whose refresh draws day, month, weekday, the theme's backgrounds, the alphas and the list.
     */
    @Test
    public void placedWidgetOfEachProviderShowsTodayThemeAndList() throws Exception {
        // The position of each provider is also the theme index given to its widget.
        final List<Class<? extends AppWidgetProvider>> providers = Arrays.asList(CalendarWidgetProvider.class,
                CalendarWidgetProvider4x1.class, CalendarWidgetProvider4x2.class, CalendarWidgetProvider4x3.class,
                CalendarWidgetProvider4x4.class, CalendarWidgetProviderMin.class, CalendarWidgetProviderVertical.class);
        final PackageManager pm = app.getPackageManager();
        final String android = "http://schemas.android.com/apk/res/android";
        final int[] ids = new int[providers.size()];
        // Thirty minutes, which the alarm must repeat at.
        config.setRefreshInterval(30);
        for (int i = 0; i < ids.length; i++) {
            final XmlResourceParser info = pm.getReceiverInfo(new ComponentName(app, providers.get(i)),
                    PackageManager.GET_META_DATA).loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            // Skips to the first element, appwidget-provider, where initialLayout and configure
            // are read.
            while (info.next() != XmlPullParser.START_TAG) {
                // to the appwidget-provider element
            }
            ids[i] = TestSupport.placeWidget(providers.get(i), info.getAttributeResourceValue(android, "initialLayout", 0));
            config.setThemeIndex(i, ids[i]);
            // Widget i gets an events background alpha of 10 times i percent.
            config.setAlphaEventsBackground(10 * i, ids[i]);
            // The configure activity named in the metadata, started with the configure action and
            // the widget id, as the host does.
            final Activity settings = Robolectric.buildActivity(ConfigurationActivity.class,
                    new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, info.getAttributeValue(android, "configure"))
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[i])).setup().get();
            settings.onBackPressed();
            TestSupport.idle();
            // Closing the settings returns RESULT_OK with the widget id, which a host requires
            // before it keeps the widget.
            assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
            assertEquals(ids[i], shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
            final List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals(new ComponentName(app, providers.get(i)), sent.get(sent.size() - 1).getComponent());
            // The last broadcast is the update aimed at this provider alone, carrying just this
            // widget's id.
            assertArrayEquals(new int[] {ids[i]}, sent.get(sent.size() - 1).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        }
        final List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // One alarm after seven closes of the settings: each restart replaces the previous one.
        assertEquals(1, alarms.size());
        assertEquals(30 * 60000L, alarms.get(0).getIntervalMs());
        // Firing the alarm's PendingIntent sends the refresh that draws every widget.
        alarms.get(0).operation.send();
        TestSupport.idle();

        for (int i = 0; i < ids.length; i++) {
            final View widget = widget(ids[i]);
            // Day number, full month and weekday in the default locale, e.g. "5 March Tuesday".
            assertEquals(new SimpleDateFormat("d MMMM EEEE").format(new Date()),
                    text(widget, R.id.day) + " " + text(widget, R.id.month) + " " + text(widget, R.id.week));
            final Theme theme = Configuration.THEMES[i];
            // Index 6 is the vertical provider, which uses the vertical drawables of its theme.
            final int type = i == 6 ? Configuration.LAYOUT_TYPE_VERTICAL : Configuration.LAYOUT_TYPE_DEFAULT;
            final ImageView left = widget.findViewById(R.id.leftBackground), right = widget.findViewById(R.id.widgetBackground);
            assertEquals(theme.getLeftDrawable(type), shadowOf(left.getDrawable()).getCreatedFromResId());
            assertEquals(theme.getRightDrawable(type), shadowOf(right.getDrawable()).getCreatedFromResId());
            // The stored percent is a transparency: for i = 3, 255 * 70 / 100 = 178, the same as
            // (100 - 30) * 255 / 100 in convertPercentAlphaToValue.
            assertEquals(255 * (100 - 10 * i) / 100, right.getImageAlpha());
            // The date side keeps its default 50 percent, so alpha 127.
            assertEquals(255 * 50 / 100, left.getImageAlpha());
            final ListView list = list(ids[i]);
            // Without setGroupEvents(true) no date rows appear, so the first two rows are the
            // events in start order.
            assertEquals("Dentist Review", text(list.getChildAt(0), R.id.title_event) + " " + text(list.getChildAt(1), R.id.title_event));
        }
    }

    /** The visible calendars' events under date rows, in the colour from the Widget Setup. */
    @Test
    public void listShowsVisibleCalendarsEventsUnderDateRows() throws Exception {
        TestSupport.addCalendar(3, "Family", BLUE);
        // Family's event starts before Dentist, so it would be the first event if its calendar
        // stayed visible.
        TestSupport.addEvent(3, "Hidden", now + HOUR, now + 2 * HOUR, false, null);
        final int id = place(CalendarWidgetProvider4x3.class);
        config.setGroupEvents(true, id);
        final List<Calendar> calendars = CalendarsManager.getInstance(app).getCalendars(id);
        // getCalendars lists by id here: index 1 is Work, Review's calendar, and index 2 is
        // Family.
        calendars.get(1).setColor(ORANGE);
        calendars.get(2).setVisible(false);
        config.storeCalendarsOptions(calendars, id);

        final ListView list = list(id);
        // Four rows: Today, Dentist, Tomorrow, Review; Family's event is left out.
        assertEquals(4, list.getChildCount());
        assertEquals("Today", text(list.getChildAt(0), R.id.event_date));
        assertEquals("Dentist", text(list.getChildAt(1), R.id.title_event));
        assertEquals("Tomorrow", text(list.getChildAt(2), R.id.event_date));
        assertEquals("Review", text(list.getChildAt(3), R.id.title_event));
        // Review's bar shows the stored orange, not Work's red.
        assertEquals(ORANGE, ((ColorDrawable) list.getChildAt(3).findViewById(R.id.bar_event).getBackground()).getColor());
    }

    /** Refresh, both settings buttons, the day number and hidden bar's option (day actions 1 to 3). */
    @Test
    public void buttonsRefreshOpenSettingsAndRunTheDayAction() {
        final int id = place(CalendarWidgetProvider4x2.class);
        config.setTextColor(RED, id);
        tap(id, R.id.buttonRefresh);
        // The text colour is stored only; the refresh redraws the widget with it.
        assertEquals(RED, ((TextView) widget(id).findViewById(R.id.day)).getCurrentTextColor());
        for (int button : new int[] {R.id.buttonConfig, R.id.configbuttonleft}) {
            // Both settings buttons open ConfigurationActivity for this widget.
            tap(id, button);
            final Intent settings = started();
            assertEquals(ConfigurationActivity.class.getName(), settings.getComponent().getClassName());
            assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }

        final long before = System.currentTimeMillis();
        // The default day action creates an event: ACTION_EDIT starting now and lasting an hour.
        tap(id, R.id.day);
        final Intent newEvent = started();
        assertEquals(Intent.ACTION_EDIT, newEvent.getAction());
        final long begin = newEvent.getLongExtra("beginTime", 0);
        assertTrue(begin >= before && begin <= System.currentTimeMillis());
        assertEquals(begin + HOUR, newEvent.getLongExtra("endTime", 0));

        final PackageManager pm = app.getPackageManager();
        // The calendar app's launch activity is registered so that day action 2 can resolve it.
        shadowOf(pm).addActivityIfNotPresent(new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"));
        config.setDayAction(2, id);
        tap(id, R.id.day);
        assertEquals(new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"), started().getComponent());

        config.setSelectedApp(app.getPackageName());
        config.setDayAction(3, id);
        // Day action 3 starts the selected app; for the test's own package nothing starts.
        tap(id, R.id.day);
        assertNull(started());

        final ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        shadowOf(pm).addActivityIfNotPresent(notes);
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN and LAUNCHER filter gives the notes package a launch intent.
        shadowOf(pm).addIntentFilterForActivity(notes, launcher);
        config.setSelectedApp(notes.getPackageName());
        // The hidden bar's option button only shows once the left bar is hidden.
        tap(id, R.id.buttonHide);
        tap(id, R.id.caloption_hiddenleft);
        assertEquals(notes, started().getComponent());
    }

    /** The left-bar toggle acts on its widget alone; Widget Setup's hide flag on all. */
    @Test
    public void leftBarToggleActsOnItsWidgetAndTheSetupFlagOnAll() {
        final int a = place(CalendarWidgetProviderVertical.class), b = place(CalendarWidgetProviderVertical.class);
        config.setTextColor(RED, b);
        tap(a, R.id.buttonHide);
        assertBar(a, View.GONE, View.VISIBLE);
        // Only widget a changed; b keeps its bar.
        assertBar(b, View.VISIBLE, View.GONE);
        // b was not redrawn either, since the red stored for it is not shown yet.
        assertNotEquals(RED, ((TextView) widget(b).findViewById(R.id.day)).getCurrentTextColor());
        tap(a, R.id.hiddenLeft);
        assertBar(a, View.VISIBLE, View.GONE);

        // The hide flag of Widget Setup, kept in the preferences file "abc" under "checked".
        app.getSharedPreferences("abc", Context.MODE_PRIVATE).edit().putBoolean("checked", true).commit();
        tap(b, R.id.buttonRefresh);
        assertBar(a, View.GONE, View.VISIBLE);
        // Refreshing b redraws both widgets with the flag, hiding a's bar again after its own
        // toggle had shown it.
        assertBar(b, View.GONE, View.VISIBLE);
    }

    /** An event row opens that event, a date row creates one on its day at the current time. */
    @Test
    public void rowTapsOpenTheEventOrCreateOneOnThatDay() throws Exception {
        final int id = place(CalendarWidgetProvider.class);
        config.setGroupEvents(true, id);
        final ListView list = list(id);
        // Grouped, row 0 is the Today date row and row 1 is Dentist.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestSupport.idle();
        final Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The event's URI carries its id, 1 for the first event added, and the intent carries its
        // start and end.
        assertEquals(Uri.parse("content://com.android.calendar/events/1"), open.getData());
        assertEquals(now + 2 * HOUR, open.getLongExtra("beginTime", 0));
        assertEquals(now + 3 * HOUR, open.getLongExtra("endTime", 0));

        // Row 2 is the Tomorrow date row; its date text takes the tap.
        list.getChildAt(2).findViewById(R.id.event_date).performClick();
        TestSupport.idle();
        final Intent create = started();
        assertEquals(Intent.ACTION_EDIT, create.getAction());
        final long begin = create.getLongExtra("beginTime", 0);
        // The new event starts at the current time on that day, so a day from now within two
        // minutes, and lasts an hour.
        assertTrue(Math.abs(begin - (System.currentTimeMillis() + DAY)) < 2 * 60000L);
        assertEquals(begin + HOUR, create.getLongExtra("endTime", 0));
    }

    /** The show-ad broadcast reaches every provider, which hands it to the ad stand-in. */
    @Test
    public void showAdBroadcastReachesEveryProvider() {
        place(CalendarWidgetProviderMin.class);
        final Intent showAd = new Intent("INTENT_PRO_SHOW_AD");
        // All seven providers receive the show-ad broadcast, though only one widget is placed.
        assertEquals(7, shadowOf(app).getReceiversForIntent(showAd).size());
        app.sendBroadcast(showAd);
        TestSupport.idle();
        // Handling it starts no activity.
        assertNull(started());
    }

    /** The rate dialog once, a week after INSTALL_TIME (instrumented: the app reads Robolectric's clock). */
    @Test
    @Config(instrumentedPackages = "com.eldavio.widget")
    public void rateDialogShowsOnceAWeekAfterInstall() {
        final int id = place(CalendarWidgetProvider4x4.class);
        // Moves the uptime clock to one minute before INSTALL_TIME plus seven days, measured from
        // the current uptime so the result does not depend on where the clock started.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Configuration.INSTALL_TIME + 7 * DAY - 60000L - SystemClock.uptimeMillis()));
        tap(id, R.id.buttonRefresh);
        // One minute early, the refresh shows no dialog.
        assertNull(started());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        tap(id, R.id.buttonRefresh);
        // At the week's end the refresh starts RateDialog.
        assertEquals(RateDialog.class.getName(), started().getComponent().getClassName());
        tap(id, R.id.buttonRefresh);
        // Later refreshes do not show it again.
        assertNull(started());
    }
}
