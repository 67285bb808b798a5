/*
 * Classifies a calendar day as a fixed solar festival (codes 0 to 2) or a lunar festival (codes 20
 * to 22), with -1 for neither, and caches the result together with the time of the check in a
 * lazily created singleton. updateForTime splits a timestamp into year, 1-based month and day and
 * hands them to updateForDate. getFestivalType recomputes when the cached check was not made
 * today. isFestivalToday further requires that Preferences.getUpdateClockTime is not today.
 */
package com.lanveno.vservice.event;

import com.lanveno.common.util.DateUtil;
import com.lanveno.vservice.model.Lunar;
import com.lanveno.vservice.model.Solar;
import com.lanveno.vservice.utils.LunarCalendar;
import com.lanveno.vservice.utils.Preferences;

import java.util.GregorianCalendar;

public class FestivalPolicy {

    private static FestivalPolicy instance;

    private FestivalPolicy() {
    }

    /**
     * The -1 start value means no festival; lastCheckTime starts at 0, so the first
     * getFestivalType call recomputes unless now falls on the same day as time 0.
     */
    private int cachedType = -1;
    private long lastCheckTime;

    public static FestivalPolicy getInstance() {
        if(null == instance) {
            instance = new FestivalPolicy();
        }
        return instance;
    }

    public static void release() {
        if(null != instance) {
            instance = null;
        }
    }

    /**
     * 计算指定时间所在日期的节日类型并缓存
     * @param newTime 时间戳，毫秒数
     * @return 当天是否为节日
     */
    public boolean updateForTime(long newTime) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(newTime);
        int year = calendar.get(GregorianCalendar.YEAR);
        int month = calendar.get(GregorianCalendar.MONTH);
        // GregorianCalendar.MONTH counts from 0, so January gives 0 and is shifted to the 1 to 12
        // range the festival checks compare against.
        month++;
        int date = calendar.get(GregorianCalendar.DATE);
        return updateForDate(year, month, date);
    }

    public boolean updateForDate(int year, int month, int date) {
        boolean eventCome = false;
        int fixedType = getFixedFestival(year, month, date);
        int type = fixedType;
        // Fixed festivals take priority, and the lunar conversion runs only when no fixed festival
        // matched.
        if(-1 == type) {
            type = getLunarFestival(year, month, date);
        }
        if(-1 != type) {
            eventCome = true;
        }
        // A -1 result is cached too, so a plain day replaces the type cached for an earlier
        // festival day.
        cachedType = type;
        lastCheckTime = System.currentTimeMillis();
        return eventCome;
    }

    /**
     * -1 表示不在固定节日(新年1/1，情人节2/14，清明)里。
     * @param year
     * @param month 1-12
     * @param date
     * @return 新年0，情人节1，清明2
     */
    private int getFixedFestival(int year, int month, int date) {
        if(1 == month && 1 == date) {
            return 0;
        }
        if(2 == month && 14 == date) {
            return 1;
        }
        if(4 == month) {
            if(date >= 4 || date <= 5) {
                // April returns 2 only on the day LunarCalendar.getQingmingDay gives for that
                // year.
                if(LunarCalendar.getQingmingDay(year) == date) {
                    return 2;
                }
            }
        }
        return -1;
    }

    /**
     * 春节，元宵，除夕
     * @param year 公历年
     * @param month 公历月，1-->1月
     * @param date
     * @return 春节20，元宵21，除夕22，否则-1
     */
    private int getLunarFestival(int year, int month, int date) {
        // Converts the solar date to a lunar one so that lunar month and day can be compared.
        Solar newSolar = new Solar(year, month, date);
        Lunar newLunar = LunarCalendar.solarToLunar(newSolar);
        int newMonth = newLunar.month;
        int newDate = newLunar.day;
        if(1 == newMonth && 1 == newDate) {
            return 20;
        }else if(1 == newMonth && 15 == newDate) {
            return 21;
        }else if(12 == newMonth) {
            if(newDate > 28) {
                if (LunarCalendar.getLastDayOfLunarYear(year) == newDate) {
                    return 22;
                }
            }
        }
        return -1;
    }

    /**
     * @return 节日类型，-1 表示无；lastCheckTime 不在今天时重新计算
     */
    public int getFestivalType() {
        // When the last check was made on an earlier day, the current time is classified first, so
        // the cache follows the date.
        if(!DateUtil.isSameDay(lastCheckTime, System.currentTimeMillis())) {
            updateForTime(System.currentTimeMillis());
        }
        return cachedType;
    }

    /**
     *
     * @return 今天是否有节日，并且 getUpdateClockTime 不在今天
     */
    public boolean isFestivalToday() {
        // Both conditions must hold. For example, a festival today gives false if the update clock
        // time also falls today.
        return -1 !=  getFestivalType() &&
                !DateUtil.isSameDay(Preferences.getUpdateClockTime(),System.currentTimeMillis());
    }

}
