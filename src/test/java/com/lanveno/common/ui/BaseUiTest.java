package com.lanveno.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.common.ui.dialog.BaseDialogFragment;
import com.lanveno.common.ui.dialog.DialogAlertFragment;
import com.lanveno.vservice.meizu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
/** Dialog click routing, the loading dialog and bubble toasts of the phone-side base activity. */
public class BaseUiTest {
    static final List<String> clicks = new ArrayList<>();

    public static class Host extends BaseFragmentActivity implements BaseDialogFragment.OnFragmentDialogClick {
        @Override
        public boolean onDialogClick(int id, Bundle option) {
            clicks.add("activity " + id);
            return false;
        }
    }

    /** Consumes the clicks of button 1 only. */
    public static class Parent extends Fragment implements BaseDialogFragment.OnFragmentDialogClick {
        @Override
        public boolean onDialogClick(int id, Bundle option) {
            clicks.add("parent " + id);
            return id == 1;
        }
    }

    @Test
    public void alertClickGoesToParentFragmentThenActivityAndUnconsumedClickDismisses() {
        clicks.clear();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Parent parent = new Parent();
        host.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        DialogAlertFragment alert = new DialogAlertFragment.Builder().setTitle("Title").setMessage("Retry?")
                .setPositiveButtonText("OK", 1).setNegativeButtonText("Cancel", 2).create();
        alert.show(parent.getChildFragmentManager(), "alert");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Retry?", ((TextView) alert.getDialog().findViewById(R.id.dlg_message)).getText().toString());

        alert.getDialog().findViewById(R.id.dlg_btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(parent.getChildFragmentManager().findFragmentByTag("alert"));

        alert.getDialog().findViewById(R.id.dlg_btn_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[parent 1, parent 2, activity 2]", clicks.toString());
        assertNull(parent.getChildFragmentManager().findFragmentByTag("alert"));
    }

    @Test
    public void loadingDialogShowsAfterTheActivityCameBackFromTheBackground() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        controller.get().showLoadingDialog("Loading");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(BaseFragmentActivity.TAG_LOADING_DLG));
    }

    @Test
    public void bubbleShowsTheMessageAtTheTopWithTheDoneIcon() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.showBubbleSucc(R.string.ok);
        Toast toast = ShadowToast.getLatestToast();
        View view = toast.getView();
        assertEquals(host.getString(R.string.ok), ((TextView) view.findViewById(R.id.toast_text)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.toast_imageView).getVisibility());
        assertEquals(android.view.Gravity.TOP, toast.getGravity());
    }
}
