/*
 * Builds the clock guide for an activity by always returning a new DefaultClockGuide, which gets
 * the activity and the show flag unchanged.
 */
package com.lanveno.vservice.factory;

import android.app.Activity;

import com.lanveno.vservice.model.ClockGuide.BaseClockGuide;
import com.lanveno.vservice.model.ClockGuide.DefaultClockGuide;

public class ClockGuideFactory {

    public BaseClockGuide createClockGuide(Activity activity, boolean show) {
        return new DefaultClockGuide(activity, show);
    }

}
