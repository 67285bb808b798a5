package com.lanveno.common.contacts;

import android.view.Window;
import android.view.WindowManager;

/**
 * Window style of the phone-side activities. A window with the custom title bar draws under a
 * translucent status bar (the title bar pads itself by the status bar height); one without keeps
 * the normal status bar.
 */
public class WindowStyler {
	private static final WindowStyler instance = new WindowStyler();

	public static WindowStyler getInstance() {
		return instance;
	}

	public void applyWindowStyle(Window window, boolean hasTitle) {
		if (hasTitle) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
