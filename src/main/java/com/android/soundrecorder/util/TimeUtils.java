/*
 * Turns millisecond durations and timestamps into display and TalkBack text. Durations are split
 * into hours, minutes and seconds by integer arithmetic; spoken and counted forms go through
 * getHoursAndMinutes and a wide, locale-aware MeasureFormat. The transcription estimate is half
 * the audio length rounded up to whole minutes, and both estimateTime and getEndTime derive from
 * it. Dates use the system's 12/24-hour and date settings, except getChinaDateTime, which fixes
 * the Chinese locale.
 */
package com.android.soundrecorder.util;

import android.content.Context;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间格式化工具类。所有时长、时刻参数均为毫秒。
 *
 */
public class TimeUtils {
    /**
     * 有效期单位：月
     */
    private static final int VALIDITY_UNIT_MONTH = 2;

    /**
     * 有效期单位：年
     */
    private static final int VALIDITY_UNIT_YEAR = 3;

    private static final long HOUR_MS = 3600000L;

    private static final long MINUTE_MS = 60000L;

    private static final long SECOND_MS = 1000L;

    /**
     * 转写预计耗时占音频时长的比例，按整分钟向上取整，至少一分钟。
     */
    private static final double RECOGNIZE_TIME_RATIO = 0.5;

    private TimeUtils() {
    }

    /**
     * 时长转成 "mm:ss"，满一小时为 "HH:mm:ss"。
     *
     * @param ms 时长毫秒数，负数按0处理
     * @return 时长文本
     */
    public static String secToTime(long ms) {
        return secToTime(ms, false);
    }

    /**
     * 时长转成 "mm:ss" / "HH:mm:ss"，isAccurate 时追加百分之一秒 ".SS"。
     *
     * @param ms 时长毫秒数，负数按0处理
     * @param isAccurate 是否显示百分之一秒
     * @return 时长文本
     */
    public static String secToTime(long ms, boolean isAccurate) {
        // Negative input is clamped to zero so no field prints a minus sign.
        long time = Math.max(ms, 0L);
        // Example: 3723456 ms gives 1 h, 2 min (123456 / 60000) and 3 s (3456 / 1000), so
        // "01:02:03", and with isAccurate ".45" from 456 / 10.
        long hours = time / HOUR_MS;
        long minutes = time % HOUR_MS / MINUTE_MS;
        long seconds = time % MINUTE_MS / SECOND_MS;
        // Hours have no upper wrap, so 100 hours prints as "100:00:00".
        String text = hours > 0
                ? String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        if (isAccurate) {
            // Hundredths are truncated, not rounded: 999 ms gives ".99".
            text += String.format(Locale.getDefault(), ".%02d", time % SECOND_MS / 10);
        }
        return text;
    }

    /**
     * 波形界面计时器文本，同 secToTime(long, boolean)。
     */
    public static String getTimeText(long ms, boolean isAccurate) {
        return secToTime(ms, isAccurate);
    }

    /**
     * 供TalkBack朗读的时长，如 "1 hour, 2 minutes, 3 seconds"；isAccurate 时秒带两位小数。
     */
    public static String getTimeTextForTalkBack(long ms, boolean isAccurate) {
        long time = Math.max(ms, 0L);
        // The list is mutable, so seconds can be appended below.
        List<Measure> measures = getHoursAndMinutes(time);
        long secondPart = time % MINUTE_MS;
        // With isAccurate, seconds keep two decimals by truncating to hundredths first, e.g. 3456
        // ms gives 345 then 3.45; otherwise whole seconds, 3.
        Number seconds = isAccurate ? (Number) ((secondPart / 10) / 100.0) : (Number) (secondPart / SECOND_MS);
        // Seconds are always added, even when zero, so exactly one hour reads as one hour and zero
        // seconds.
        measures.add(new Measure(seconds, MeasureUnit.SECOND));
        return formatMeasures(measures);
    }

    /**
     * 时长转成 "x小时y分钟"；不足一分钟时显示秒。
     *
     * @param ms 时长毫秒数
     * @return 时长文本
     */
    public static String formatCountTime(long ms) {
        long time = Math.max(ms, 0L);
        List<Measure> measures = getHoursAndMinutes(time);
        // Seconds appear only when the duration is under a minute; 3659000 ms gives just one hour,
        // since its 59 leftover seconds are dropped.
        if (measures.isEmpty()) {
            measures.add(new Measure(time / SECOND_MS, MeasureUnit.SECOND));
        }
        return formatMeasures(measures);
    }

    /**
     * 音频转写预计耗时文本。
     *
     * @param duration 音频时长毫秒数
     * @return 预计耗时，如 "5分钟"
     */
    public static String estimateTime(long duration) {
        return formatCountTime(getEstimateMillis(duration));
    }

