/*
 * Checks that the base activity can still show its loading dialog after a trip to the background
 * with saved state.
 */
package com.lanveno.common.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.activity.setting.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The phone-side base activity after a trip to the background. */
@RunWith(RobolectricTestRunner.class)
public class BaseUiTest {

    @Test
    public void loadingDialogShowsAfterTheScreenCameBackFromTheBackground() {
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class).setup();
        // Saving state before stop, then restarting, starting and resuming, replays a return from
        // the background; the dialog is shown only after resume.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        UpdateActivity update = controller.get();
        // No loading dialog exists yet, so the later lookup proves this call added it.
        assertNull(update.getSupportFragmentManager().findFragmentByTag(BaseFragmentActivity.TAG_LOADING_DLG));
        update.showLoadingDialog(update.getString(R.string.check_update_loading));
        // Idling lets the pending fragment transaction run before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(update.getSupportFragmentManager().findFragmentByTag(BaseFragmentActivity.TAG_LOADING_DLG));
    }
}
