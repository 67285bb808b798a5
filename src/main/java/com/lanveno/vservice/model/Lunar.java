/*
 * Mutable holder for a lunar date: year, month, day and a leap flag.
 */
package com.lanveno.vservice.model;

public class Lunar {
	public int year;
	public int month;
	public int day;
	public boolean isleap;
}
