package com.lanveno.vservice.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveno.common.listener.DateTimeListener;
import com.lanveno.common.util.DateUtil;
import com.lanveno.common.util.StorageUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.widget.clock.BaseClockStyle;
import com.lanveno.vservice.ui.widget.clock.ClockStyleCustom;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFestival;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFive;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFlower;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFour;
import com.lanveno.vservice.ui.widget.clock.ClockStyleNine;
import com.lanveno.vservice.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The clock jobs on the cover, through the pages as PageManager builds them, with the state a
 * successful activation leaves stored first.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockPageTest {

    private static final int SIZE = 360;

    private Context mContext;
    private FrameLayout mContainer;
    private final List<com.lanveno.common.ui.page.Page> mPages = new ArrayList<>();

    @Before
    public void setUp() {
        mContext = VAppImpl.getApp().getContext();
        Preferences.setProductCode("android_204");
        Preferences.setSid("test-vid");
        Preferences.setVkey("test-vkey");
        mContainer = new FrameLayout(mContext);
        PageManager.getInstance().setContainer(mContainer);
    }

    @After
    public void tearDown() {
        for (com.lanveno.common.ui.page.Page page : mPages) {
            page.onDestroyView();
        }
        ClockManager.getInstance().release();
    }

    private <T extends com.lanveno.common.ui.page.Page> T open(Class<T> pageClass) {
        @SuppressWarnings("unchecked")
        T page = (T) PageManager.getInstance().createPage(pageClass, null);
        page.onCreate();
        page.onStart();
        page.onResume();
        layout(page.getView());
        mPages.add(page);
        return page;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, SIZE, SIZE);
    }

    /** Clocks are built on worker threads and attached on the main looper. */
    private static BaseClockStyle awaitClock(ViewGroup container) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (container.getChildCount() > 0 && container.getChildAt(0) instanceof BaseClockStyle) {
                return (BaseClockStyle) container.getChildAt(0);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no clock in " + container);
    }

    private static BaseClockStyle clockOf(ClockPage page) throws InterruptedException {
        return awaitClock((ViewGroup) page.findViewById(R.id.layout_clock_container));
    }

    private static List<String> drawnTexts(View clock) {
        layout(clock);
        Canvas canvas = new Canvas(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888));
        clock.draw(canvas);
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void clockPage_showsTheCurrentTimeInTheSavedStyle() throws Exception {
        Preferences.setClockStyleId(12);
        long before = System.currentTimeMillis();
        ClockPage page = open(ClockPage.class);

        BaseClockStyle clock = clockOf(page);
        assertTrue(clock instanceof ClockStyleFive);
        List<String> texts = drawnTexts(clock);
        assertTrue(texts.toString(), texts.contains(DateUtil.formatTime12h(before))
                || texts.contains(DateUtil.formatTime12h(System.currentTimeMillis())));
        assertEquals(ClockStyleData.mClockThemeColor[12], page.getThemeColor());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_clock_item_dial).getVisibility());
    }

    @Test
    public void everyStyleIdDraws() {
        for (int id = 0; id < ClockStyleData.EDGE_OF_EACH_STYLE[16]; id++) {
            BaseClockStyle clock = ClockManager.getInstance().createClockStyle(id);
            assertNotNull("style " + id, clock.getClockInfo());
            drawnTexts(clock);
            clock.setScaleSize(0.57f);
            drawnTexts(clock);
            clock.destroy();
        }
    }

    @Test
    public void settingPage_listsStylesAndATapSavesOneForTheClockPage() throws Exception {
        Preferences.setClockStyleId(22);
        ClockPage clockPage = open(ClockPage.class);
        ClockSettingPage settingPage = open(ClockSettingPage.class);

        // the pager opens on the saved style; move to the next one in the show list
        android.support.v4.view.ViewPager pager =
                (android.support.v4.view.ViewPager) settingPage.findViewById(R.id.vp_clocksetting_clocks);
        int position = ClockStyleData.CLOCK_SHOW_INDEX.indexOf(22);
        assertEquals(ClockStyleData.CLOCK_AMOUNT * 100 + position, pager.getCurrentItem());
        int nextId = ClockStyleData.CLOCK_SHOW_INDEX.get(position + 1);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        layout(settingPage.getView());

        String name = ClockManager.getInstance().getClockNames()[nextId];
        View item = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.tv_clocksetting_id);
            if (name.equals(title.getText().toString())) {
                item = pager.getChildAt(i);
            }
        }
        assertNotNull("no page titled " + name, item);
        BaseClockStyle preview = awaitClock((ViewGroup) item.findViewById(R.id.layout_clock_item_container));
        assertTrue(preview.performClick());
        assertEquals(nextId, Preferences.getClockStyleId());

        clockPage.onResume();
        assertEquals(ClockManager.getInstance().createClockStyle(nextId).getClass(), clockOf(clockPage).getClass());
    }

    @Test
    public void randomClock_turnsOverOnTheHourlyTick() throws Exception {
        Preferences.setClockStyleId(21);
        Preferences.getPrefs().edit().putInt("key.RANDOM_CLOCK_INDEX", 0).commit();
        ClockPage page = open(ClockPage.class);
        assertTrue(clockOf(page) instanceof ClockStyleFour); // CLOCK_SHOW_INDEX[0] = 11

        ClockManager.getInstance().saveRandomClockTime(System.currentTimeMillis() - 2 * 3600 * 1000L);
        DateTimeListener.getInstance(mContext).onReceive(mContext, new Intent(Intent.ACTION_TIME_TICK));

        assertEquals(1, ClockManager.getInstance().getRandomClockIndex());
        assertTrue(clockOf(page) instanceof ClockStyleFlower); // CLOCK_SHOW_INDEX[1] = 17
    }

    @Test
    public void festivalDate_showsTheFestivalClockUntilTheUserPicksOne() throws Exception {
        Preferences.setClockStyleId(16);
        Preferences.setUpdateClockTime(0);
        ClockPage page = open(ClockPage.class);
        ClockManager.getInstance().updateFestivalState(2025, 3, 3);
        page.onResume();
        assertTrue(clockOf(page) instanceof ClockStyleNine);

        // the date turns to the Spring Festival
        ClockManager.getInstance().updateFestivalState(2025, 1, 29);
        page.onResume();
        BaseClockStyle clock = clockOf(page);
        assertTrue(clock instanceof ClockStyleFestival);
        assertTrue(drawnTexts(clock).contains("Spring Festival"));
        assertEquals(View.GONE, page.findViewById(R.id.iv_clock_item_dial).getVisibility());

        // picking a style today hides the festival clock again
        Preferences.setClockStyleId(16);
        page.onResume();
        assertTrue(clockOf(page) instanceof ClockStyleNine);
    }

    @Test
    public void customClock_isRebuiltWhenThePhotoChanges() throws Exception {
        Preferences.setClockStyleId(19);
        ClockPage page = open(ClockPage.class);
        ClockStyleCustom first = (ClockStyleCustom) clockOf(page);
        assertFalse(first.isDifferBg());

        Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(StorageUtils.getCustomClockBgPath(mContext, "1"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(first.isDifferBg());
        page.onResume();
        ClockStyleCustom second = (ClockStyleCustom) clockOf(page);
        assertNotSame(first, second);
        assertFalse(second.isDifferBg());
        drawnTexts(second);
    }

    @Test
    public void pullingTheRingerPanelPastItsThresholdTogglesVibrate() throws Exception {
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ClockPage page = open(ClockPage.class);
        float circle = ScreenLayout.getInstance().getCircleSize();

        pull(page, circle * 0.5f);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        pull(page, circle);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        pull(page, circle);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    private static void pull(ClockPage page, float toY) {
        touch(page, MotionEvent.ACTION_DOWN, 1);
        touch(page, MotionEvent.ACTION_MOVE, toY / 2);
        touch(page, MotionEvent.ACTION_MOVE, toY);
        touch(page, MotionEvent.ACTION_MOVE, toY);
        touch(page, MotionEvent.ACTION_UP, toY);
        // let the panel roll back before the next gesture
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void touch(ClockPage page, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        page.onTouch(page.getView(), event);
        event.recycle();
    }
}
