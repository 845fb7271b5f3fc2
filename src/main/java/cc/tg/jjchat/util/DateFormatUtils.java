/*
 * Builds SimpleDateFormat objects for the stored timestamp pattern, for clock times and for any
 * pattern a caller gives; only the stored format is pinned to one locale, the others follow the
 * device's.
 */
package cc.tg.jjchat.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats used for display and storage. A new instance is returned each time, as
 * SimpleDateFormat is not thread-safe.
 */
public class DateFormatUtils {

    /**
     * The stored timestamp format, which TimeStampUtils.fromString reads back.
     */
    public static DateFormat getDefaultDateTimeFormat() {
        // Locale.US keeps the format symbols the same whatever the device's language, so text
        // written with this format is read back under the same rules.
        return new SimpleDateFormat(TimeStampUtils.DEFAULT_DATETIME_FORMAT, Locale.US);
    }

    /**
     * Hours and minutes, for times of today.
     */
    public static DateFormat getSimpleTimeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    /**
     * An invalid pattern makes the constructor throw IllegalArgumentException, and a null pattern
     * makes it throw NullPointerException.
     */
    public static DateFormat getCustomDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }
}
