/*
 * Shared regexes: pricePattern captures an amount such as "$ 12.50" in group 1, and tripPattern
 * captures optional hours, minutes and miles from text such as "1 hr 12 min (8.4 mi)".
 */
package app.rate.overlay;

import java.util.regex.Pattern;

import kotlin.text.Regex;

public abstract class RatePatterns {
    public static final Regex pricePattern = new Regex("\\$\\s?(\\d+(?:\\.\\d{1,2})?)");
    public static final Regex tripPattern;

    static {
        Pattern pattern = Pattern.compile(
                "(?:(\\d+)\\s*hrs?\\s*)?(\\d+(?:\\.\\d+)?)\\s*mins?\\s*\\(\\s*(\\d+(?:\\.\\d+)?)\\s*mi\\s*\\)",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE
        );
        tripPattern = new Regex(pattern);
    }
}
