/*
 * Parses date/time text by trying several ISO 8601 parsers in order and returning the first
 * success.
 */
package com.lordavex.metrics.util;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Date/time formatting class
 */
public class FormatUtils {
    /**
     * Parses an ISO date/time string, trying each supported format in turn.
     */
    public static DateTime formatDateTime(String s) throws IllegalArgumentException {
        DateTimeFormatter[] formatters = new DateTimeFormatter[]{
                ISODateTimeFormat.dateOptionalTimeParser(),
                ISODateTimeFormat.dateHourMinute(),
        };

        DateTime datetime = null;
        IllegalArgumentException exception = null;
        for(DateTimeFormatter formatter : formatters) {
            try {
                // The first parser accepts a date with an optional time, so the second is tried
                // only when the first rejects the input.
                datetime = formatter.parseDateTime(s);
                break;
            }
            catch(IllegalArgumentException iae) {
                exception = iae;
            }
        }

        // If every parser fails, only the last parser's exception is thrown, and earlier failures
        // are discarded.
        if (datetime != null)
            return datetime;
        else
            throw exception;
    }

    private FormatUtils() { }
}
