/*
 * Drives the Widget Setup screen, reached as row 0 of the settings home for a 4x2 widget placed in
 * setUp, and checks that its choices are stored on leaving, show on the widget and come back on
 * reopening. Each test starts with two installed apps, one of them flagged as a system app, and
 * two calendars with one event each in the next hours. The day-action radios map to stored
 * numbers: 1 for a new event, 2 for agenda and 3 for starting the chosen app. Agenda is allowed
 * only when an app with the package com.android.calendar is installed.
 */
package com.eldavio.widget;

import static com.eldavio.widget.SettingsHomeTest.clickArrow;
import static com.eldavio.widget.SettingsHomeTest.find;
import static com.eldavio.widget.SettingsHomeTest.openHome;
import static com.eldavio.widget.SettingsHomeTest.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.eldavio.widget.apps.AppsArrayAdapter;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.objects.Calendar;
import com.eldavio.widget.providers.CalendarWidgetProvider4x2;
import com.zenrirex.ZenriRex;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Widget Setup (ZenriRex), opened from the settings home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WidgetSetupTest {

    /**
     * This is the id of the widget placed in setUp; every Configuration read here is keyed by it.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        install("org.zed.notes", "Zed Notes", 0);
        // Vendor Tools carries FLAG_SYSTEM, so the apps combo must leave it out.
        install("com.vendor.tools", "Vendor Tools", ApplicationInfo.FLAG_SYSTEM);
        TestSupport.addCalendar(1, "Work", Color.RED);
        TestSupport.addCalendar(2, "Home", Color.BLUE);
        final long now = System.currentTimeMillis();
        // Standup belongs to Work (calendar 1) and Dentist to Home (calendar 2); hiding a calendar
        // therefore removes exactly one event.
        TestSupport.addEvent(1, "Standup", now + TestSupport.HOUR, now + 2 * TestSupport.HOUR, false, "");
        TestSupport.addEvent(2, "Dentist", now + 2 * TestSupport.HOUR, now + 3 * TestSupport.HOUR, false, "");
        id = TestSupport.placeWidget(CalendarWidgetProvider4x2.class, R.layout.calendar_widget_layout);
    }

    /**
     * The label is set as nonLocalizedLabel, which is what the combo shows. Tests install
     * com.android.calendar the same way when they need a calendar app.
     */
    static void install(String packageName, String label, int flags) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(TestSupport.app().getPackageManager()).installPackage(info);
    }

    private ZenriRex openSetup() throws Exception {
        // Widget Setup is row 0 of the settings home opened for this widget.
        return openRow(openHome(id), 0);
    }

    private static View calendarRow(Activity setup, int row) {
        // getChildAt counts only the child views the list currently holds, so the row index is the
        // position in the calendar list on screen.
        return ((ViewGroup) setup.findViewById(R.id.list)).getChildAt(row);
    }

    private static Spinner apps(Activity setup) {
        return find(setup.findViewById(R.id.installedApps), Spinner.class);
    }

    private static float appsAlpha(Activity setup) {
        // The dimming is read from the first child of the installedApps container.
        return ((ViewGroup) setup.findViewById(R.id.installedApps)).getChildAt(0).getAlpha();
    }

    private List<String> rowTitles() {
        final RemoteViewsService.RemoteViewsFactory rows = TestSupport.listOf(id);
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            final TextView title = rows.getViewAt(i).apply(TestSupport.app(), new FrameLayout(TestSupport.app())).findViewById(R.id.title_event);
            // A row with no title_event view is a date header.
            titles.add(title == null ? "date row" : title.getText().toString());
        }
        return titles;
    }

    @Test
    public void setupSavesOnBackShowsOnTheWidgetAndOnReopen() throws Exception {
        // With a calendar app installed, the agenda radio stays enabled.
        install("com.android.calendar", "Calendar", 0);
        ZenriRex setup = openSetup();
        final TextView title = setup.findViewById(R.id.tv_title);
        assertEquals("Widget Setup", title.getText().toString());
        // The title must use a typeface other than the default.
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());

        // Clicking the child with id 1000 inside the refresh slider leads to a stored interval of
        // 6, checked below.
        setup.findViewById(R.id.sliderRefresh).findViewById(1000).performClick();
        find(setup.findViewById(R.id.toggleGroupEvents), Switch.class).performClick();
        find(setup.findViewById(R.id.toggleHidecalenderdate), Switch.class).performClick();
        setup.findViewById(R.id.radioDayStartApp).performClick();
        // The index comes from the adapter, so the selection does not depend on the list order.
        final int zed = ((AppsArrayAdapter) apps(setup).getAdapter()).getIndexOf("org.zed.notes");
        apps(setup).setSelection(zed);
        setup.findViewById(9001).performClick();
        setup.findViewById(9003).performClick();
        // Box 9001 was checked before the click, so clicking it unchecks it.
        assertFalse(((CheckBox) setup.findViewById(9001)).isChecked());
        // Turning off Work's visible box leaves only Dentist in the list.
        calendarRow(setup, 0).findViewById(R.id.visible).performClick();
        // Back saves the choices and finishes with RESULT_OK.
        setup.onBackPressed();

        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        final Configuration config = Configuration.getInstance(setup);
        assertEquals(6, config.getRefreshInterval());
        assertEquals(3, config.getDayAction(id));
        assertEquals("org.zed.notes", config.getSelectedApp());
        final AlarmManager alarms = (AlarmManager) setup.getSystemService(Context.ALARM_SERVICE);
        // The interval is stored in minutes: 6 becomes an alarm repeating every 6 * 60000 = 360000
        // ms.
        assertEquals(6 * 60000L, shadowOf(alarms).getNextScheduledAlarm().interval);
        // Idling runs the queued widget update before the views are read.
        TestSupport.idle();
        final View widget = shadowOf(AppWidgetManager.getInstance(setup)).getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.left).getVisibility());
        assertEquals(Configuration.THEMES[6].getRightDrawable(0),
                shadowOf(((ImageView) widget.findViewById(R.id.widgetBackground)).getDrawable()).getCreatedFromResId());
        // With grouping on and Work hidden, the list holds one header and Dentist.
        assertEquals(List.of("date row", "Dentist"), rowTitles());

        setup = openSetup();
        assertEquals(6, find(setup.findViewById(R.id.sliderRefresh), SeekBar.class).getProgress());
        assertTrue(find(setup.findViewById(R.id.toggleGroupEvents), Switch.class).isChecked());
        assertTrue(find(setup.findViewById(R.id.toggleHidecalenderdate), Switch.class).isChecked());
        assertTrue(((RadioButton) setup.findViewById(R.id.radioDayStartApp)).isChecked());
        assertEquals(zed, apps(setup).getSelectedItemPosition());
        assertTrue(((CheckBox) setup.findViewById(9003)).isChecked());
        assertFalse(((CheckBox) calendarRow(setup, 0).findViewById(R.id.visible)).isChecked());
        assertTrue(((CheckBox) calendarRow(setup, 1).findViewById(R.id.visible)).isChecked());
    }

    @Test
    public void dayActionRadiosSetTheAppsComboAndAgendaNeedsACalendarApp() throws Exception {
        // Agenda (2) is stored while no calendar app is installed.
        Configuration.getInstance(TestSupport.app()).setDayAction(2, id);
        // With no app stored, a theme index past the end of the apps list selects nothing in it.
        Configuration.getInstance(TestSupport.app()).setThemeIndex(5, id);
        ZenriRex setup = openSetup();
        // No calendar app: agenda is off and the new-event action is stored.
        assertFalse(setup.findViewById(R.id.radioDayAgenda).isEnabled());
        assertTrue(((RadioButton) setup.findViewById(R.id.radioDayNew)).isChecked());
        assertEquals(1, Configuration.getInstance(setup).getDayAction(id));
        // The combo lists the apps that are not system apps, by label, and is dimmed but for "start app".
        final Spinner apps = apps(setup);
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < apps.getCount(); i++) {
            labels.add(((TextView) apps.getAdapter().getView(i, null, apps)).getText().toString());
        }
        // Only the non-system app is listed.
        assertTrue(labels.contains("Zed Notes"));
        assertFalse(labels.contains("Vendor Tools"));
        // The combo is at 0.3 alpha unless the start-app radio is checked.
        assertEquals(0.3f, appsAlpha(setup), 0);
        setup.findViewById(R.id.radioDayStartApp).performClick();
        assertEquals(1f, appsAlpha(setup), 0);
        setup.findViewById(R.id.radioDayNew).performClick();
        assertEquals(0.3f, appsAlpha(setup), 0);
        setup.findViewById(R.id.radioDayStartApp).performClick();
        // Leaving by the arrow saves as back does: the screen finishes and action 3 is stored.
        clickArrow(setup);
        assertTrue(setup.isFinishing());
        assertEquals(3, Configuration.getInstance(setup).getDayAction(id));

        install("com.android.calendar", "Calendar", 0);
        // Once the calendar app is installed, a stored agenda action is kept and its radio is
        // checked; the combo stays dimmed.
        Configuration.getInstance(setup).setDayAction(2, id);
        setup = openSetup();
        assertTrue(setup.findViewById(R.id.radioDayAgenda).isEnabled());
        assertTrue(((RadioButton) setup.findViewById(R.id.radioDayAgenda)).isChecked());
        assertEquals(0.3f, appsAlpha(setup), 0);
    }

    @Test
    public void resetGivesACalendarItsDefaultColourBack() throws Exception {
        final List<Calendar> calendars = new ArrayList<>(List.of(new Calendar("1", "Work", Color.RED), new Calendar("2", "Home", Color.BLUE)));
        // Work's colour differs from its default RED, while Home keeps its own.
        calendars.get(0).setColor(Color.GREEN);
        Configuration.getInstance(TestSupport.app()).storeCalendarsOptions(calendars, id);
        final ZenriRex setup = openSetup();
        // Reset is enabled only on the row whose colour differs from the calendar's default.
        assertTrue(calendarRow(setup, 0).findViewById(R.id.reset).isEnabled());
        assertFalse(calendarRow(setup, 1).findViewById(R.id.reset).isEnabled());

        calendarRow(setup, 0).findViewById(R.id.reset).performClick();
        // After reset, the stored custom colour is the default RED, and the button turns off
        // again.
        assertEquals(Color.RED, Configuration.getInstance(setup).loadCalendarsOptions(id).get("1").getCustomColor().intValue());
        assertFalse(calendarRow(setup, 0).findViewById(R.id.reset).isEnabled());
    }
}
