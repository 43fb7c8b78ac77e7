/*
 * Checks the rules behind the widget's event list, under Robolectric: which events
 * CalendarsManager returns, how list rows are coloured and styled, the sort order, and the helpers
 * in Utilities. Each test starts with fresh singletons, one calendar with id 1 and the zone set by
 * HomeScreenWidgetTest.useZone, which tearDown puts back. Events are read either straight from
 * CalendarsManager.getEvents or as rows from the list factory, applied to real views.
 * Configuration setters keyed by ID change the settings between reads, and each later read
 * reflects them.
 */
package com.eldavio.widget;

import static com.eldavio.widget.TestSupport.DAY;
import static com.eldavio.widget.TestSupport.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.managers.CalendarsManager;
import com.eldavio.widget.objects.CalendarEvent;
import com.eldavio.widget.objects.CalendarEventComparator;
import com.eldavio.widget.pro.activities.ErrorDialog;

import java.io.NotSerializableException;
import java.io.StreamCorruptedException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the widget rests on: CalendarsManager, the rows' colours and styles, the sort order, Utilities. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * ID is the widget id that every Configuration setter and every CalendarsManager read in these
     * tests uses. The colours are full-alpha ARGB values, so the checks can see the alpha the row
     * rules set; for example, BLUE 0xFF4285F4 turns into 0x914285F4 on tomorrow's bar.
     */
    private static final int ID = 7, BLUE = 0xFF4285F4, ORANGE = 0xFFFF9800;

    private TimeZone zone;
    private Configuration config;
    private CalendarsManager manager;
    private long now;

    @Before
    public void setUp() throws Exception {
        // The zone useZone hands back is kept so tearDown can restore it, and no later test
        // inherits this one.
        zone = HomeScreenWidgetTest.useZone(HomeScreenWidgetTest.noon());
        // This must run before the getInstance calls, so the singletons are built on this test's
        // application rather than on an earlier one.
        TestSupport.setUp();
        config = Configuration.getInstance(TestSupport.app());
        manager = CalendarsManager.getInstance(TestSupport.app());
        // The clock is read once, and every event time below is an offset from it, so the HOUR and
        // DAY steps keep a fixed order relative to each other.
        now = System.currentTimeMillis();
        TestSupport.addCalendar(1, "Personal", BLUE);
    }

    @After
    public void tearDown() {
        HomeScreenWidgetTest.useZone(zone);
    }

    /** An all-day event as the device keeps it: from UTC midnight, whole days. */
    private static void addAllDay(String title, int inDays) {
        // The start is today's UTC date plus inDays, at 00:00 UTC; with inDays 2 that is UTC
        // midnight two days ahead, and the end is exactly one DAY later.
        final long begin = LocalDate.now(ZoneOffset.UTC).plusDays(inDays).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        TestSupport.addEvent(1, title, begin, begin + DAY, true, null);
    }

    private String titles() throws Exception {
        final StringBuilder titles = new StringBuilder();
        for (CalendarEvent event : manager.getEvents(ID)) {
            // The separator is added only once the builder holds a title, so two events give
            // "Past, Soon" with no leading comma.
            titles.append(titles.length() > 0 ? ", " : "").append(event.getTitle());
        }
        return titles.toString();
    }

    /** The list's rows applied as the host does, each tagged with its layout. */
    private List<View> rows() {
        final List<View> rows = new ArrayList<View>();
        final RemoteViewsService.RemoteViewsFactory factory = TestSupport.listOf(ID);
        for (int i = 0; i < factory.getCount(); i++) {
            final RemoteViews row = factory.getViewAt(i);
            // Each row is applied with a new FrameLayout as its parent, as the host would inflate
            // it, and the tag keeps the layout id for comparison with Configuration.EVENT_LAYOUTS.
            rows.add(row.apply(TestSupport.app(), new FrameLayout(TestSupport.app())));
            rows.get(i).setTag(row.getLayoutId());
        }
        return rows;
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    private static int bar(View row) {
        // The cast assumes the bar's background is a ColorDrawable; the colour read is the full
        // ARGB value, alpha included.
        return ((ColorDrawable) row.findViewById(R.id.bar_event).getBackground()).getColor();
    }

    /** The old version's widget: a tapped event opens at the times it has now, not at those of its first showing. */
    @Test
    public void oldWidgetEventTapCarriesTheEventsCurrentTimes() throws Exception {
        TestSupport.addEvent(1, "Standup", now + HOUR, now + 2 * HOUR, false, null);
        // The widget is placed with the CalendarWidgetProvider class and the ics layout, then
        // drawn once while Standup starts in an hour.
        final int id = TestSupport.placeWidget(com.eldavio.widget.CalendarWidgetProvider.class, R.layout.widget_layout_ics);
        com.eldavio.widget.CalendarWidgetProvider.updateAppWidget(TestSupport.app(), id);
        // The device's calendar now has event 1 a day later.
        TestSupport.setUp();
        // After the second TestSupport.setUp, the calendar and a one-day-later Standup are
        // inserted again, and the next updateAppWidget redraws from that data.
        TestSupport.addCalendar(1, "Personal", BLUE);
        TestSupport.addEvent(1, "Standup", now + DAY, now + DAY + HOUR, false, null);
        com.eldavio.widget.CalendarWidgetProvider.updateAppWidget(TestSupport.app(), id);
        // The tap goes to the first event view as the host last drew it, and the broadcast it
        // sends is the last one recorded.
        shadowOf(AppWidgetManager.getInstance(TestSupport.app())).getViewFor(id).findViewById(R.id.event_1).performClick();
        final List<Intent> sent = shadowOf(TestSupport.app()).getBroadcastIntents();
        final Intent tap = sent.get(sent.size() - 1);
        assertEquals(com.eldavio.widget.CalendarWidgetProvider.INTENT_START_CALENDAR, tap.getAction());
        // The start extra must be the moved time, now + DAY, not the now + HOUR of the first
        // drawing.
        assertEquals(now + DAY, tap.getLongExtra(com.eldavio.widget.CalendarWidgetProvider.INTENT_EVENT_FROM_PROPERTY, 0));
    }

    /** The window: from midnight today with past events, else from now; interval + 1 days long. */
    @Test
    public void eventsInTheWindowWithThePastAndAllDayFilters() throws Exception {
        TestSupport.addEvent(1, "Past", now - 2 * HOUR, now - HOUR, false, null);
        TestSupport.addEvent(1, "Soon", now + HOUR, now + 2 * HOUR, false, null);
        TestSupport.addEvent(1, "Day 8", now + 7 * DAY + 11 * HOUR, now + 8 * DAY, false, null);
        TestSupport.addEvent(1, "Day 9", now + 8 * DAY + 2 * HOUR, now + 8 * DAY + 3 * HOUR, false, null);
        addAllDay("Holiday", 2);
        // With interval 7, Day 9 starts more than eight days after now, so it is outside the
        // window in every case, while Day 8 is expected inside.
        config.setEventsInterval(7, ID);
        // The result is in start order, and the default settings include both the past event and
        // the all-day one.
        assertEquals("Past, Soon, Holiday, Day 8", titles());

        config.setPastEvents(false, ID);
        config.setAllDayShowEvents(false, ID);
        // With past and all-day events turned off, only the two future timed events remain.
        assertEquals("Soon, Day 8", titles());

        config.setAllDayShowEvents(true, ID);
        config.setAllDayFixEvents(true, ID);
        // With Past hidden, the holiday is the second event after Soon; fixing all-day events
        // collapses it to a single point, so its till equals its from.
        final CalendarEvent holiday = manager.getEvents(ID).get(1);
        assertEquals(holiday.getTill(), holiday.getFrom());
    }

    @Test
    public void weekNumberRowsOnMondaysAndDateRowsBeforeEachDay() throws Exception {
        TestSupport.addEvent(1, "Soon", now + HOUR, now + 2 * HOUR, false, null);
        TestSupport.addEvent(1, "Later", now + 3 * DAY, now + 3 * DAY + HOUR, false, null);
        config.setEventsInterval(14, ID);
        config.setShowWeekNumbers(true, ID);
        final Calendar day = Calendar.getInstance();
        int weeks = 0;
        // Each "Week" row must start on a Monday and be titled with that Monday's WEEK_OF_YEAR,
        // from a default-locale Calendar.
        for (CalendarEvent event : manager.getEvents(ID)) {
            if (event.getTitle().startsWith("Week")) {
                day.setTime(event.getFrom());
                assertEquals(Calendar.MONDAY, day.get(Calendar.DAY_OF_WEEK));
                assertEquals("Week " + day.get(Calendar.WEEK_OF_YEAR), event.getTitle());
                weeks++;
            }
        }
        // The 14-day window is expected to hold exactly two week rows.
        assertEquals(2, weeks);

        // With grouping on, date rows act as headers.
        config.setGroupEvents(true, ID);
        Date header = null;
        final List<CalendarEvent> events = manager.getEvents(ID);
        // The first row must be today's header.
        assertTrue(events.get(0).isDateEvent() && Utilities.isEventToday(events.get(0)));
        for (CalendarEvent event : events) {
            if (event.isDateEvent()) {
                // Each header must be later than, and on a different day from, the one before it.
                assertTrue(header == null || event.getFrom().after(header) && !Utilities.isSameDay(header, event.getFrom()));
                header = event.getFrom();
            } else {
                // Each event must share the day of the header above it.
                assertTrue(Utilities.isSameDay(header, event.getFrom()));
            }
        }
    }

    @Test
    public void dateStringOfEachKindOfEvent() {
        final Date from = date(9, 9, 30);
        // initDateFormats builds the formats from the settings in force when it is called, so it
        // is called again after the settings change at the end.
        manager.initDateFormats(ID);
        // A timed event within one day shows its date once, then both times.
        assertEquals("Wed 1/9/30 9:30 AM - 10:45 AM", manager.getDateString(event(from, date(9, 10, 45), false), ID, false));
        // With the last argument true, only the times remain.
        assertEquals("9:30 AM - 10:45 AM", manager.getDateString(event(from, date(9, 10, 45), false), ID, true));
        // A timed event over several days shows a date on both ends.
        assertEquals("Wed 1/9/30 9:30 AM - Fri 1/11/30 10:45 AM", manager.getDateString(event(from, date(11, 10, 45), false), ID, false));
        // An all-day event from the 9th to the 10th shows only the 9th, so its end date is left
        // out.
        assertEquals("Wed 1/9/30", manager.getDateString(event(date(9, 0, 0), date(10, 0, 0), true), ID, false));
        // With the last argument true, that one-day all-day event gets null instead of a string.
        assertNull(manager.getDateString(event(date(9, 0, 0), date(10, 0, 0), true), ID, true));
        // An all-day end on the 12th is shown as the 11th, one day earlier.
        assertEquals("Wed 1/9/30 - Fri 1/11/30", manager.getDateString(event(date(9, 0, 0), date(12, 0, 0), true), ID, false));
        // A missing end gives an empty string.
        assertEquals("", manager.getDateString(event(from, null, false), ID, false));
        config.setAllDayFixEvents(true, ID);
        config.setDaysOfWeek(false, ID);
        manager.initDateFormats(ID);
        // With all-day events fixed and weekdays off, the same event shows its stored end, the
        // 12th, and no day names.
        assertEquals("1/9/30 - 1/12/30", manager.getDateString(event(date(9, 0, 0), date(12, 0, 0), true), ID, false));
    }

    /** January 2030, local time. */
    private static Date date(int day, int hour, int minute) {
        // The time is built in the system default zone, which setUp has set, so formatted times
        // match the hours given here.
        return Date.from(LocalDateTime.of(2030, 1, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant());
    }

    private static CalendarEvent event(Date from, Date till, boolean allDay) {
        // Every test event gets id "1", the title "Event" and the colour BLUE.
        return new CalendarEvent("1", "Event", from, till, allDay, BLUE);
    }

    @Test
    public void eventRowColoursForTodayAndHighlight() {
        TestSupport.addEvent(1, "Today", now + HOUR, now + 2 * HOUR, false, null);
        TestSupport.addEvent(1, "Tomorrow", now + DAY, now + DAY + HOUR, false, null);
        config.setHighlightToday(true, ID);
        List<View> rows = rows();
        // Today's row keeps the calendar's full colour on its bar.
        assertEquals(BLUE, bar(rows.get(0)));
        // With highlightToday on, tomorrow's bar keeps BLUE's RGB with alpha 0x91.
        assertEquals(0x914285F4, bar(rows.get(1)));
        // Tomorrow's title and date text become white at that same 0x91 alpha.
        assertEquals(0x91FFFFFF, text(rows.get(1), R.id.title_event).getCurrentTextColor());
        assertEquals(0x91FFFFFF, text(rows.get(1), R.id.date_event).getCurrentTextColor());

        config.setColorizeText(true, ID);
        config.setColorizeToday(true, ID);
        config.setTodayColor(ORANGE, ID);
        rows = rows();
        // With colorized text, tomorrow's title takes the calendar colour at alpha 0x91 and its
        // date line takes it at 0x5A.
        assertEquals(0x914285F4, text(rows.get(1), R.id.title_event).getCurrentTextColor());
        assertEquals(0x5A4285F4, text(rows.get(1), R.id.date_event).getCurrentTextColor());
        // Today's bar and title take the today colour, ORANGE, and its date line takes ORANGE's
        // RGB at alpha 0xC8.
        assertEquals(ORANGE, bar(rows.get(0)));
        assertEquals(ORANGE, text(rows.get(0), R.id.title_event).getCurrentTextColor());
        assertEquals(0xC8FF9800, text(rows.get(0), R.id.date_event).getCurrentTextColor());
    }

    @Test
    public void eventRowStrikethroughLocationDateLineLayoutSizesAndDateRow() {
        // Events are listed by start, so Gone (row 0) is past, Soon (row 1) is upcoming, and
        // Holiday (row 2) is the all-day one.
        TestSupport.addEvent(1, "Gone", now - 2 * HOUR, now - HOUR, false, "Room 4");
        TestSupport.addEvent(1, "Soon", now + HOUR, now + 2 * HOUR, false, "Room 5");
        addAllDay("Holiday", 2);
        config.setLocation(true, ID);
        config.setFontSizeText(20, ID);
        config.setPaddingSize(9, ID);
        config.setEventLayoutIndex(3, ID);
        List<View> rows = rows();
        // A past event's title is struck through by default.
        assertTrue((text(rows.get(0), R.id.title_event).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Masking the low five paint flags leaves only ANTI_ALIAS on an upcoming title, so no
        // strike-through or other low flag is set.
        assertEquals(Paint.ANTI_ALIAS_FLAG, text(rows.get(1), R.id.title_event).getPaintFlags() & 0x1F);
        // With location on, the location follows the time on the date line.
        assertTrue(text(rows.get(1), R.id.date_event).getText().toString().endsWith("PM Room 5"));
        assertEquals(20f, text(rows.get(1), R.id.title_event).getTextSize(), 0f);
        assertEquals(9, text(rows.get(1), R.id.padding_top_event).getMinHeight());
        // Layout index 3 selects EVENT_LAYOUTS[3] for the row.
        assertEquals(Configuration.EVENT_LAYOUTS[3], rows.get(1).getTag());

        config.setStrikethroughPastEvents(false, ID);
        config.setLocation(false, ID);
        config.setDateLineIndex(Configuration.DATE_LINE_HIDE_ALL_DAY, ID);
        // In this test, index 9 ends up with EVENT_LAYOUTS[0], as the check below shows.
        config.setEventLayoutIndex(9, ID);
        rows = rows();
        assertEquals(Paint.ANTI_ALIAS_FLAG, text(rows.get(0), R.id.title_event).getPaintFlags() & 0x1F);
        // DATE_LINE_HIDE_ALL_DAY leaves a timed row with just its start and end times.
        assertTrue(text(rows.get(1), R.id.date_event).getText().toString().matches("\\d+:\\d\\d [AP]M - \\d+:\\d\\d [AP]M"));
        // The same setting hides the date line of the all-day row.
        assertEquals(View.GONE, text(rows.get(2), R.id.date_event).getVisibility());
        assertEquals(Configuration.EVENT_LAYOUTS[0], rows.get(1).getTag());

        config.setDateLineIndex(Configuration.DATE_LINE_ALWAYS_HIDE, ID);
        config.setGroupEvents(true, ID);
        config.setTodayTomorrow(false, ID);
        rows = rows();
        // DATE_LINE_ALWAYS_HIDE hides the date line of timed rows too.
        assertEquals(View.GONE, text(rows.get(1), R.id.date_event).getVisibility());
        // With grouping on and today/tomorrow words off, row 0 is a header showing today's date in
        // the default locale's "EE MMMM d, y" pattern.
        assertEquals(new java.text.SimpleDateFormat("EE MMMM d, y").format(new Date()), text(rows.get(0), R.id.event_date).getText());
    }

    @Test
    public void comparatorSortsByStartThenTimedBeforeAllDay() {
        final CalendarEventComparator comparator = new CalendarEventComparator();
        final Date early = new Date(now), late = new Date(now + HOUR);
        // An earlier start sorts first, even when the earlier event is all-day.
        assertTrue(comparator.compare(event(early, late, true), event(late, late, false)) < 0);
        // At equal starts, all-day sorts after timed, with the exact values 1 and -1.
        assertEquals(1, comparator.compare(event(early, late, true), event(early, late, false)));
        assertEquals(-1, comparator.compare(event(early, late, false), event(early, late, true)));
        // Two all-day events with the same start compare equal, whatever their ends.
        assertEquals(0, comparator.compare(event(early, late, true), event(early, early, true)));
        // A null start compares as 0.
        assertEquals(0, comparator.compare(event(null, late, false), event(early, late, true)));
    }

    @Test
    public void utilitiesAlphaRules() {
        // maximizeColorAlpha sets alpha to 0xFF, and setColorAlpha replaces alpha outright.
        assertEquals(0xFF123456, Utilities.maximizeColorAlpha(0x00123456));
        assertEquals(0x80123456, Utilities.setColorAlpha(0xFF123456, 0x80));
        // reduceColorAlpha subtracts from the alpha: 0x7C is 124, and 124 - 55 = 69, which is
        // 0x45. From 0x30 (48) the result would be negative, so it stops at 0.
        assertEquals(0x45123456, Utilities.reduceColorAlpha(0x7C123456, 55));
        assertEquals(0x00123456, Utilities.reduceColorAlpha(0x30123456, 55));
        // The percent given is transparency: 0 gives 255, 100 gives 0, and 50 gives 127 because
        // 127.5 is cut down.
        assertEquals(255, Utilities.convertPercentAlphaToValue(0));
        assertEquals(127, Utilities.convertPercentAlphaToValue(50));
        assertEquals(0, Utilities.convertPercentAlphaToValue(100));
    }

    @Test
    public void utilitiesDayRulesAndShorten() {
        final Date today = new Date(now), tomorrow = new Date(now + DAY);
        assertTrue(Utilities.isSameDay(today, new Date(now + HOUR)));
        assertFalse(Utilities.isSameDay(today, tomorrow));
        // A date exactly 365 days ahead is not the same day, so the year is compared along with
        // the day.
        assertFalse(Utilities.isSameDay(today, new Date(now + 365 * DAY)));
        final CalendarEvent twoDays = new CalendarEvent("1", "Trip", today, tomorrow, false, BLUE);
        // An event from today to tomorrow counts as both today and tomorrow.
        assertTrue(Utilities.isEventToday(twoDays) && Utilities.isEventTomorrow(twoDays));
        // The single-date CalendarEvent constructor is judged by its one date.
        assertTrue(Utilities.isEventTomorrow(new CalendarEvent(tomorrow)));
        assertFalse(Utilities.isEventToday(new CalendarEvent(tomorrow)));
        assertFalse(Utilities.isEventTomorrow(new CalendarEvent(today)));
        // The result is at most 20 characters: "A very long calen" is 17, plus "..." makes 20. A
        // name of 20 characters or fewer, like "Personal", is returned unchanged.
        assertEquals("A very long calen...", Utilities.shorten("A very long calendar name", 20));
        assertEquals("Personal", Utilities.shorten("Personal", 20));
    }

    /** The Base64 round trip runs with the Widget Setup's calendar options; here its error path. */
    @Test
    public void utilitiesBase64ErrorPathAndInstalledCheck() {
        // The input is not an object stream, as the StreamCorruptedException shows; the method
        // returns null and starts ErrorDialog with the exception in its extra.
        assertNull(Utilities.deserializeFromBase64("bm90IGEgc3RyZWFt", TestSupport.app()));
        final Intent error = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(ErrorDialog.class.getName(), error.getComponent().getClassName());
        assertTrue(error.getSerializableExtra(ErrorDialog.EXTRA_EXCEPTION) instanceof StreamCorruptedException);
        // A plain Object cannot be serialized, so the result is null and the dialog carries a
        // NotSerializableException.
        assertNull(Utilities.serializeToBase64(new Object(), TestSupport.app()));
        assertTrue(shadowOf(TestSupport.app()).getNextStartedActivity().getSerializableExtra(ErrorDialog.EXTRA_EXCEPTION)
                instanceof NotSerializableException);

        // Only a package the PackageManager knows counts as installed; an unknown name and null
        // both give false.
        assertTrue(Utilities.isStillInstalled(TestSupport.app(), TestSupport.app().getPackageName()));
        assertFalse(Utilities.isStillInstalled(TestSupport.app(), "org.example.gone"));
        assertFalse(Utilities.isStillInstalled(TestSupport.app(), null));
    }
}
