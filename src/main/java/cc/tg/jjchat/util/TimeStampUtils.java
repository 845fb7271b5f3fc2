/*
 * Converts between epoch milliseconds, java.sql.Timestamp values used as Date, and date-time
 * strings.
 */
package cc.tg.jjchat.util;

import java.sql.Timestamp;
import java.util.Date;

public class TimeStampUtils {

	public static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static Date toDate(Long timestamp) {
		return new Timestamp(timestamp);
	}
	
	public static Long fromString(String timestamp) {
		// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] form and throws
		// IllegalArgumentException otherwise.
		return Timestamp.valueOf(timestamp).getTime();
	}
	
	public static String toString(Long timestamp) {
		return toString(new Timestamp(timestamp));
	}

	public static String toString(Date timestamp) {
		return DateFormatUtils.getDefaultDateTimeFormat().format(timestamp);
	}

	public static String now() {
		return toString(new Date());
	}
}
