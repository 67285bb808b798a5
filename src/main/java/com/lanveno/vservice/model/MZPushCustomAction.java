/*
 * Holder for an activity-launch description; the inner class is non-static, so creating one needs
 * an outer instance.
 */
package com.lanveno.vservice.model;

public class MZPushCustomAction {
	public ActivityConfig activity;

	public class ActivityConfig {
		public boolean isBundle;
		public String packageName;
		public String action;
		public String data;
		public String category;
		public String extra;
		public String flag;
		public String className;
	}
}
