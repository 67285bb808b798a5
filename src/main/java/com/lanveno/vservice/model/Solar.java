package com.lanveno.vservice.model;

/**
 * Plain Gregorian date holder, the counterpart of Lunar. Month is 1-12.
 */
public class Solar {
	public int year;
	public int month;
	public int day;

	public Solar(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
}