    /**
     * 转写预计完成时刻：今天只显示时间，否则带日期。
     *
     * @param createTime 转写请求创建时间毫秒数
     * @param duration 音频时长毫秒数
     * @return 预计完成时刻文本
     */
    public static String getEndTime(long createTime, long duration) {
        // Example: created at T with 9 minutes of audio gives an end of T plus 5 minutes.
        long endTime = createTime + getEstimateMillis(duration);
        int flags = DateUtils.FORMAT_SHOW_TIME;
        // Dates are shown only when the end falls on another day, including when the estimate
        // crosses midnight.
        if (!DateUtils.isToday(endTime)) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
        }
        return DateUtils.formatDateTime(AppUtils.getApp(), endTime, flags);
    }

    /**
     * 列表中的文件创建时间：今天显示时间，今年显示月日，更早显示年月日。
     */
    public static String formatFileCreateTime(Context context, long time) {
        if (DateUtils.isToday(time)) {
            // Today's times follow the device's 12/24-hour setting.
            return DateFormat.getTimeFormat(context).format(new Date(time));
        }
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
        // The year is shown only for past years, judged by isThisYear in the default time zone.
        flags |= isThisYear(time) ? DateUtils.FORMAT_NO_YEAR : DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateTime(context, time, flags);
    }

    /**
     * 按系统设置的完整日期与时间（供TalkBack朗读）。
     */
    public static String formatDateTimeBySystem(Context context, long time) {
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * 按系统日期格式和12/24小时制显示的数字日期与时间。
     */
    public static String formatTimeBySystem(Context context, long time) {
        Date date = new Date(time);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * 中文格式的日期时间，如 "2024年5月1日 14:05"，按系统设置使用12/24小时制。
     */
    public static String getChinaDateTime(Context context, long time) {
        // Skeletons pick the hour style; getBestDateTimePattern orders the fields for the Chinese
        // locale.
        String skeleton = DateFormat.is24HourFormat(context) ? "yyyyMMMdHHmm" : "yyyyMMMdhmma";
        String pattern = DateFormat.getBestDateTimePattern(Locale.CHINA, skeleton);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 年月文本（本地化），用于按月分组。
     *
     * @param time 时间毫秒数
     * @return 如 "May 2024" / "2024年5月"
     */
    public static String getYearAndMonth(long time) {
        Locale locale = Locale.getDefault();
        // The skeleton asks for year and full month name; the locale decides order and wording.
        String pattern = DateFormat.getBestDateTimePattern(locale, "yyyyMMMM");
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }

    /**
     * 商品有效期，如 "30天"、"1年"。
     *
     * @param unit 有效期单位：1 天，2 月，3 年，其他按天
     * @param value 有效期长度
     * @return 有效期文本
     */
    public static String formatValidity(int unit, int value) {
        MeasureUnit measureUnit;
        switch (unit) {
            case VALIDITY_UNIT_MONTH:
                measureUnit = MeasureUnit.MONTH;
                break;
            case VALIDITY_UNIT_YEAR:
                measureUnit = MeasureUnit.YEAR;
                break;
            // Unit 1 and any unknown unit both fall back to days.
            default:
                measureUnit = MeasureUnit.DAY;
        }
        return formatMeasures(Collections.singletonList(new Measure(value, measureUnit)));
    }

    private static long getEstimateMillis(long duration) {
        // Half the audio length in minutes, rounded up: 540000 ms gives 4.5 and then 5. Zero or
        // negative input gives 0.
        long minutes = (long) Math.ceil(Math.max(duration, 0L) * RECOGNIZE_TIME_RATIO / MINUTE_MS);
        // The estimate is never under one minute, so 0 ms still gives 60000 ms.
        return Math.max(minutes, 1L) * MINUTE_MS;
    }

    private static List<Measure> getHoursAndMinutes(long time) {
        List<Measure> measures = new ArrayList<>();
        // Hours are counted without limit, so 25 hours stays as 25 hours.
        if (time >= HOUR_MS) {
            measures.add(new Measure(time / HOUR_MS, MeasureUnit.HOUR));
        }
        // Minutes are added only when at least one full minute remains after whole hours.
        if (time % HOUR_MS >= MINUTE_MS) {
            measures.add(new Measure(time % HOUR_MS / MINUTE_MS, MeasureUnit.MINUTE));
        }
        return measures;
    }

    private static boolean isThisYear(long time) {
        // The current year is read before the calendar is moved to the given time.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) == year;
    }

    private static String formatMeasures(List<Measure> measures) {
        // A formatter is built on each call from the current default locale, so a locale change
        // applies at once.
        return MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.WIDE)
                .formatMeasures(measures.toArray(new Measure[0]));
    }
}
