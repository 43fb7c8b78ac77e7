/*
 * Drives the colour picker from the settings screens that open it and checks what each pick stores
 * in Configuration and what the widget then draws. The helpers imported from SettingsHomeTest walk
 * the same path a user takes: openHome shows the settings home for a widget id, openRow opens one
 * of its rows, a button there starts the picker, and started returns that picker so a swatch can
 * be tapped. TestSupport supplies the calendars, the placed widget and the looper idling, and its
 * setUp runs before each test.
 */
package com.eldavio.widget;

import static com.eldavio.widget.SettingsHomeTest.clickArrow;
import static com.eldavio.widget.SettingsHomeTest.find;
import static com.eldavio.widget.SettingsHomeTest.openHome;
import static com.eldavio.widget.SettingsHomeTest.openRow;
import static com.eldavio.widget.SettingsHomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.pro.activities.ConfigurationActivity;
import com.eldavio.widget.providers.CalendarWidgetProvider4x2;
import com.obsanex.Colorpopup;
import com.zenrirex.colorpickergrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The colour picker, as Widget Setup (types 1 and 2) and Event Settings (type 3) open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ColorpopupTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** Taps a swatch of the picker's grid, as a finger does. */
    private static void tapSwatch(Colorpopup picker, int position) {
        // getChildAt only returns cells the grid has laid out, so the position must be one of its
        // visible children or the click gets a null view.
        final GridView grid = picker.findViewById(R.id.gridView1);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Runs the work the click posted on the main looper, so the stored colour and any
        // finishing are in place before the caller asserts.
        TestSupport.idle();
    }

    @Test
    public void pickerStoresTextCalendarAndTodayColoursThatTheWidgetShows() throws Exception {
        TestSupport.addCalendar(1, "Work", Color.RED);
        final long now = System.currentTimeMillis();
        // An event from an hour ago to an hour ahead, so it is today's event and the first row of
        // the list read at the end.
        TestSupport.addEvent(1, "Standup", now - TestSupport.HOUR, now + TestSupport.HOUR, false, "");
        final int id = TestSupport.placeWidget(CalendarWidgetProvider4x2.class, R.layout.calendar_widget_layout);
        final ConfigurationActivity home = openHome(id);
        // Row 0 of the settings home is Widget Setup, which holds both the text colour button and
        // the calendar list.
        final Activity setup = openRow(home, 0);

        // Type 1: text colour.
        setup.findViewById(R.id.rel_textcolor).performClick();
        // started returns the activity that setup launched, here the picker opened for the text
        // colour.
        Colorpopup picker = (Colorpopup) started(setup);
        final TextView title = picker.findViewById(R.id.tv_title);
        assertEquals("Color Picker", title.getText().toString());
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
        final GridView grid = picker.findViewById(R.id.gridView1);
        // The palette has 28 swatches.
        assertEquals(28, grid.getAdapter().getCount());
        tapSwatch(picker, 4);
        // The tick shows only on the tapped cell; its neighbour keeps it hidden.
        assertEquals(View.VISIBLE, grid.getChildAt(4).findViewById(R.id.img_tick).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(3).findViewById(R.id.img_tick).getVisibility());
        // Swatch 4 is #F44336, written at once as this widget's text colour.
        assertEquals(Color.parseColor("#F44336"), Configuration.getInstance(picker).getTextColor(id));
        clickArrow(picker);
        assertTrue(picker.isFinishing());

        // Type 2: the calendar of the row's colour button; the row shows it at once.
        final View row = ((ViewGroup) setup.findViewById(R.id.list)).getChildAt(0);
        row.findViewById(R.id.set).performClick();
        picker = (Colorpopup) started(setup);
        tapSwatch(picker, 13);
        // Swatch 13 is #4CAF50, stored as calendar 1's custom colour in the widget's calendar
        // options, not in the text colour.
        assertEquals(Color.parseColor("#4CAF50"),
                Configuration.getInstance(picker).loadCalendarsOptions(id).get("1").getCustomColor().intValue());
        // The row is looked up again, as the list may have rebuilt its children; its reset button
        // is now enabled because a custom colour exists.
        assertTrue(((ViewGroup) setup.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.reset).isEnabled());
        // Cancel only closes the picker; the pick was already stored by the tap.
        picker.findViewById(R.id.txt_cancel).performClick();
        assertTrue(picker.isFinishing());
        setup.onBackPressed();

        // Type 3: today's colour, from Event Settings' colourize-today switch.
        final Activity eventSettings = openRow(home, 2);
        // find gets the Switch inside the toggle row; switching colourize-today on is what opens
        // the picker.
        find(eventSettings.findViewById(R.id.toggleColorizeToday), Switch.class).performClick();
        picker = (Colorpopup) started(eventSettings);
        tapSwatch(picker, 9);
        assertEquals(Color.parseColor("#2196F3"), Configuration.getInstance(picker).getTodayColor(id));
        // Swatch 9, #2196F3, becomes today's colour while the text colour from the first pick
        // stays as it was.
        assertEquals(Color.parseColor("#F44336"), Configuration.getInstance(picker).getTextColor(id));
        picker.onBackPressed();
        eventSettings.onBackPressed();

        // getViewAt(0) gives the remote views of the first list row; applying them into a frame
        // inflates real views whose colours can be read.
        final View event = TestSupport.listOf(id).getViewAt(0).apply(TestSupport.app(), new FrameLayout(TestSupport.app()));
        // With colourize-today on, today's event title takes the today colour instead of the text
        // colour.
        assertEquals(Color.parseColor("#2196F3"), ((TextView) event.findViewById(R.id.title_event)).getCurrentTextColor());
        Configuration.getInstance(picker).setColorizeToday(false, id);
        final View plain = TestSupport.listOf(id).getViewAt(0).apply(TestSupport.app(), new FrameLayout(TestSupport.app()));
        // Turned off, the title falls back to the text colour, and the bar keeps the calendar's
        // custom green rather than its red.
        assertEquals(Color.parseColor("#F44336"), ((TextView) plain.findViewById(R.id.title_event)).getCurrentTextColor());
        assertEquals(Color.parseColor("#4CAF50"), ((ColorDrawable) plain.findViewById(R.id.bar_event).getBackground()).getColor());
    }

    /** A drawn palette notifies no change of its data, which would lay it out once more; the old version's picker shows it too. */
    @Test
    public void palettesDrawWithoutChangingTheirData() throws Exception {
        final int id = TestSupport.placeWidget(CalendarWidgetProvider4x2.class, R.layout.calendar_widget_layout);
        final Activity setup = openRow(openHome(id), 0);
        setup.findViewById(R.id.rel_textcolor).performClick();
        final GridView grid = started(setup).findViewById(R.id.gridView1);
        // A one-element array lets the anonymous observer count changes.
        final int[] changes = {0};
        // Registered only after the picker is drawn, so just the changes caused by the next layout
        // are counted.
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        grid.requestLayout();
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A fresh measure and layout at 480 by 800 pixels fits all 28 cells, so the adapter builds
        // a view for each.
        grid.layout(0, 0, 480, 800);
        assertEquals(28, grid.getChildCount());
        // Any change notified while the cells were built would lay the grid out again; none may
        // occur.
        assertEquals(0, changes[0]);

        // setup takes the activity through create, start and resume; its palette appears in a
        // dialog.
        Robolectric.buildActivity(colorpickergrid.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(28, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1)).getAdapter().getCount());
    }
}
