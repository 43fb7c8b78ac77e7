/*
 * Runs a single pass of what the host does around a widget, printing each step's result and saving
 * screenshots. Calendar rows from the input file go through the content resolver before anything
 * reads them. The provider's info comes from its manifest metadata and is bound to WIDGET_ID, and
 * its configure activity is then started and closed with back. The refresh alarm that closing sets
 * is fired, so the provider draws again. The widget's list is then filled through its
 * RemoteViewsService the way the host's adapter would. Every step works in the same application
 * and reads the widget through the shadow AppWidgetManager under WIDGET_ID.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import calendarprovider.CalendarProviderStandIn;

import com.eldavio.widget.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * The host's part, under Robolectric: puts the calendar data of a text file into the calendar
 * provider stand-in, places a widget of the chosen provider, opens its configure activity as the
 * launcher does, presses back, then prints what the widget and the settings home show and saves
 * screenshots under target/start/. Not part of the normal test run; run it with
 * mvn -o -q test -Dtest=WidgetStart -Dinput=stubs/calendarprovider/calendar-sample.txt
 * [-Dprovider=com.eldavio.widget.providers.CalendarWidgetProvider4x2]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class WidgetStart {

    /** The id the host allocates for the placed widget. */
    private static final int WIDGET_ID = 1;
    /**
     * The path is relative to the working directory the run starts in.
     */
    private static final File SCREENSHOTS = new File("target/start");

    @Test
    public void start() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        // The provider must be registered before readInput, because every row is inserted through
        // the resolver.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarProviderStandIn.AUTHORITY);
        final File input = new File(System.getProperty("input", "stubs/calendarprovider/calendar-sample.txt"));
        readInput(context.getContentResolver(), input);

        // Place the widget: bind the id to the provider with the info from its manifest metadata.
        String providerName = System.getProperty("provider", "com.eldavio.widget.providers.CalendarWidgetProvider");
        // A name with no dot is taken to be in com.eldavio.widget.providers, so
        // "CalendarWidgetProvider4x2" resolves there.
        if (!providerName.contains(".")) {
            providerName = "com.eldavio.widget.providers." + providerName;
        }
        final AppWidgetProviderInfo info = readProviderInfo(context, new ComponentName(context, providerName));
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        shadowOf(widgetManager).putWidgetInfo(WIDGET_ID, info);
        System.out.println("Placed widget " + WIDGET_ID + " of " + providerName);

        // Open the configure activity with the widget id, as the launcher does.
        final Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(info.configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        final Class<? extends Activity> configureClass = Class.forName(info.configure.getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume; idle then runs whatever
        // those steps posted.
        final Activity activity = Robolectric.buildActivity(configureClass, configure).setup().get();
        idle();
        final View home = activity.getWindow().getDecorView();
        final DisplayMetrics display = context.getResources().getDisplayMetrics();
        // The decor view is given the display's size before its rows are read and drawn.
        layout(home, display.widthPixels, display.heightPixels);
        System.out.println("Settings home rows:");
        final RecyclerView rows = find(home, RecyclerView.class);
        // If no RecyclerView is found, the null check skips the loop and nothing is printed.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            System.out.println("  " + texts(rows.getChildAt(i)));
        }
        savePng(home, "settings-home.png");

        activity.onBackPressed();
        // Idling lets the work posted by back, such as saving and scheduling, finish before the
        // alarm is read.
        idle();
        // The system fires the refresh alarm that closing the settings set for now. Robolectric
        // hands the explicit update broadcast to every provider, so this redraw makes sure the
        // widget ends with its own provider's layout.
        final ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // With no alarm scheduled, the widget is read as it stands.
        if (alarm != null) {
            alarm.operation.send();
            idle();
        }
        final int result = shadowOf(activity).getResultCode();
        System.out.println("Back pressed: finishing " + activity.isFinishing() + ", result "
                + (result == Activity.RESULT_OK ? "RESULT_OK" : result == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : result));

        final View widget = shadowOf(widgetManager).getViewFor(WIDGET_ID);
        if (widget == null) {
            System.out.println("The widget got no views from its provider.");
        } else {
            System.out.println("Widget shows:");
            System.out.println("  day:     " + ((TextView) widget.findViewById(R.id.day)).getText());
            System.out.println("  month:   " + ((TextView) widget.findViewById(R.id.month)).getText());
            System.out.println("  weekday: " + ((TextView) widget.findViewById(R.id.week)).getText());
            showList(context, (AbsListView) widget.findViewById(R.id.events));
            // Both sizes are at least 1 px, because Bitmap.createBitmap rejects a width or height
            // of zero.
            layout(widget, Math.max(info.minWidth, 1), Math.max(info.minHeight, 1));
            savePng(widget, "widget.png");
        }

        // Every activity the run started is drained and printed, in the order started.
        for (Intent started; (started = shadowOf(context).getNextStartedActivity()) != null; ) {
            System.out.println("The app started: " + started);
        }
    }

    /**
     * Does what the host's list adapter does: binds the widget's list service with the intent the
     * provider gave, has the factory load its data, prints each row and puts the rows in the list.
     */
    private static void showList(Context context, AbsListView list) throws Exception {
        // Without a RemoteViewsAdapter there is no service intent to bind, so the list is left as
        // it is.
        if (!(list.getAdapter() instanceof RemoteViewsAdapter)) {
            System.out.println("  The list has no remote adapter.");
            return;
        }
        final Intent intent = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        final Class<? extends RemoteViewsService> serviceClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(RemoteViewsService.class);
        // The service class comes from the intent's component, and the service is created and
        // bound as the host would do.
        final RemoteViewsService service = Robolectric.buildService(serviceClass, intent).create().bind().get();
        final RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        factory.onCreate();
        // onCreate must come before onDataSetChanged, and the data must be loaded before getCount
        // has anything to count.
        factory.onDataSetChanged();
        System.out.println("  list rows (" + factory.getCount() + "):");
        for (int i = 0; i < factory.getCount(); i++) {
            final RemoteViews row = factory.getViewAt(i);
            // Each row is printed with its layout's resource entry name and is applied with the
            // list as its parent.
            System.out.println("    [" + context.getResources().getResourceEntryName(row.getLayoutId()) + "] "
                    + texts(row.apply(context, list)));
        }
        // The new adapter asks the factory for every row each time, so drawing shows the same rows
        // as the printout; getItem has no object to return.
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return factory.getCount();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return factory.getViewAt(position).apply(parent.getContext(), parent);
            }
        });
    }

    /**
     * Reads the calendar data file (its format is described in the sample file) and inserts it
     * through the content resolver.
     */
    private static void readInput(ContentResolver resolver, File file) throws Exception {
        int calendars = 0, events = 0;
        for (String line : Files.readAllLines(file.toPath())) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The limit -1 keeps trailing empty fields, so a line ending in "|" still has its last
            // field.
            final String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            final ContentValues values = new ContentValues();
            // A calendar line reads "calendar | id | name | colour | yes or no". The colour goes
            // through Color.parseColor, and only "yes" makes the calendar visible.
            if (f[0].equals("calendar")) {
                values.put("_id", Long.parseLong(f[1]));
                values.put("calendar_displayName", f[2]);
                values.put("calendar_color", Color.parseColor(f[3]));
                values.put("visible", f[4].equals("yes") ? 1 : 0);
                resolver.insert(Uri.parse("content://com.android.calendar/calendars"), values);
                calendars++;
            } else if (f[0].equals("event")) {
                // An event line reads "event | calendar id | title | days from today | HH:mm |
                // minutes | yes or no for all-day", with an optional location after that. The day
                // offset counts from today's local date.
                final LocalDate day = LocalDate.now().plusDays(Long.parseLong(f[3]));
                final long minutes = Long.parseLong(f[5]);
                final boolean allDay = f[6].equals("yes");
                final long begin, end;
                if (allDay) {
                    // The device keeps all-day events at UTC midnight, in whole days.
                    begin = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
                    // Minutes are rounded up to whole days, with at least one: 0 gives one day,
                    // 1440 gives one day, and 1441 gives (1441 + 1439) / 1440 = 2 days.
                    end = begin + Math.max(1, (minutes + 1439) / 1440) * 86400000L;
                } else {
                    // A timed event starts at the given local time on that day in the system zone
                    // and lasts the given number of minutes; its time field is read only here.
                    begin = day.atTime(LocalTime.parse(f[4])).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    end = begin + minutes * 60000L;
                }
                values.put("calendar_id", Long.parseLong(f[1]));
                values.put("title", f[2]);
                values.put("dtstart", begin);
                values.put("dtend", end);
                values.put("allDay", allDay ? 1 : 0);
                // Without an eighth field, the location is empty.
                values.put("eventLocation", f.length > 7 ? f[7] : "");
                resolver.insert(Uri.parse("content://com.android.calendar/events"), values);
                events++;
            } else {
                // Any other kind of line stops the run.
                throw new IllegalArgumentException("Neither a calendar nor an event: " + line);
            }
        }
        System.out.println("Calendar data from " + file + ": " + calendars + " calendars, " + events + " events");
    }

    /** Reads the provider's appwidget metadata, as the host's widget service does. */
    private static AppWidgetProviderInfo readProviderInfo(Context context, ComponentName provider) throws Exception {
        final PackageManager pm = context.getPackageManager();
        // The appwidget-provider XML comes from the receiver's metadata under
        // META_DATA_APPWIDGET_PROVIDER, so GET_META_DATA is needed.
        final XmlResourceParser parser = pm.getReceiverInfo(provider, PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (parser.next() != XmlPullParser.START_TAG) {
            // skip to the appwidget-provider element
        }
        // obtainAttributes wants the attribute ids in ascending order.
        final TypedArray a = context.getResources().obtainAttributes(parser, new int[] {
                android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout, android.R.attr.configure });
        final AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        // The indices 0 to 3 follow the order of the attribute array above; a missing size or
        // layout gives 0.
        info.minWidth = a.getDimensionPixelSize(0, 0);
        info.minHeight = a.getDimensionPixelSize(1, 0);
        info.initialLayout = a.getResourceId(2, 0);
        final String configure = a.getString(3);
        info.configure = new ComponentName(context,
                configure != null ? configure : "com.eldavio.widget.pro.activities.ConfigurationActivity");
        a.recycle();
        parser.close();
        return info;
    }

    /** Lays the view out at the given size in pixels, as its window would. */
    private static void layout(View view, int width, int height) {
        // EXACTLY specs force the view to the given size, whatever it asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible, non-empty texts of a view and its children, joined with " | ". */
    private static String texts(View view) {
        final StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts are collected depth-first in child order; empty ones are left out.
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first in child order and returns the first match, which can be the
        // given view itself; it returns null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the view into a PNG under target/start/; where that fails, says so and goes on. */
    private static void savePng(View view, String name) {
        final File file = new File(SCREENSHOTS, name);
        try {
            // The bitmap takes the view's laid-out size, so the view must be laid out first; a
            // size of 0 throws here and is caught below.
            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            // A dark grey base keeps the transparent parts of the view visible in the PNG.
            canvas.drawColor(Color.DKGRAY);
            view.draw(canvas);
            // The directory is made before the file is opened.
            SCREENSHOTS.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file);
        } catch (Throwable e) {
            System.out.println("No screenshot " + file + ": " + e);
        }
    }
}
