/*
 * Hands events to the device calendar app in two ways: addEventToCalendar fills an ACTION_INSERT
 * intent on the Events content URI with the event's fields, and addEventToCalendarFromICSFileURL
 * opens a URL as text/calendar. The data only travels in the intents; saving it is left to the app
 * that handles them.
 */
package com.lanritro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Date;

/**
 * Hands events to the device's calendar app.
 */
public class CalendarUtils {

	/**
	 * Maps each visibility to the CalendarContract.Events access-level constant that is sent as
	 * ACCESS_LEVEL.
	 */
	public enum CalendarEventVisibility {
		CalendarEventVisibilityDefault(CalendarContract.Events.ACCESS_DEFAULT),
		CalendarEventVisibilityConfidential(CalendarContract.Events.ACCESS_CONFIDENTIAL),
		CalendarEventVisibilityPrivate(CalendarContract.Events.ACCESS_PRIVATE),
		CalendarEventVisibilityPublic(CalendarContract.Events.ACCESS_PUBLIC);

		final int mAccessLevel;

		CalendarEventVisibility(int accessLevel) {
			mAccessLevel = accessLevel;
		}
	}

	/**
	 * Opens the calendar's new-event screen filled with the event.
	 */
	public static void addEventToCalendar(Activity activity, String title, String description, String location,
			Date begin, Date end, boolean allDay, CalendarEventVisibility visibility, boolean hasAlarm) {
		// Begin and end are sent as epoch milliseconds from Date.getTime, so a null begin, end or
		// visibility throws NullPointerException. hasAlarm is sent as 1 or 0 because HAS_ALARM is
		// an integer column.
		Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.DESCRIPTION, description)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTime())
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime())
				.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay)
				.putExtra(CalendarContract.Events.ACCESS_LEVEL, visibility.mAccessLevel)
				.putExtra(CalendarContract.Events.HAS_ALARM, hasAlarm ? 1 : 0);
		// If no installed app handles the insert intent, startActivity throws
		// ActivityNotFoundException.
		activity.startActivity(intent);
	}

	/**
	 * Hands an iCalendar file's URL to the calendar app.
	 */
	public static void addEventToCalendarFromICSFileURL(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "text/calendar");
		// As above, this throws ActivityNotFoundException when no app accepts the text/calendar
		// type for this URL.
		context.startActivity(intent);
	}
}
