/*
 * Robolectric tests of the clock on the closed cover. They check the saved style showing the
 * current time, picking a style in the setting pager, the hourly turn of the random clock, and a
 * festival clock that replaces the saved style on its date. Each test activates a session, closes
 * the cover and waits in awaitClock for the clock view, which is built on worker threads and
 * attached on the main looper. drawnTexts renders a clock and reads back the strings it drew.
 * tearDown releases the cover pages and the clock manager singleton so no state carries over.
 */
package com.lanveno.vservice.ui.page;

import static com.lanveno.vservice.ui.page.CoverPages.current;
import static com.lanveno.vservice.ui.page.CoverPages.tap;
import static com.lanveno.vservice.ui.page.CoverPages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveno.common.listener.DateTimeListener;
import com.lanveno.common.ui.page.Page;
import com.lanveno.common.util.DateUtil;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.manager.ClockManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.ui.widget.clock.BaseClockStyle;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFestival;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFive;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFlower;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFour;
import com.lanveno.vservice.ui.widget.clock.ClockStyleMeizuTwo;
import com.lanveno.vservice.ui.widget.clock.ClockStyleNine;
import com.lanveno.vservice.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

/** The clock jobs in the cover's clock window, after a successful activation. */
@RunWith(RobolectricTestRunner.class)
public class ClockPageTest {

    @Before
    public void setUp() {
        CoverPages.activate();
    }

    @After
    public void tearDown() {
        CoverPages.release();
        ClockManager.getInstance().release();
    }

    /** Clocks are built on worker threads and attached on the main looper. */
    private static BaseClockStyle awaitClock(ViewGroup container) throws InterruptedException {
        // Up to 500 rounds of idling plus 10 ms sleeps, about 5 s. It returns the first child once
        // it is a clock; otherwise it fails with the container in the message.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (container.getChildCount() > 0 && container.getChildAt(0) instanceof BaseClockStyle) {
                return (BaseClockStyle) container.getChildAt(0);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no clock in " + container);
    }

    private static BaseClockStyle shownClock() throws InterruptedException {
        return awaitClock((ViewGroup) view(R.id.layout_clock_container));
    }

    private static List<String> drawnTexts(View clock) {
        // Measures and lays the clock out at exactly 360x360 before drawing, since a view that was
        // never laid out draws at zero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888));
        clock.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        clock.layout(0, 0, 360, 360);
        clock.draw(canvas);
        // The cast to the legacy shadow works only under the legacy graphics mode, whose canvas
        // keeps a history of drawn text.
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void coverShowsTheCurrentTimeInTheSavedStyle() throws Exception {
        Preferences.setClockStyleId(12);
        long before = System.currentTimeMillis();
        CoverPages.coverClosed();

        BaseClockStyle clock = shownClock();
        assertTrue(clock instanceof ClockStyleFive);
        List<String> texts = drawnTexts(clock);
        // The minute may turn while the clock is being built, so either the time read before
        // closing or the time now is accepted.
        assertTrue(texts.toString(), texts.contains(DateUtil.formatTime12h(before))
                || texts.contains(DateUtil.formatTime12h(System.currentTimeMillis())));
        // Style id 12 also sets the page's theme colour from mClockThemeColor at that same index.
        assertEquals(ClockStyleData.mClockThemeColor[12], current().getThemeColor());
        assertEquals(View.VISIBLE, view(R.id.iv_clock_item_dial).getVisibility());
    }

    @Test
    public void settingPageListsTheStylesAndATapSavesOneForTheClock() throws Exception {
        Preferences.setClockStyleId(22);
        CoverPages.coverClosed();
        Page main = current();
        tap(R.id.ibtn_main_menu_clock);
        assertTrue(current() instanceof ClockSettingPage);

        // the pager opens on the saved style; the next one in the show list is beside it
        ViewPager pager = (ViewPager) current().findViewById(R.id.vp_clocksetting_clocks);
        // The current item is CLOCK_AMOUNT * 100 + p, where p is style 22's place in the show
        // list. With p of 3 and a CLOCK_AMOUNT of 10, that would be 1003.
        int position = ClockStyleData.CLOCK_SHOW_INDEX.indexOf(22);
        assertEquals(ClockStyleData.CLOCK_AMOUNT * 100 + position, pager.getCurrentItem());
        int nextId = ClockStyleData.CLOCK_SHOW_INDEX.get(position + 1);
        String name = ClockManager.getInstance().getClockNames()[nextId];
        View item = null;
        // Only pages the pager has built are its children, so the neighbour is found by its title
        // among them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.tv_clocksetting_id);
            if (name.equals(title.getText().toString())) {
                item = pager.getChildAt(i);
            }
        }
        assertNotNull("no page titled " + name, item);

        // Tapping the neighbour's clock must save its id, return to the main page, and show the
        // clock for that id.
        awaitClock((ViewGroup) item.findViewById(R.id.layout_clock_item_container)).performClick();
        CoverPages.idle();
        assertEquals(nextId, Preferences.getClockStyleId());
        assertSame(main, current());
        assertTrue(shownClock() instanceof ClockStyleMeizuTwo);
    }

    @Test
    public void randomClockTurnsOverOnTheHourlyTick() throws Exception {
        Context context = VAppImpl.getApp().getContext();
        Preferences.setClockStyleId(21);
        // A stored random index of 0 fixes which clock appears first for the random style 21.
        Preferences.getPrefs().edit().putInt("key.RANDOM_CLOCK_INDEX", 0).commit();
        CoverPages.coverClosed();
        assertTrue(shownClock() instanceof ClockStyleFour); // show list [0] = 11

        // Dating the last turn two hours back makes the next time tick count as a new hour, so the
        // index moves from 0 to 1.
        ClockManager.getInstance().saveRandomClockTime(System.currentTimeMillis() - 2 * 3600 * 1000L);
        DateTimeListener.getInstance(context).onReceive(context, new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(1, ClockManager.getInstance().getRandomClockIndex());
        assertTrue(shownClock() instanceof ClockStyleFlower); // show list [1] = 17
    }

    @Test
    public void festivalDateShowsTheFestivalClockUntilAStyleIsPicked() throws Exception {
        Preferences.setClockStyleId(16);
        // Setting the update clock time to 0 lets a festival date take over from the saved style.
        Preferences.setUpdateClockTime(0);
        CoverPages.coverClosed();
        // A date that is not a festival keeps the saved style. onResume makes the page rebuild its
        // clock.
        ClockManager.getInstance().updateFestivalState(2025, 3, 3);
        current().onResume();
        assertTrue(shownClock() instanceof ClockStyleNine);

        // the date turns to the Spring Festival
        ClockManager.getInstance().updateFestivalState(2025, 1, 29);
        current().onResume();
        BaseClockStyle clock = shownClock();
        assertTrue(clock instanceof ClockStyleFestival);
        assertTrue(drawnTexts(clock).contains("Spring Festival"));
        // While the festival clock shows, the dial image is hidden.
        assertEquals(View.GONE, view(R.id.iv_clock_item_dial).getVisibility());

        // a style picked today hides it again
        Preferences.setClockStyleId(16);
        // Saving the style again counts as a pick today, so the next resume brings style 16 back.
        current().onResume();
        assertTrue(shownClock() instanceof ClockStyleNine);
    }
}
