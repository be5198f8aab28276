/*
 * Turns raw numeric values into short display strings: distances, speeds, clock times, durations,
 * coordinates and minute counts. The distance and speed formatters read a unit index from
 * IdTables.settings[1] and use it to pick an entry from each two-element table below, so that
 * setting has to be 0 or 1. Scaling uses integer multiply-and-shift rather than division.
 * collectGarbage has nothing to do with formatting and only throttles System.gc.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class DisplayFormat {
    public static final int distanceScales[] = { 0x239f, 0x74df };
    public static final int distanceOffsets[] = { 0x32, 0x108 };
    public static final int speedScales[] = { 0xa4, 0x1f };
    public static final String distanceUnits[] = { "km", "mi" };
    public static final String shortDistanceUnits[] = { "m", "ft" };
    public static final int speedFactors[] = { 0x32b0, 0x1f80 };
    public static final String speedUnits[] = { "kph", "mph" };
    private static long lastGcTime;

    public static String formatDistance(long distance) {
        StringBuffer buffer = new StringBuffer();
        boolean showShortUnit = false;
        int unit = IdTables.settings[1];
        // Multiplying and then shifting by 13 divides by 8192. Example with unit 0: distance 1000
        // gives 1000*9119>>13 = 1113, which exceeds 500 and is rescaled to (1113+50)*164>>14 = 11,
        // printed as "1.1km". Distance 100 gives 111 and prints "111m".
        long scaled = (distance * (long) distanceScales[unit]) >> 13;
        if (scaled > 500L) {
            showShortUnit = true;
            scaled = ((scaled + (long) distanceOffsets[unit]) * (long) speedScales[unit]) >> 14;
        }
        if (showShortUnit) {
            // The last digit of the rescaled value becomes the single decimal place: 11 prints
            // "1.1" and 7 prints "0.7". From 200 upward the decimal is dropped, so 250 prints
            // "25km".
            String text = (new StringBuffer()).append("").append(scaled).toString();
            if (scaled > 9L) {
                buffer.append(text.substring(0, text.length() - 1));
            } else {
                buffer.append("0");
            }
            if (scaled < 200L) {
                buffer.append(".");
                buffer.append(text.charAt(text.length() - 1));
            }
            buffer.append(distanceUnits[unit]);
        } else {
            buffer.append(scaled);
            buffer.append(shortDistanceUnits[unit]);
        }
        return buffer.toString();
    }

    public static String formatClock(long time) {
        String result = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        StringBuffer buffer = new StringBuffer("");
        int value;
        // Calendar field 10 is HOUR (0 to 11), so midnight and noon show as 12. Field 12 is
        // MINUTE, padded to two digits, and field 9 is AM_PM. Example: 21:05 gives "9:05PM", with
        // no space before the suffix.
        if ((value = calendar.get(10)) == 0) {
            value = 12;
        }
        buffer.append(value);
        buffer.append(":");
        if ((value = calendar.get(12)) < 10) {
            buffer.append("0");
        }
        buffer.append(value);
        buffer.append(calendar.get(9) == 0 ? "AM" : "PM");
        result = buffer.toString();
        return result;
    }

    public static String formatDuration(int seconds) {
        int minutes, hours;
        minutes = hours = 0;
        // Any positive count below 60 s shows as one minute rather than zero.
        if (seconds > 0) {
            minutes = 1;
        }
        if (seconds >= 60) {
            // Multiplying by 137 and shifting by 13 divides by about 59.8. Example: 3600 s gives
            // 60 minutes, then hours 1 and minutes 0, printed "01h 00m"; 90 s gives "00h 01m".
            minutes = seconds * 137 >> 13;
            if (minutes >= 60) {
                hours = minutes * 137 >> 13;
                minutes = Math.max(0, minutes - hours * 60);
            }
            // More than 24 hours shows hours only, as in "25 h".
            if (hours > 24) {
                return (new StringBuffer()).append(hours).append(" h").toString();
            }
        }
        return (new StringBuffer()).append("").append(hours < 10 ? "0" : "").append(hours).append("h").append(minutes < 10 ? " 0" : " ").append(minutes).append("m").toString();
    }

    /**
     * A coordinate in 1/100000 degree with five decimals. Example: 3741234 gives "37.41234" and
     * -5000 gives "-0.05000".
     */
    public static String formatDegrees(int value) {
        return (value < 0 ? "-" : "") + Math.abs(value / 100000) + "." + Integer.toString(Math.abs(value % 100000) + 100000).substring(1);
    }

    public static String formatMinutes(int seconds, boolean showHours) {

        if (seconds < 0) {
            return "Unknown";
        }
        // Example: 3725 s is 62 minutes and 1 hour. With showHours it prints "01h02m", otherwise
        // "62 min". A negative input prints "Unknown".
        int minutes = seconds / 60;
        int hours = minutes / 60;
        if (showHours) {
            minutes -= hours * 60;
            return (hours < 10 ? (new StringBuffer()).append("0")
                    .append(hours).toString() : (new StringBuffer()).append("")
                    .append(hours).toString())
                    + "h"
                    + (minutes < 10 ? (new StringBuffer()).append("0").append(minutes)
                            .toString() : (new StringBuffer()).append("")
                            .append(minutes).toString()) + "m";
        } else {
            return (new StringBuffer()).append("").append(minutes).append(" min")
                    .toString();
        }
    }

    public static String formatSpeed(int rawSpeed, boolean withUnit) {

        // A negative speed means no value: "Unknown" when the unit is requested, "N/A" for the
        // bare number.
        if (rawSpeed < 0) {
            if (withUnit) {
                return "Unknown";
            } else {
                return "N/A";
            }
        }
        int speed = rawSpeed;
        int unit = IdTables.settings[1];
        // The shift by 15 divides by 32768. Example: raw 100 with unit 0 gives 100*12976>>15 = 39,
        // printed "39 kph"; with unit 1 it gives 24.
        speed = (speed * speedFactors[unit]) >> 15;
        if (!withUnit) {
            return (new StringBuffer()).append("").append(speed).toString();
        } else {
            return (new StringBuffer()).append("").append(speed).append(" ").append(getSpeedUnit()).toString();
        }
    }

    public static String getSpeedUnit() {
        int unit = IdTables.settings[1];
        return speedUnits[unit];
    }

    public static boolean collectGarbage() {
        // lastGcTime starts at 0, so the first call always collects. Later calls within 5000 ms of
        // the last collection return false without calling System.gc.
        if (System.currentTimeMillis() - lastGcTime < 5000L) {
            return false;
        }
        lastGcTime = System.currentTimeMillis();
        System.gc();
        return true;
    }
}
