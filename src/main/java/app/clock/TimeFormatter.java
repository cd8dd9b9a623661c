package app.clock;

import java.util.Locale;

import kotlin.coroutines.Continuation;

public interface TimeFormatter {
    String formatTime(long timestamp);
    String formatRelative(long timestamp);
    String getTimeZoneId();
    String formatWithPattern(long timestamp, String pattern, Locale locale);

    long getStartTime();
    long getEndTime();

    /**
     * Returns a plain Object, so callers must cast the result themselves.
     */
    Object resolve(Continuation<? super Long> continuation);
}
