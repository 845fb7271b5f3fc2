/*
 * Formats a timestamp for display relative to now: a just-now string within five minutes past, the
 * time of day for today, a short date within this year, and a full date otherwise. The string and
 * Date overloads convert to epoch milliseconds and call the long version.
 */
package cc.tg.jjchat.util;

import android.content.Context;

import cc.tg.jjchat.R;

import java.util.Calendar;
import java.util.Date;

public class TimeStampFormat {
	private static final long UNIT_SECOND = 1000L;
	private static final long UNIT_MINUTE = 60 * UNIT_SECOND;
	private static final long UNIT_HOUR = 60 * UNIT_MINUTE;
	private static final long UNIT_DAY = 24 * UNIT_HOUR;
	
	public static CharSequence format(Context context, CharSequence timestamp) {
		Long aTimestamp = TimeStampUtils.fromString(timestamp.toString());
		return format(context, aTimestamp);
	}
	
	public static CharSequence format(Context context, Date date) {
		return format(context, date.getTime());
	}
	
	public static CharSequence format(Context context, long timestamp) {
		long now = System.currentTimeMillis(); 
		long elapseInMillis = now - timestamp;
		String dateText = "";
		// Future timestamps give a negative elapse, so they skip the just-now case.
		if(elapseInMillis >= 0 && elapseInMillis <= (5 * UNIT_MINUTE)) {
			dateText = context.getString(R.string.dateformat_justnow);
		}
		else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);
			
			Calendar today = Calendar.getInstance();
			today.setTime(new Date(now));
			today.set(Calendar.HOUR_OF_DAY, 23);
			today.set(Calendar.MINUTE, 59);
			today.set(Calendar.SECOND, 59);
			today.set(Calendar.MILLISECOND, 999);
			// Measures from the end of today, so any moment today yields 0: a message from
			// yesterday at 22:00 is 25h59m back, giving 1.
			long elapseDays = (today.getTimeInMillis() - timestamp) / UNIT_DAY;
			if(elapseDays == 0) {
				dateText = DateFormatUtils.getSimpleTimeFormat().format(new Date(timestamp));
			} else {
				// The year check compares the timestamp's calendar year with today's, not the
				// elapsed days.
				if(today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
					String format = context.getString(R.string.dateformat_simple_date);
					dateText = DateFormatUtils.getCustomDateFormat(format).format(new Date(timestamp));
				} else {
					String format = context.getString(R.string.dateformat_date);
					dateText = DateFormatUtils.getCustomDateFormat(format).format(new Date(timestamp));
				}    
			}
		}
		return dateText;
	}
}
