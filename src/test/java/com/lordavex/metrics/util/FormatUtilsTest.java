/*
 * Checks that formatDateTime parses "2026-01-01T10:30Z" to the same instant as 10:30 UTC,
 * comparing millis so zone objects needn't match, and throws IllegalArgumentException for
 * non-dates.
 */
package com.lordavex.metrics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class FormatUtilsTest {
    @Test
    public void parsesIsoDateTimesAndRejectsOtherStrings() {
        assertEquals(new DateTime(2026, 1, 1, 10, 30, DateTimeZone.UTC).getMillis(),
                FormatUtils.formatDateTime("2026-01-01T10:30Z").getMillis());
        assertThrows(IllegalArgumentException.class, () -> FormatUtils.formatDateTime("yesterday"));
    }
}
