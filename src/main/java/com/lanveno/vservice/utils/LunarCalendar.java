package com.lanveno.vservice.utils;

import android.icu.util.ChineseCalendar;

import com.lanveno.vservice.model.Lunar;
import com.lanveno.vservice.model.Solar;

import java.util.GregorianCalendar;

/**
 * Chinese lunar dates on top of the platform's ICU ChineseCalendar.
 */
public class LunarCalendar {

	/** ICU counts extended years from 2637 BC; this offset turns them into Gregorian-style years. */
	private static final int EXTENDED_YEAR_OFFSET = 2637;

	/**
	 * @param solar Gregorian date, month 1-12
	 * @return the lunar date, month 1-12, with isleap set for a leap month
	 */
	public static Lunar solarToLunar(Solar solar) {
		GregorianCalendar gc = new GregorianCalendar(solar.year, solar.month - 1, solar.day, 12, 0);
		ChineseCalendar cc = new ChineseCalendar(gc.getTime());
		Lunar lunar = new Lunar();
		lunar.year = cc.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
		lunar.month = cc.get(ChineseCalendar.MONTH) + 1;
		lunar.day = cc.get(ChineseCalendar.DAY_OF_MONTH);
		lunar.isleap = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		return lunar;
	}

	/**
	 * The last day (29 or 30) of the lunar year that ends in the given Gregorian year, i.e. the
	 * length of the 12th lunar month, whose end always falls in January or February.
	 */
	public static int getLastDayOfLunarYear(int year) {
		ChineseCalendar cc = new ChineseCalendar();
		cc.clear();
		cc.set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
		cc.set(ChineseCalendar.MONTH, 0);
		cc.set(ChineseCalendar.DAY_OF_MONTH, 1);
		cc.add(ChineseCalendar.DAY_OF_MONTH, -1);
		return cc.get(ChineseCalendar.DAY_OF_MONTH);
	}

	/**
	 * The April day of the Qingming solar term (4 or 5, rarely 6), by the common
	 * [Y * 0.2422 + C] - [Y / 4] rule, where Y is the year within its century.
	 */
	public static int getQingmingDay(int year) {
		int y = year % 100;
		double c = year >= 2000 ? 4.81 : 5.59;
		return (int) (y * 0.2422 + c) - y / 4;
	}

}
