/*
 * Holds a static instance and a Timer. release cancels the timer under lock and clears both, and
 * later calls find no instance and do nothing.
 */
package com.lanveno.vservice.event;

import java.util.Timer;

public class TimerPolicy {

    private static TimerPolicy instance = null;
    private static byte[] lock = new byte[0];

    private Timer timer;

    public void release() {
        if(null != instance) {
            synchronized(lock) {
                if(null != instance) {
                    if (null != timer) {
                        timer.cancel();
                        timer = null;
                    }
                    instance = null;
                }
            }
        }
    }
}
