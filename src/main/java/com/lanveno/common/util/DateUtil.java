package com.lanveno.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class DateUtil {

    /**
     * 根据毫秒数来得到时长
     *
     * @param value 毫秒值
     * @return 时长，格式：'mm:ss'，超过一小时为'HH:mm:ss'
     */
    public static String formatDuration(long value) {
        // The value is formatted as an instant in GMT, and HH wraps every 24
        // hours.
        SimpleDateFormat formatFmt = value < 1000 * 60 * 60 ? new SimpleDateFormat("mm:ss", Locale.CHINA)
                : new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        formatFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatFmt.format(value);
    }

    /**
     * 时间格式直接转换
     *
     * @param timeMillis 毫秒值
     * @return 时间格式，12小时制，格式：12:30 PM
     */
    public static String formatTime12h(long timeMillis) {
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(timeMillis);
    }

    /**
     * 根据毫秒数来得到时分
     *
     * @param timeMillis 毫秒值
     * @return 时分，格式：'09:30'
     */
    public static String formatHourMinute(long timeMillis) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(timeMillis);
    }

    /**
     * 根据毫秒数来得到日期
     *
     * @param timeMillis 毫秒值
     * @return 日期，格式：'yyyy/MM/dd'
     */
    public static String formatDate(long timeMillis) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(timeMillis);
    }

    /**
     * 根据毫秒数来得到月日
     *
     * @param timeMillis 毫秒值
     * @param styleIndex 样式
     * @return 月日，格式：02/09，2月9号
     */
    public static String formatMonthDay(long timeMillis, int styleIndex) {
        // Only styles 1, 2 and 3 are handled, so callers must pass one of them.
        SimpleDateFormat sdf = null;
        if (1 == styleIndex) {
            sdf = new SimpleDateFormat("MM/dd", Locale.CHINA);
        } else if (2 == styleIndex) {
            sdf = new SimpleDateFormat("M" + "月" + "d" + "号", Locale.CHINA);
        } else if (3 == styleIndex) {
            // Style 3 example: "Feb 9".
            return formatMonth(timeMillis, 1) + " " + formatDayOfMonth(timeMillis, true);
        }

        return sdf.format(timeMillis);
    }

    /**
     * 得到星期
     *
     * @param timeMillis 毫秒值
     * @param styleIndex 样式
     * @return 星期，格式：如周三
     */
    public static String formatWeekday(long timeMillis, int styleIndex) {
        // Styles other than 1 to 4 return null.
        String weekDay = null;
        if (1 == styleIndex) {  // MON
            weekDay = new SimpleDateFormat("EEE", Locale.ENGLISH)
                    .format(timeMillis).toUpperCase(Locale.ENGLISH);

        } else if (2 == styleIndex) { // 星期一
            // The Chinese-locale EEE output may begin with either "周" or "星期". Styles 2 and 4 each
            // rewrite it into one fixed form.
            weekDay = new SimpleDateFormat("EEE", Locale.CHINA)
                    .format(timeMillis).replace("周", "星期");

        } else if (3 == styleIndex) {
            Calendar cal = Calendar.getInstance(Locale.CHINA);
            cal.setTime(new Date(timeMillis));
            // DAY_OF_WEEK runs Sunday=1 to Saturday=7. This maps it to Monday=1 through Sunday=7.
            int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 指示一个星期中的某天。
            if (w == 0) {
                w = 7;
            }
            weekDay = String.valueOf(w);

        } else if (4 == styleIndex) {
            weekDay = new SimpleDateFormat("EEE", Locale.CHINA)
                    .format(timeMillis).replace("星期", "周");
        }

        return weekDay;
    }

    /**
     * 得到月份
     *
     * @param timeMillis 毫秒值
     * @param styleIndex 样式
     * @return 月份，格式：如二月
     */
    public static String formatMonth(long timeMillis, int styleIndex) {
        // Only styles 1, 2 and 3 are handled, so callers must pass one of them.
        SimpleDateFormat sdf = null;
        if (1 == styleIndex) {  // Feb
            sdf = new SimpleDateFormat("MMM", Locale.ENGLISH);
        } else if (2 == styleIndex) { // 二月
            sdf = new SimpleDateFormat("MMM", Locale.CHINA);
        } else if (3 == styleIndex) {//02
            sdf = new SimpleDateFormat("MM", Locale.CHINA);
        }

        return sdf.format(timeMillis);
    }

    /**
     * 得到天
     *
     * @param timeMillis     毫秒值
     * @param isSimpleFormat 是否去掉个位数日期的0前缀，如true：9，false：09
     * @return 天，格式：如09
     */
    public static String formatDayOfMonth(long timeMillis, boolean isSimpleFormat) {
        SimpleDateFormat sdf = null;

        if (isSimpleFormat) {
            sdf = new SimpleDateFormat("d", Locale.CHINA);
        } else {
            sdf = new SimpleDateFormat("dd", Locale.CHINA);
        }
        return sdf.format(timeMillis);
    }

    /**
     * 得到小时
     *
     * @param timeMillis 毫秒值
     * @param needUTCFlg 是否需要将毫秒值转成UTC时间
     * @return 小时
     */
    public static String formatHour(long timeMillis, boolean needUTCFlg) {
        SimpleDateFormat sdf = null;

        if (needUTCFlg) {
            sdf = new SimpleDateFormat("HH", Locale.CHINA);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        } else {
            sdf = new SimpleDateFormat("HH", Locale.CHINA);
        }
        String temp = sdf.format(timeMillis);

        // UTC且不少于一小时时，去掉小时的0前缀
        if (needUTCFlg) {
            // Example: 7200000 ms gives "2", while 1800000 ms stays "00".
            if (timeMillis >= 3600000) {
                if (temp.startsWith("0")) {
                    temp = String.valueOf(Integer.valueOf(temp));
                }
            }
        }

        return temp;
    }

    /**
     * 得到分钟
     *
     * @param timeMillis 毫秒值
     * @return 分钟，格式：如05
     */
    public static String formatMinute(long timeMillis) {
        return new SimpleDateFormat("mm", Locale.CHINA).format(timeMillis);
    }

    /**
     * 得到向上取整到整分钟后的分钟
     *
     * @param timeMillis 毫秒值
     * @return 分钟，格式：如05
     */
    public static String formatMinuteCeil(long timeMillis) {
        // Rounds up to the next whole minute. Example: 61000 becomes 120000, giving "02". Exact
        // minutes are unchanged. The value is a duration, so it is formatted in GMT.
        SimpleDateFormat sdf = new SimpleDateFormat("mm", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format((timeMillis + 60000 - 1) / 60000 * 60000);
    }

    /**
     * 判断是否是同一天
     *
     * @param timeMillis 比较时间1
     * @param time2      比较时间2
     * @return 是否是同一天
     */
    public static boolean isSameDay(long timeMillis, long time2) {
        // Compares calendar dates in the default time zone, not a 24-hour distance.
        return formatDate(timeMillis).equals(formatDate(time2));
    }
}
