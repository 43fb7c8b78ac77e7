package com.eldavio.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;

import com.eldavio.widget.objects.CalendarEvent;
import com.eldavio.widget.pro.activities.ErrorDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static helpers shared by the widget: error reporting, serialization, installed apps, colours and
 * days.
 */
public class Utilities {

	/**
	 * Logs the throwable and shows it in ErrorDialog, in a new task since callers may be receivers.
	 */
	public static void handleException(Throwable throwable, Context context) {
		Log.e(">>> EXCEPTION", throwable.toString(), throwable);
		final Intent intent = new Intent(context, ErrorDialog.class);
		intent.putExtra(ErrorDialog.EXTRA_EXCEPTION, throwable);
		launchActivity(context, intent);
	}

	public static String getStackTrace(Throwable throwable) {
		final StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Returns null when the object cannot be serialized; the error is handled first.
	 */
	public static String serializeToBase64(Object object, Context context) {
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			handleException(e, context);
			return null;
		}
	}

	/**
	 * Returns null when the text cannot be read back; the error is handled first.
	 */
	public static Object deserializeFromBase64(String base64String, Context context) {
		try {
			final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(base64String, Base64.DEFAULT)));
			final Object result = in.readObject();
			in.close();
			return result;
		} catch (Exception e) {
			handleException(e, context);
			return null;
		}
	}

	/**
	 * False for a null package name or one that is not installed.
	 */
	public static boolean isStillInstalled(Context context, String packageName) {
		if (packageName == null)
			return false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static List<ApplicationInfo> getNonSystemApps(Context context) {
		final List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		for (final ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				apps.add(app);
		}
		return apps;
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK, as the callers are often broadcast receivers.
	 */
	public static void launchActivity(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Starts the package through its launch intent; a package without one starts nothing.
	 */
	public static void launchPackage(Context context, String packageName) {
		final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
			launchActivity(context, intent);
	}

	public static int maximizeColorAlpha(int color) {
		return setColorAlpha(color, 255);
	}

	public static int setColorAlpha(int color, int alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Lowers the alpha by the given amount, but not below 0.
	 */
	public static int reduceColorAlpha(int color, int by) {
		return setColorAlpha(color, Math.max(Color.alpha(color) - by, 0));
	}

	/**
	 * The stored percentage is a transparency: 0 gives alpha 255, 100 gives 0.
	 */
	public static int convertPercentAlphaToValue(int percent) {
		return (100 - percent) * 255 / 100;
	}

	public static boolean isSameDay(Date date1, Date date2) {
		return dayOf(date1) == dayOf(date2);
	}

	/**
	 * True when today lies between the event's start day and end day.
	 */
	public static boolean isEventToday(CalendarEvent event) {
		return isEventOnDay(event, new Date());
	}

	/**
	 * True when tomorrow lies between the event's start day and end day.
	 */
	public static boolean isEventTomorrow(CalendarEvent event) {
		final Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		return isEventOnDay(event, tomorrow.getTime());
	}

	/**
	 * Cuts the text to maxLength characters, the last three being "...".
	 */
	public static String shorten(String text, int maxLength) {
		return text.length() > maxLength ? text.substring(0, maxLength - 3) + "..." : text;
	}

	private static boolean isEventOnDay(CalendarEvent event, Date day) {
		final int dayNumber = dayOf(day);
		return dayOf(event.getFrom()) <= dayNumber && dayNumber <= dayOf(event.getTill());
	}

	/**
	 * A number for the local day of the date that grows with the date, e.g. 2024045.
	 */
	private static int dayOf(Date date) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
	}
}
