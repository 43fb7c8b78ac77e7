/*
 * Drives the widget's settings home in Robolectric: a 4x2 widget is placed, ConfigurationActivity
 * is opened with the configure intent the launcher sends, and the title, the five rows, the
 * upgrade link, the ad banner and the effects of back are checked. The static helpers are also
 * imported by SettingsScreensTest. openRow, started and the row loop read the shadow's queue of
 * started intents, so each click's intent must be read before the next click. Back is checked for
 * its result intent, the cleared "check" preferences, the alarm interval and the update broadcast,
 * whose provider redraws the widget with a theme stored just before.
 */
package com.eldavio.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Pelvitix.More;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.pro.activities.ConfigurationActivity;
import com.eldavio.widget.providers.CalendarWidgetProvider4x2;
import com.fenvevex.EventSettings;
import com.google.android.gms.ads.AdView;
import com.norretra.TransparencyActivity;
import com.pelrerio.EventFilters;
import com.zenrirex.ZenriRex;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings home that placing a widget opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsHomeTest {

    /**
     * Runs before every test so each one starts from the state TestSupport.setUp builds.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** Opens the settings home as the launcher does for a placed widget. */
    static ConfigurationActivity openHome(int widgetId) {
        // Same action, target class and widget id extra as a launcher's configure request, so the
        // activity reads the id the same way it would on a device.
        final Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(TestSupport.app(), ConfigurationActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup() takes the activity through create, start and resume; TestSupport.idle then runs
        // before the caller inspects views.
        final ConfigurationActivity home = Robolectric.buildActivity(ConfigurationActivity.class, configure).setup().get();
        TestSupport.idle();
        return home;
    }

    /** Taps a row of the home and starts the screen with the intent the row sent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openRow(Activity home, int row) throws Exception {
        ((RecyclerView) home.findViewById(R.id.productlist_recycler)).getChildAt(row).performClick();
        // Unchecked cast: a wrong T only fails at the caller's assignment, as a
        // ClassCastException.
        return (T) started(home);
    }

    /** Starts the activity that the given one asked for last. */
    static Activity started(Activity from) throws Exception {
        // Takes the most recent queued start request off the shadow, so a second call without a
        // new click sees the next one or none.
        final Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is loaded from the intent's component name and checked to be an Activity
        // before building it with that same intent.
        final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return screen;
    }

    /** Taps the toolbar's arrow. */
    static void clickArrow(Activity screen) {
        final Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The toolbar's navigation arrow is the first ImageButton found under it by the
        // depth-first search.
        find(toolbar, ImageButton.class).performClick();
        TestSupport.idle();
    }

    /**
     * Depth-first, pre-order search: returns the view itself if it matches, else the first match
     * among its descendants, else null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition stops plain views after zero iterations, so
        // they fall through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void rowsOpenTheScreensAndBackUpdatesTheWidget() throws Exception {
        // The returned id is the one the home must hand back in its result and put in the update
        // broadcast.
        final int id = TestSupport.placeWidget(CalendarWidgetProvider4x2.class, R.layout.calendar_widget_layout);
        final ConfigurationActivity home = openHome(id);
        final TextView title = home.findViewById(R.id.tv_title);
        assertEquals("Clean Calendar Widget", title.getText().toString().trim());
        // A typeface other than the default shows the title's custom font was applied.
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());

        // Parallel arrays: row i must show names[i] and start screens[i].
        final String[] names = {"Widget Setup", "Transparency Settings", "Event Settings", "Event Filters", "More"};
        final Class<?>[] screens = {ZenriRex.class, TransparencyActivity.class, EventSettings.class, EventFilters.class, More.class};
        final RecyclerView rows = home.findViewById(R.id.productlist_recycler);
        // The h1000dp qualifier on the class gives the list enough height that all five rows are
        // laid out as children.
        assertEquals(5, rows.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.settingslist_name)).getText().toString());
            rows.getChildAt(i).performClick();
            // Reading the queue right after each click ties every row to its own intent rather
            // than an earlier one.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The upgrade area sends an ACTION_VIEW intent carrying MARKET_URL as its data.
        home.findViewById(R.id.rel_upgrade).performClick();
        final Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(ConfigurationActivity.MARKET_URL, store.getDataString());
        // The banner's first child must be an AdView.
        assertTrue(((ViewGroup) home.findViewById(R.id.bottomBanner)).getChildAt(0) instanceof AdView);

        // Seeds the "check" file so the emptiness check after back proves the home clears it.
        home.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("x", true).commit();
        // A value a sub-screen stored: the provider must draw it when back broadcasts the update.
        Configuration.getInstance(home).setThemeIndex(6, id);
        // Back must set RESULT_OK with the widget id, clear "check", schedule the repeating alarm
        // and broadcast the update.
        home.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        assertEquals(id, shadowOf(home).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(home.getSharedPreferences("check", Context.MODE_PRIVATE).getAll().isEmpty());
        final AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // 5 * 60000 ms is a five-minute repeat interval.
        assertEquals(5 * 60000L, shadowOf(alarms).getNextScheduledAlarm().interval);

        // Lets the broadcast sent on back reach the provider before the widget view is read.
        TestSupport.idle();
        final List<Intent> sent = shadowOf(TestSupport.app()).getBroadcastIntents();
        // The last broadcast sent is the update, addressed to the 4x2 provider with only this
        // widget's id.
        final Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(CalendarWidgetProvider4x2.class.getName(), update.getComponent().getClassName());
        assertArrayEquals(new int[] {id}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        // The redrawn widget's background must come from theme 6's drawable, proving the provider
        // read the value stored before back.
        final View widget = shadowOf(AppWidgetManager.getInstance(home)).getViewFor(id);
        assertEquals(Configuration.THEMES[6].getRightDrawable(0),
                shadowOf(((ImageView) widget.findViewById(R.id.widgetBackground)).getDrawable()).getCreatedFromResId());
    }
}
