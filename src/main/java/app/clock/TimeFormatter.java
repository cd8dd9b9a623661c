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
     * The current time (a suspend function seen from Java: Kotlin implements it as
     * {@code suspend fun resolve(): Long}).
     */
    Object resolve(Continuation<? super Long> continuation);
}
