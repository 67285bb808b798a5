/*
 * Holds the geometry of the app's circle and status region on screen. Values are read once from
 * dimension resources, then corrected per device using the phone code from PlatformUtils. A lazily
 * created singleton does all the work in its constructor: base sizes first, then the width, Y and
 * offset corrections, then the status region, which reads the same context. There are no setters,
 * so every getter returns the values fixed at construction.
 */
package com.lanveno.vservice.screen;

import android.content.Context;

import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.utils.PlatformUtils;

@SuppressWarnings({"WeakerAccess"})
public class ScreenLayout {

    // Zero-length array used only as the monitor guarding creation of the instance.
    private static final byte[] lock = new byte[0];

    private static ScreenLayout instance;

    // Field initializers run before the constructor body, so context is set before the dimension
    // reads and before StatusRegion uses it.
    private Context context = VAppImpl.getApp().getContext();

    private int circleWidth;
    private int circleY;
    private int circleOffset;

    private StatusRegion statusRegion;

    // Sizes are in pixels, as getDimensionPixelSize returns them. circleOffset starts at 0, so its
    // adjustment is measured from zero.
    private ScreenLayout() {
        circleWidth = context.getResources().getDimensionPixelSize(R.dimen.app_circle_width);
        circleY = context.getResources().getDimensionPixelSize(R.dimen.app_circle_y);
        circleOffset = 0;

        // The corrections add to the loaded resource values, so they must run after the reads
        // above.
        adjustCircleWidth();
        adjustCircleY();
        adjustCircleOffset();

        // StatusRegion is an inner class that reads this object's context, so it is created last.
        statusRegion = new StatusRegion();
    }

    // Double-checked creation. The first caller builds the instance and reads resources, and later
    // calls return the same object.
    public static ScreenLayout getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ScreenLayout();
                }
            }
        }
        return instance;
    }

    // Per-device correction of the circle width, keyed by phone code.
    private void adjustCircleWidth() {
        int circleWidth = this.circleWidth;
        int type = PlatformUtils.getPhoneCode();
        // Codes not listed keep the resource width. A resource width of 400 becomes 434 on code
        // 707.
        if (type == 701) {
            circleWidth += 2;
        } else if (type == 702) {
            circleWidth += 18;
        } else if (type == 705) {
            circleWidth += 18;
        } else if (type == 703) {
            circleWidth += 20;
        } else if (type == 704) {
            circleWidth += 24;
        } else if (type == 706) {
            circleWidth += 20;
        } else if (type == 707) {
            circleWidth += 34;
        } else if (type == 708) {
            circleWidth += 20;
        } else if (type == 709) {
            circleWidth += 22;
        } else if (type == 710) {
            circleWidth += 32;
        }
        this.circleWidth = circleWidth;
    }

    // Per-device correction of the circle Y position, keyed by phone code.
    private void adjustCircleY() {
        int circleY = this.circleY;
        int type = PlatformUtils.getPhoneCode();
        // Unlisted codes keep the resource Y. Code 710 shifts it the most, by 44 pixels.
        if (type == 701) {
            circleY += 21;
        } else if (type == 702) {
            circleY += 8;
        } else if (type == 703) {
            circleY += 18;
        } else if (type == 704) {
            circleY += 20;
        } else if (type == 705) {
            circleY += 8;
        } else if (type == 706) {
            circleY += 22;
        } else if (type == 707) {
            circleY += 10;
        } else if (type == 708) {
            circleY += 15;
        } else if (type == 709) {
            circleY += 18;
        } else if (type == 710) {
            circleY += 44;
        }
        this.circleY = circleY;
    }

    // Starting from 0, code 706 ends at -4, 707 at -2, 708 at 2, and 702 and 705 at 4. All other
    // codes stay at 0.
    private void adjustCircleOffset() {
        int circleOffset = this.circleOffset;
        int type = PlatformUtils.getPhoneCode();
        if (type == 701) {
            // No offset adjustment for phone code 701.
        } else if (type == 702) {
            circleOffset += 4;
        } else if (type == 705) {
            circleOffset += 4;
        } else if (type == 707) {
            circleOffset -= 2;
        } else if (type == 706) {
            // Assigns rather than adds. Because the start is 0, the result equals subtracting 4.
            circleOffset = -4;
        } else if (type == 708) {
            circleOffset += 2;
        }
        this.circleOffset = circleOffset;
    }

    public int getCircleWidth() {
        return circleWidth;
    }

    // Returns the same value as getCircleWidth, since no separate circle height is stored.
    public int getCircleSize() {
        return circleWidth;
    }

    public int getCircleY() {
        return circleY;
    }

    public int getCircleOffset() {
        return circleOffset;
    }

    public StatusRegion getStatusRegion() {
        return statusRegion;
    }

    // A non-static inner class, so it needs an enclosing ScreenLayout and uses that object's
    // context for its resource reads.
    public class StatusRegion {

        private int statusWidth;
        private int statusHeight;
        private int statusOffset;
        private int statusY;

        /**
         * statusOffset is not read from resources. It keeps Java's default of 0 until
         * adjustStatusOffset runs.
         */
        public StatusRegion() {
            statusWidth = context.getResources().getDimensionPixelSize(R.dimen.app_status_region_width);
            statusHeight = context.getResources().getDimensionPixelSize(R.dimen.app_status_region_height);
            statusY = context.getResources().getDimensionPixelSize(R.dimen.app_status_region_y);

            adjustStatusOffset();
        }

        /**
         * Only code 708 gets a correction, which leaves the offset at 4. Every other code keeps 0.
         */
        private void adjustStatusOffset() {
            int type = PlatformUtils.getPhoneCode();
            if (type == 708) {
                statusOffset += 4;
            }
        }

        public int getStatusWidth() {
            return statusWidth;
        }

        public int getStatusHeight() {
            return statusHeight;
        }

        public int getStatusOffset() {
            return statusOffset;
        }

        public int getStatusY() {
            return statusY;
        }

    }

}
