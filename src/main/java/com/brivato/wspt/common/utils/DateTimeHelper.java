/*
 * Converts between millisecond durations and two text forms: colon-separated
 * "hours:minutes:seconds:millis" strings and unit strings such as "1h2m3s4ms". getDelayTime and
 * getDelayTimeWithGap measure the span between two dates, add an optional gap, scale it by a speed
 * factor and format the result with fromMlsDurationToDelayFormat.
 */
package com.brivato.wspt.common.utils;

import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimeHelper {
  private static final Pattern TIME_PATTERN = Pattern.compile(
    "(?:(\\d+)h)?(?:(\\d+)m)?(?:(\\d+)s)?(?:(\\d+)ms)?", Pattern.CASE_INSENSITIVE);

  public static String getDelayTime(Date fromTime, Date toTime, double speed) {
    return getDelayTimeWithGap(fromTime, toTime, 0L, speed);
  }

  public static String getDelayTimeWithGap(Date fromTime, Date toTime, long mlsGap, double speed) {
    String result;
    if (fromTime.getTime() < toTime.getTime()) {
      // The gap is added before scaling. For example, from 1000 to 3000 with a gap of 500 and
      // speed 2.0 gives (2000 + 500) * 2 = 5000 ms, which formats as "0:0:5:0". The cast drops any
      // fraction.
      long mlsTotal = (long)(speed * (toTime.getTime() - fromTime.getTime() + mlsGap));
      result = fromMlsDurationToDelayFormat(mlsTotal);
    } else {
      // When toTime is equal to or earlier than fromTime, the result is zero and the gap is
      // ignored.
      result = "0:0:0:0";
    }
    return result;
  }

  public static String fromMlsDurationToDelayFormat(long mlsDuration) {
    // For 3723004 ms the steps give millis 4, seconds 3723 % 60 = 3, minutes 3720000 / 60000 % 60
    // = 2, and hours 1, so the result is "1:2:3:4". Hours do not wrap and no part is zero-padded.
    long mls = mlsDuration % 1000;
    long sc = mlsDuration - mls;
    sc = sc / 1000 % 60;
    long mn = mlsDuration - mls - (1000 * sc);
    mn = mn / 1000 / 60 % 60;
    long hr = mlsDuration - mls - (1000 * sc) - (60 * 1000 * mn);
    hr = (hr / 1000 / 60) / 60;
    return hr + ":" + mn + ":" + sc + ":" + mls;
  }

  public static long fromDelayFormatToMlsDuration(String src) {

    // At least four integer parts are needed. Fewer parts throw an index exception, and any extra
    // parts are ignored.
    Integer[] timeStack =
      Arrays.stream(src.split(":")).map(Integer::parseInt).toArray(Integer[]::new);

    return (3600000L * timeStack[0]) + (60000L * timeStack[1]) + (1000L * timeStack[2]) + timeStack[3];
  }

  public static long from1h1m1s1msFormatToMlsDuration(String input) {
    if (input == null || input.isEmpty()) {
      throw new IllegalArgumentException("Time string cannot be null or empty");
    }
    // Each unit is optional but must come in h, m, s, ms order. "5ms" matches as millis through
    // backtracking. A string of only spaces trims to empty, matches, and returns 0.
    Matcher matcher = TIME_PATTERN.matcher(input.trim());
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Invalid time format: " + input);
    }
    long hours = matcher.group(1) != null ? Long.parseLong(matcher.group(1)) : 0;
    long minutes = matcher.group(2) != null ? Long.parseLong(matcher.group(2)) : 0;
    long seconds = matcher.group(3) != null ? Long.parseLong(matcher.group(3)) : 0;
    long millis = matcher.group(4) != null ? Long.parseLong(matcher.group(4)) : 0;

    return hours * 3_600_000 + minutes * 60_000 + seconds * 1_000 + millis;
  }
}
