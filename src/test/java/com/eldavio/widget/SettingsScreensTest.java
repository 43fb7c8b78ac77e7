/*
 * Tests each settings screen reached from the home of a placed widget, then checks the stored
 * configuration and the redrawn widget or its list rows. setUp adds one calendar, places a widget,
 * opens the home and keeps its controller so open can click a row and start the screen it asks
 * for. Sliders are driven through their plus and minus buttons, switches through the first Switch
 * found, and saving is checked after back, after the toolbar arrow and across recreate. widget()
 * and rows() read the result only after the home's back broadcast has reached the provider. The
 * last two tests open ErrorDialog and RateDialog directly.
 */
package com.eldavio.widget;

import static com.eldavio.widget.SettingsHomeTest.clickArrow;
import static com.eldavio.widget.SettingsHomeTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.Pelvitix.Helpandcontact;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.pro.activities.ConfigurationActivity;
import com.eldavio.widget.pro.activities.ErrorDialog;
import com.eldavio.widget.pro.activities.RateDialog;
import com.eldavio.widget.providers.CalendarWidgetProvider;
import com.eldavio.widget.widgets.SliderWithLabel;
import com.obsanex.Colorpopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The settings screens opened from the settings home of a placed widget, and the two dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Ids that click looks up inside a SliderWithLabel to reach its plus and minus buttons.
     */
    private static final int PLUS = 1000, MINUS = 2000;

    /**
     * Kept as a controller so each test can reach the same home instance for clicks, started
     * intents and back.
     */
    private ActivityController<ConfigurationActivity> home;
    private int widgetId;
    private Configuration config;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.addCalendar(1, "Home", Color.GREEN);
        widgetId = TestSupport.placeWidget(CalendarWidgetProvider.class, R.layout.calendar_widget_layout);
        home = Robolectric.buildActivity(ConfigurationActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(TestSupport.app(), ConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        // The tests read and write stored values per widget id through this instance, outside any
        // screen.
        config = Configuration.getInstance(TestSupport.app());
    }

    /** Clicks row {@code row} of the settings home and starts the screen it asks for. */
    private ActivityController<? extends Activity> open(int row) {
        final RecyclerView rows = home.get().findViewById(R.id.productlist_recycler);
        // The list is measured and laid out by hand at 480x800 so view holders exist; without it
        // findViewHolderForAdapterPosition can return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // The click goes to the row's rl_settinglayout view, which starts the screen.
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rl_settinglayout).performClick();
        return start(shadowOf(home.get()).getNextStartedActivity());
    }

    /**
     * Builds and sets up whatever activity the intent names, using that intent, so screens and
     * dialogs can be started from any queued request.
     */
    private static ActivityController<? extends Activity> start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            // A bad class name fails the test as an assertion instead of a checked exception every
            // caller would have to declare.
            throw new AssertionError(e);
        }
    }

    /**
     * Finds the container first and then the button inside it, because several sliders share the
     * PLUS and MINUS ids.
     */
    private static void click(Activity screen, int viewId, int buttonId) {
        screen.findViewById(viewId).findViewById(buttonId).performClick();
    }

    private static Switch toggle(Activity screen, int toggleId) {
        return find(screen.findViewById(toggleId), Switch.class);
    }

    /**
     * Reads the value a slider shows, to check what a reopened screen loaded.
     */
    private static int slider(Activity screen, int sliderId) {
        return ((SliderWithLabel) screen.findViewById(sliderId)).getCurrent();
    }

    /** Back on the home: its update broadcast reaches the widget's provider, which redraws the widget. */
    private View widget() {
        // Back on the home sends the update; idling lets the provider redraw before the widget
        // view is read.
        home.get().onBackPressed();
        TestSupport.idle();
        return shadowOf(AppWidgetManager.getInstance(TestSupport.app())).getViewFor(widgetId);
    }

    /** The widget's list rows. */
    private List<RemoteViews> rows() {
        // Rows come from the widget's list factory in order, 0 to getCount() - 1, so index 0 is
        // the first event shown.
        final RemoteViewsService.RemoteViewsFactory factory = TestSupport.listOf(widgetId);
        final List<RemoteViews> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            rows.add(factory.getViewAt(i));
        }
        return rows;
    }

    @Test
    public void transparencySlidersWithPlusAndMinusSaveAndShowOnTheWidget() {
        // Row 1 is the transparency screen.
        final ActivityController<? extends Activity> transparency = open(1);
        click(transparency.get(), R.id.sliderAlphaDateBackground, PLUS);
        click(transparency.get(), R.id.sliderAlphaSeparator, MINUS);
        click(transparency.get(), R.id.sliderAlphaEventsBackground, PLUS);
        click(transparency.get(), R.id.sliderAlphaButtons, PLUS);
        // Turned, the screen is built anew and keeps each slider where it was set.
        Activity screen = transparency.recreate().get();
        // The arrow must finish the screen and save the four values set before the recreate.
        clickArrow(screen);
        assertTrue(screen.isFinishing());
        assertEquals(51, config.getAlphaDateBackground(widgetId));
        assertEquals(69, config.getAlphaSeparator(widgetId));
        assertEquals(81, config.getAlphaEventsBackground(widgetId));
        assertEquals(1, config.getAlphaButtons(widgetId));

        // Reopening shows the saved 51 and 69, and a back press also saves: buttons go from 1 to
        // 2.
        screen = open(1).get();
        assertEquals(51, slider(screen, R.id.sliderAlphaDateBackground));
        assertEquals(69, slider(screen, R.id.sliderAlphaSeparator));
        click(screen, R.id.sliderAlphaButtons, PLUS);
        screen.onBackPressed();
        assertEquals(2, config.getAlphaButtons(widgetId));

        // Stored numbers are transparency percentages: the widget shows 255 * (100 - n) / 100.
        final View widget = widget();
        // 51 gives 255 * 49 / 100 = 124 with the fraction dropped; likewise 81 gives 48, 2 gives
        // 249, and the separator's 69 gives 79.
        assertEquals(124, ((ImageView) widget.findViewById(R.id.leftBackground)).getImageAlpha());
        assertEquals(48, ((ImageView) widget.findViewById(R.id.widgetBackground)).getImageAlpha());
        assertEquals(249, ((ImageView) widget.findViewById(R.id.buttonRefresh)).getImageAlpha());
        assertEquals(79, Color.alpha(((ColorDrawable) widget.findViewById(R.id.verticalSeparator).getBackground()).getColor()));
    }

    @Test
    public void eventSettingsPreviewTogglesColoursAndCombosSaveAndShowOnTheWidget() {
        // An event two days ahead on calendar 1 gives the widget's list one row for the layout
        // checks at the end.
        final long inTwoDays = System.currentTimeMillis() + 2 * TestSupport.DAY;
        TestSupport.addEvent(1, "Dentist", inTwoDays, inTwoDays + TestSupport.HOUR, false, "");
        Activity screen = open(2).get();
        final TextView title = screen.findViewById(R.id.title_event_preview);
        final TextView paddingTop = screen.findViewById(R.id.padding_top_event);
        // The preview updates as soon as the buttons are pressed, before anything is saved.
        click(screen, R.id.sliderFontSizeText, PLUS);
        click(screen, R.id.sliderPaddingSize, PLUS);
        click(screen, R.id.sliderFontSizeDate, MINUS);
        // Text 16, padding 5 and date 11 are the values after one press each.
        assertEquals(16f, title.getTextSize(), 0f);
        assertEquals(5, paddingTop.getMinHeight());
        assertEquals(11f, ((TextView) screen.findViewById(R.id.date_event_preview)).getTextSize(), 0f);

        // One tap flips each switch; the asserts after the arrow show day of week and
        // today/tomorrow end off and the other three on.
        for (int id : new int[] {R.id.toggleDayOfWeek, R.id.toggleTodayTomorrow, R.id.toggleLocation, R.id.toggleHighLightToday, R.id.toggleColorizeText}) {
            toggle(screen, id).performClick();
        }
        // Colourize today opens the colour picker for today's colour, which stores the tapped swatch itself.
        toggle(screen, R.id.toggleColorizeToday).performClick();
        // The screen asks for the colour picker and passes "3" as its type extra.
        final Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Colorpopup.class.getName(), picker.getComponent().getClassName());
        assertEquals("3", picker.getStringExtra("type"));
        // The picker's grid is laid out by hand so getChildAt(5) exists for the item click.
        final GridView grid = start(picker).get().findViewById(R.id.gridView1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Swatch 5 must be stored as the colour parsed from entry 5 of the colorslist array.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        assertEquals(Color.parseColor(screen.getResources().getStringArray(R.array.colorslist)[5]), config.getTodayColor(widgetId));

        // Both spinners are reached through the first Spinner inside their option rows.
        find(screen.findViewById(R.id.eventLayoutOptions), Spinner.class).setSelection(2);
        find(screen.findViewById(R.id.dateLineOptions), Spinner.class).setSelection(1);
        // The upgrade text opens a view intent carrying UPGRADE_URL.
        screen.findViewById(R.id.tv_upgrade4).performClick();
        assertEquals(Configuration.UPGRADE_URL, shadowOf(screen).getNextStartedActivity().getDataString());
        clickArrow(screen);
        assertFalse(config.isDaysOfWeek(widgetId));
        assertFalse(config.isTodayTomorrow(widgetId));
        assertTrue(config.isLocation(widgetId) && config.isHighlightToday(widgetId) && config.isColorizeText(widgetId));
        assertTrue(config.isColorizeToday(widgetId));
        assertEquals(2, config.getEventLayoutIndex(widgetId));
        assertEquals(1, config.getDateLineIndex(widgetId));

        // Opened again it shows what was saved; switching colourize today off copies the text colour.
        screen = open(2).get();
        assertEquals(16, slider(screen, R.id.sliderFontSizeText));
        assertEquals(2, find(screen.findViewById(R.id.eventLayoutOptions), Spinner.class).getSelectedItemPosition());
        assertTrue(toggle(screen, R.id.toggleLocation).isChecked());
        // The text colour is set directly so the switch-off can be seen to copy it: today's colour
        // becomes RED.
        config.setTextColor(Color.RED, widgetId);
        toggle(screen, R.id.toggleColorizeToday).performClick();
        screen.onBackPressed();
        assertFalse(config.isColorizeToday(widgetId));
        assertEquals(Color.RED, config.getTodayColor(widgetId));

        widget();
        final RemoteViews rowViews = rows().get(0);
        // Layout index 2 selects event_layout_row_3.
        assertEquals(R.layout.event_layout_row_3, rowViews.getLayoutId());
        final View row = rowViews.apply(TestSupport.app(), new FrameLayout(TestSupport.app()));
        // The row drawn in the widget uses the saved font size 16 and padding 5.
        assertEquals(16f, ((TextView) row.findViewById(R.id.title_event)).getTextSize(), 0f);
        assertEquals(5, ((TextView) row.findViewById(R.id.padding_top_event)).getMinHeight());
    }

    @Test
    public void eventFiltersSaveOnBackAndArrowAndShowOnTheWidget() {
        // Integer division drops the remainder, so this is the next multiple of TestSupport.DAY
        // after now; the all-day event starts there and lasts one DAY.
        final long tomorrow = System.currentTimeMillis() / TestSupport.DAY * TestSupport.DAY + TestSupport.DAY;
        TestSupport.addEvent(1, "Holiday", tomorrow, tomorrow + TestSupport.DAY, true, "");
        // The event is listed before filtering, so the empty list at the end is caused by the
        // saved filters.
        assertTrue(rows().size() > 0);
        final ActivityController<? extends Activity> filters = open(3);
        // Row 3 is the filters screen; one plus press takes the events interval to 31.
        click(filters.get(), R.id.sliderEvents, PLUS);
        for (int id : new int[] {R.id.toggleShowAllDay, R.id.toggleFixAllDay, R.id.toggleShowWeekNumbers, R.id.toggleShowPastEvents}) {
            toggle(filters.get(), id).performClick();
        }
        // Turned, the screen is built anew and keeps each switch as it was set.
        Activity screen = filters.recreate().get();
        // Back after the recreate saves the values restored from the switches and slider.
        screen.onBackPressed();
        assertEquals(31, config.getEventsInterval(widgetId));
        assertFalse(config.isAllDayShowEvents(widgetId));
        assertTrue(config.isAllDayFixEvents(widgetId));
        assertTrue(config.isShowWeekNumbers(widgetId));
        assertFalse(config.isPastEvents(widgetId));

        screen = open(3).get();
        assertEquals(31, slider(screen, R.id.sliderEvents));
        assertTrue(toggle(screen, R.id.toggleShowWeekNumbers).isChecked());
        // Week numbers go off again, and strikethrough of past events is flipped off; the arrow
        // must save both.
        toggle(screen, R.id.toggleShowWeekNumbers).performClick();
        toggle(screen, R.id.toggleStrikethroughPastEvents).performClick();
        clickArrow(screen);
        assertFalse(config.isShowWeekNumbers(widgetId));
        assertFalse(config.isStrikethroughPastEvents(widgetId));

        // All-day events are hidden now, so the widget lists nothing.
        widget();
        // Show all-day is off, so the holiday row is gone from the widget's list.
        assertEquals(0, rows().size());
    }

    @Test
    public void moreBacksUpRestoresRatesAndOpensHelp() {
        // Deleting the file first makes restore take its not-found branch.
        new File(Configuration.CCW_BACKUP_FILE).delete();
        final ActivityController<? extends Activity> more = open(4);
        more.get().findViewById(R.id.ll_restore).performClick();
        assertEquals("Backup file not found!", ShadowToast.getTextOfLatestToast());

        // 12 is backed up, then overwritten with 40, so a restore that returns 12 proves it read
        // the file.
        config.setEventsInterval(12, widgetId);
        more.get().findViewById(R.id.ll_backup).performClick();
        assertEquals("Backup finished!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Configuration.CCW_BACKUP_FILE).isFile());
        config.setEventsInterval(40, widgetId);
        final Activity before = more.get();
        // Restore runs work that idle must drain before its toast and the restored value can be
        // checked.
        before.findViewById(R.id.ll_restore).performClick();
        TestSupport.idle();
        assertEquals("Restore finished!", ShadowToast.getTextOfLatestToast());
        assertEquals(12, config.getEventsInterval(widgetId));
        // The controller now holds a different activity, so restore rebuilt the screen; later
        // clicks use more.get() for the new one.
        assertNotSame(before, more.get());

        more.get().findViewById(R.id.ll_rateapp).performClick();
        assertEquals(Configuration.MARKET_URL, shadowOf(more.get()).getNextStartedActivity().getDataString());
        // Help and contact opens Helpandcontact, whose arrow must finish it.
        more.get().findViewById(R.id.ll_helpcontact).performClick();
        final Intent help = shadowOf(more.get()).getNextStartedActivity();
        assertEquals(Helpandcontact.class.getName(), help.getComponent().getClassName());
        final Activity helpScreen = start(help).get();
        clickArrow(helpScreen);
        assertTrue(helpScreen.isFinishing());
    }

    @Test
    public void handleExceptionShowsTheStackTraceInTheErrorDialog() {
        // The stack trace is captured in this test method, whose name begins with
        // "handleException", so the frame check matches it.
        Utilities.handleException(new IllegalStateException("no calendars"), TestSupport.app());
        final Intent intent = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(ErrorDialog.class.getName(), intent.getComponent().getClassName());
        final Activity dialog = start(intent).get();
        final String text = ((TextView) dialog.findViewById(R.id.exception_text)).getText().toString();
        assertTrue(text, text.startsWith("java.lang.IllegalStateException: no calendars"));
        // The first line is the exception's toString, and the text must also hold this test's
        // frame.
        assertTrue(text, text.contains("at " + SettingsScreensTest.class.getName() + ".handleException"));
        dialog.findViewById(R.id.closeButton).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void rateDialogRateButtonOpensTheStoreAndCloses() {
        // Started on its own, without the home.
        final Activity dialog = start(new Intent(TestSupport.app(), RateDialog.class)).get();
        final ViewGroup buttons = dialog.findViewById(R.id.buttons);
        // A single button labelled "Rate this app"; clicking it opens MARKET_URL and finishes the
        // dialog.
        assertEquals(1, buttons.getChildCount());
        assertEquals("Rate this app", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertEquals(ConfigurationActivity.MARKET_URL, shadowOf(dialog).getNextStartedActivity().getDataString());
        assertTrue(dialog.isFinishing());
    }
}
