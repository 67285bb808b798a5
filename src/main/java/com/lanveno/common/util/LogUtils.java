/*
 * Logs through SLF4J without doing the work on the caller's thread. Each method wraps the call in
 * a Runnable posted to the application's second handler; when it runs, it looks up a logger named
 * by the tag and writes the message at the chosen level. Calls therefore return before anything is
 * written, and entries appear in the order the handler runs them.
 */
package com.lanveno.common.util;

import com.lanveno.vservice.VAppImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
	/**
	 * Requires VAppImpl's app and its second handler to exist, and every logging method depends on
	 * this.
	 */
	private static void postToHandler(Runnable runnable){
		VAppImpl.getApp().getSecondHandler().post(runnable);
	}
	
	public static void debug2(final String tag, final String msg){
		postToHandler(new Runnable(){
			public void run() {
				// The logger is looked up by tag on each run rather than cached, so the tag alone
				// names the output category.
				Logger logger = LoggerFactory.getLogger(tag);
				logger.debug(msg);
			}
		});
	}
	
	public static void error2(final String tag, final String msg){
		postToHandler(new Runnable(){
			public void run() {
				Logger logger = LoggerFactory.getLogger(tag);
				logger.error(msg);
			}
		});
	}
	
	/**
	 * The throwable-only variants log an empty message with the stack trace attached.
	 */
	public static void logThrowable(final String tag, final Throwable throwable){
		postToHandler(new Runnable() {
			public void run() {
				Logger logger = LoggerFactory.getLogger(tag);
				logger.error("", throwable);
			}
		});
	}
	
	public static void logErrorWithThrowable(final String tag, final String msg, final Throwable throwable){
		postToHandler(new Runnable() {
			public void run() {
				Logger logger = LoggerFactory.getLogger(tag);
				logger.error(msg, throwable);
			}
		});
	}
	
	public static void info2(final String tag, final String msg){
		postToHandler(new Runnable() {
			public void run() {
				Logger logger = LoggerFactory.getLogger(tag);
				logger.info(msg);
			}
		});
	}
	
	public static void trace2(final String tag, final String msg){
		postToHandler(new Runnable() {
			public void run() {
				Logger logger = LoggerFactory.getLogger(tag);
				logger.trace(msg);
			}
		});
	}
	
	public static void warn2(final String tag, final String msg){
		postToHandler(new Runnable() {
			public void run() {
				Logger logger = LoggerFactory.getLogger(tag);
				logger.warn(msg);
			}
		});
	}
	
	public static void warnThrowable(final String tag, final Throwable throwable){
		postToHandler(new Runnable() {
			public void run() {
				Logger logger = LoggerFactory.getLogger(tag);
				logger.warn("", throwable);
			}
		});
	}

	public static void warnWithThrowable(final String tag, final String msg, final Throwable throwable){
		postToHandler(new Runnable() {
			public void run() {
				Logger logger = LoggerFactory.getLogger(tag);
				logger.warn(msg, throwable);
			}
		});
	}
}
