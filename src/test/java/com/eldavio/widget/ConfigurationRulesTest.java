/*
 * Checks the storage rules of Configuration against the raw SharedPreferences file
 * CalendarWidgetPro: how keys are named, how each ConfigurationKey's default fixes the type of
 * what get and put read and write, how calendar options are serialized, what asking for a default
 * of the wrong type throws, and that a backup followed by a restore returns every key. Errors
 * reach the user as a started ErrorDialog, so nextStarted tells whether one was reported.
 */
package com.eldavio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Base64;

import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.config.ConfigurationBackupRestore;
import com.eldavio.widget.config.ConfigurationKey;
import com.eldavio.widget.exceptions.ConfigurationException;
import com.eldavio.widget.objects.Calendar;
import com.eldavio.widget.objects.CalendarOptions;
import com.eldavio.widget.pro.activities.ErrorDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the settings screens rest on: Configuration, ConfigurationKey, backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationRulesTest {

    private Configuration config;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        config = Configuration.getInstance(TestSupport.app());
        // Read directly so the tests can check the exact key names Configuration writes.
        preferences = TestSupport.app().getSharedPreferences("CalendarWidgetPro", Context.MODE_PRIVATE);
    }

    private static Intent nextStarted() {
        // Consumes the next started activity; null when none was started since the last call.
        return shadowOf(TestSupport.app()).getNextStartedActivity();
    }

    @Test
    public void perWidgetKeysAppendTheWidgetIdAndAppWideKeysDoNot() {
        config.setEventsInterval(7, 3);
        config.setFontSizeDate(20, 3);
        assertEquals(7, preferences.getInt("events_interval_3", 0));
        // Per-widget keys end with the widget id, here once after an underscore and once straight
        // after the name: events_interval_3 and font_size_date3.
        assertEquals(20, preferences.getInt("font_size_date3", 0));
        // Widget 4 has nothing stored, so it reads the default of 30.
        assertEquals(30, config.getEventsInterval(4));

        config.setRefreshInterval(15);
        config.setRated(true);
        // App-wide keys get no widget id: refresh_interval_ and rated.
        assertEquals(15, preferences.getInt("refresh_interval_", 0));
        assertTrue(preferences.getBoolean("rated", false));
        // Read through get with widget 3, REFRESH_INTERVAL does not find the app-wide 15 and gives
        // its default 5.
        assertEquals(5, config.get(ConfigurationKey.REFRESH_INTERVAL, 3));

        // The chosen app is kept only while it is installed.
        config.setSelectedApp("com.example.missing");
        // A package that is not installed is not written at all.
        assertFalse(preferences.contains("selected_app_"));
        config.setSelectedApp(TestSupport.app().getPackageName());
        assertEquals(TestSupport.app().getPackageName(), config.getSelectedApp());
    }

    @Test
    public void getAndPutFollowTheTypeOfTheKeysDefault() {
        assertEquals(Boolean.TRUE, config.get(ConfigurationKey.PAST_EVENTS, 2));
        assertEquals(50, config.get(ConfigurationKey.ALPHA_DATE_BACKGROUND, 2));
        // SELECTED_APP is a text key and its default is null.
        assertNull(config.get(ConfigurationKey.SELECTED_APP, 2));

        // Only "true" in any letter case stores true.
        config.put(ConfigurationKey.PAST_EVENTS, "yes", 2);
        // PAST_EVENTS defaults to true, but "yes" is not "true", so false is stored.
        assertFalse(config.isPastEvents(2));
        config.put(ConfigurationKey.THEME_INDEX, "3", 2);
        assertEquals(3, config.getThemeIndex(2));
        try {
            config.put(ConfigurationKey.THEME_INDEX, "red", 2);
            fail();
        } catch (NumberFormatException expected) {
            // The failed parse throws before anything is written, so the earlier 3 remains.
            assertEquals(3, config.getThemeIndex(2));
        }
        config.put(ConfigurationKey.SELECTED_APP, "com.example", 2);
        assertEquals("com.example", config.get(ConfigurationKey.SELECTED_APP, 2));
        config.put(ConfigurationKey.SELECTED_APP, null, 2);
        // Putting null removes the key instead of storing a value.
        assertFalse(preferences.contains("selected_app_2"));
    }

    @Test
    public void calendarOptionsGoThroughBase64() {
        // Nothing stored gives an empty map, not null.
        assertTrue(config.loadCalendarsOptions(5).isEmpty());

        final Calendar work = new Calendar("1", "Work", Color.BLUE);
        work.setVisible(false);
        final Calendar home = new Calendar("2", "Home", Color.GREEN);
        home.setColor(Color.RED);
        final Calendar homeAgain = new Calendar("2", "Home", Color.YELLOW);
        // Calendar 2 appears twice; homeAgain comes last and never had setColor called.
        config.storeCalendarsOptions(Arrays.asList(work, home, homeAgain), 5);
        // The options are kept as Base64 text under calendars_5.
        assertTrue(Base64.decode(preferences.getString("calendars_5", null), Base64.DEFAULT).length > 0);

        final Map<String, CalendarOptions> options = config.loadCalendarsOptions(5);
        assertEquals(2, options.size());
        assertFalse(options.get("1").getVisible());
        // Work never called setColor, yet its custom colour is the blue it was created with.
        assertEquals(Color.BLUE, (int) options.get("1").getCustomColor());
        // The later calendar of the same id wins; a calendar without its own colour keeps its default.
        assertEquals(Color.YELLOW, (int) options.get("2").getCustomColor());
        assertTrue(config.loadCalendarsOptions(6).isEmpty());
        // Loading the stored options reported no error.
        assertNull(nextStarted());

        // Text that is no serialized map reads as no options and is shown in the error dialog.
        config.put(ConfigurationKey.CALNEDARS, "bm90IGEgbWFw", 5);
        assertTrue(config.loadCalendarsOptions(5).isEmpty());
        // The failure gives an empty map and starts ErrorDialog.
        assertEquals(ErrorDialog.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aDefaultOfAnotherTypeIsAConfigurationException() {
        try {
            ConfigurationKey.THEME_INDEX.getBooleanDefaultValue();
            fail();
        } catch (ConfigurationException e) {
            // Message format: the stored default's type, then the type asked for, then the key;
            // matched word for word.
            assertEquals("Wrong default value format Integer, excpected Boolean for the key theme_index_", e.getMessage());
        }
        try {
            ConfigurationKey.PAST_EVENTS.getIntegerDefaultValue();
            fail();
        } catch (ConfigurationException e) {
            assertEquals("Wrong default value format Boolean, excpected Integer for the key past_events_", e.getMessage());
        }
        try {
            ConfigurationKey.TEXT_COLOR.getStringDefaultValue();
            fail();
        } catch (ConfigurationException e) {
            assertEquals("Wrong default value format Integer, excpected String for the key text_color_", e.getMessage());
        }
    }

    @Test
    public void restoreBringsBackEveryOptionOfTheBackup() throws Exception {
        final Calendar calendar = new Calendar("1", "Work", Color.BLUE);
        calendar.setVisible(false);
        // Options for widget 1 are stored first, so the calendars key holds serialized text to
        // back up.
        config.storeCalendarsOptions(Arrays.asList(calendar), 1);
        // Every boolean is flipped and every integer raised by one, so the backed-up values differ
        // from the defaults; text values stay as they are.
        for (ConfigurationKey key : ConfigurationKey.values()) {
            final Object value = config.get(key, 1);
            if (value instanceof Boolean) {
                config.put(key, String.valueOf(!(Boolean) value), 1);
            } else if (value instanceof Integer) {
                config.put(key, String.valueOf((Integer) value + 1), 1);
            }
        }
        // What restore must bring back, read before the backup is taken.
        final Map<ConfigurationKey, Object> backedUp = new HashMap<>();
        for (ConfigurationKey key : ConfigurationKey.values()) {
            backedUp.put(key, config.get(key, 1));
        }
        ConfigurationBackupRestore.getInstance(TestSupport.app()).backup(1);
        // backup writes XML to CCW_BACKUP_FILE, one option element named by each key.
        final String xml = new String(Files.readAllBytes(new File(Configuration.CCW_BACKUP_FILE).toPath()), StandardCharsets.UTF_8);
        for (ConfigurationKey key : ConfigurationKey.values()) {
            assertTrue(key.getKey(), xml.contains("<option name=\"" + key.getKey() + "\">"));
        }

        // Every value is changed again, text ones to "changed", so a restore that missed any key
        // fails its assertion.
        for (ConfigurationKey key : ConfigurationKey.values()) {
            final Object value = config.get(key, 1);
            config.put(key, value instanceof Boolean ? String.valueOf(!(Boolean) value)
                    : value instanceof Integer ? String.valueOf((Integer) value + 1) : "changed", 1);
        }
        ConfigurationBackupRestore.getInstance(TestSupport.app()).restore(1);
        for (ConfigurationKey key : ConfigurationKey.values()) {
            assertEquals(key.getKey(), backedUp.get(key), config.get(key, 1));
        }
        // The restored calendars text still deserializes: calendar 1 is hidden again.
        assertFalse(config.loadCalendarsOptions(1).get("1").getVisible());
        // Neither backup nor restore started the error dialog.
        assertNull(nextStarted());
    }
}
