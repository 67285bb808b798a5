package com.lanveno.common.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.lanveno.vservice.meizu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static class Plain extends Page {
        Plain(Context context, Bundle args) { super(context, args); }
        @Override public void onCreate() { setContentView(R.layout.widget_default_title_text); }
    }

    static class Specific extends SpecificPage {
        Specific(Context context, Bundle args) { super(context, args); }
        @Override public void onCreate() { setContentView(R.layout.widget_default_title_text); }
    }

    @Test
    public void pageScalesInAboutItsPivotAndHidesWhenStopped() {
        Bundle args = new Bundle();
        args.putParcelable("key.PAGE_SCALE_PIVOT", new PointF(40, 60));
        Page page = new Plain(context, args);
        page.onCreate();
        View view = page.getView();
        assertNotNull(page.transitionEnterAnim(view, true));
        assertEquals(40f, view.getPivotX(), 0f);
        assertEquals(60f, view.getPivotY(), 0f);
        assertEquals(0f, view.getScaleX(), 0f);
        page.onStop();
        assertEquals(View.GONE, view.getVisibility());
        page.onStart();
        assertEquals(View.VISIBLE, view.getVisibility());
        page.setEnableAnimation(false);
        assertNull(page.transitionEnterAnim(view, true));
        page.onDestroyView();
        assertNull(page.getView());
    }

    @Test
    public void specificPageFadesInUnlessOpenedByTheCover() {
        Page fading = new Specific(context, new Bundle());
        fading.onCreate();
        View view = fading.getView();
        assertNotNull(fading.transitionEnterAnim(view, true));
        assertEquals(0f, view.getAlpha(), 0f);
        assertEquals(1f, view.getScaleX(), 0f);

        Bundle cover = new Bundle();
        cover.putBoolean("key.COVER_TO_ADD_PAGE", true);
        Page covered = new Specific(context, cover);
        covered.onCreate();
        assertNull(covered.transitionEnterAnim(covered.getView(), true));
    }
}
