/*
 * Keeps the app-wide clock face state: the chosen style id, whether today is a festival, and a
 * random mode that rotates styles once an hour. It builds clock views by finding which id range in
 * EDGE_OF_EACH_STYLE holds a style id, and it fills ClockInfo records from the parallel arrays in
 * ClockStyleData. A preference listener keeps the cached style id current. A DateTimeListener
 * callback re-checks festival state on each date change and advances the random clock on time
 * ticks, telling registered ClockCallback listeners either way. Festival state is shared through
 * the static CLOCK_SHOW_INDEX and CLOCK_AMOUNT, which setFestivalEnabled replaces and the index
 * helpers read.
 */
package com.lanveno.vservice.manager;

import static com.lanveno.vservice.model.ClockStyleData.CLOCK_AMOUNT;
import static com.lanveno.vservice.model.ClockStyleData.CLOCK_SHOW_INDEX;
import static com.lanveno.vservice.model.ClockStyleData.EDGE_OF_EACH_STYLE;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveno.common.listener.DateTimeListener;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.event.FestivalPolicy;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.ClockInfo;
import com.lanveno.vservice.model.ClockStyleData;
import com.lanveno.vservice.ui.widget.clock.BaseClockStyle;
import com.lanveno.vservice.ui.widget.clock.ClockStyleCustom;
import com.lanveno.vservice.ui.widget.clock.ClockStyleEight;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFestival;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFive;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFlower;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFour;
import com.lanveno.vservice.ui.widget.clock.ClockStyleFourteen;
import com.lanveno.vservice.ui.widget.clock.ClockStyleMeizuOne;
import com.lanveno.vservice.ui.widget.clock.ClockStyleMeizuThree;
import com.lanveno.vservice.ui.widget.clock.ClockStyleMeizuTwo;
import com.lanveno.vservice.ui.widget.clock.ClockStyleNine;
import com.lanveno.vservice.ui.widget.clock.ClockStyleOne;
import com.lanveno.vservice.ui.widget.clock.ClockStyleSeven;
import com.lanveno.vservice.ui.widget.clock.ClockStyleSix;
import com.lanveno.vservice.ui.widget.clock.ClockStyleThree;
import com.lanveno.vservice.ui.widget.clock.ClockStyleTwo;
import com.lanveno.vservice.utils.Preferences;

import java.util.ArrayList;
import java.util.Arrays;

public class ClockManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static ClockManager instance = null;

    /**
     * Lazily builds the single manager with double-checked locking on lock. The first call runs
     * the constructor, which reads preferences, sets the festival list and registers listeners.
     * After release() the next call builds and registers a fresh manager.
     */
    public static ClockManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ClockManager();
                }
            }
        }

        return instance;
    }

    /**
     * True only while the cached styleId is the random style; onTimeTick does nothing without it.
     */
    private boolean randomClockEnabled = false;
    /**
     * Cached copy of the saved style id, read at construction and refreshed by
     * onSharedPreferenceChanged.
     */
    private int styleId;
    /**
     * Result of the last festival check; onDateTimeChanged compares it before and after an update.
     */
    private boolean festivalToday = false;
    private Context context = null;
    private ClockInfo clockInfo = null;
    private DateTimeListener.DateTimeCallback timeListener = null;
    /**
     * Guards creation in getInstance and teardown in release. Static fields initialise in textual
     * order, so it exists before any getInstance call can run.
     */
    private static byte[] lock = new byte[0];

    // 构造函数
    private ClockManager() {
        context = VAppImpl.getApp().getContext();
        styleId = Preferences.getClockStyleId();

        // Festival state is set before listeners are registered, so CLOCK_SHOW_INDEX and
        // CLOCK_AMOUNT hold a list before the first tick or date change reads them.
        refreshFestivalState();

        registerListeners();

        // Depends on styleId being loaded above, because it decides whether random rotation is on.
        refreshRandomClockState();
    }

    /**
     * 回收资源
     */
    public void release() {
        // Undoes everything the constructor registered: the preference listener, the date/time
        // callback, the listener list and the festival policy. It holds the same lock as
        // getInstance, so a concurrent first call cannot interleave with it.
        synchronized (lock) {
            Preferences.getPrefs().unregisterOnSharedPreferenceChangeListener(this);

            if (timeListener != null) {
                DateTimeListener.getInstance(context).removeCallback(timeListener);
                timeListener = null;
            }

            if (callbacks != null) {
                callbacks.clear();
                callbacks = null;
            }

            FestivalPolicy.release();
            // Clearing the singleton makes the next getInstance build a new manager that registers
            // its listeners again.
            instance = null;
        }
    }

    private void registerListeners() {
        // 日期时间变化监听器
        timeListener = new DateTimeListener.DateTimeCallback() {
            @Override
            public void onTimeZoneChanged(String timeZone) {
                // nothing
            }

            @Override
            public void onHourTimeChanged(int year, int month, int day, int week, int hour) {
                // nothing
            }

            @Override
            public void onDateTimeChanged(int year, int month, int day, int dayOfWeek) {
                // 判断今天是否节日
                boolean oldFestivalToday = festivalToday;
                updateFestivalState(year, month, day);


                // 之前或现在是节日的时候，通知监听者
                if (oldFestivalToday || festivalToday) {
                    // Checking old or new state lets listeners hear both the start and the end of
                    // a festival day. Two ordinary days in a row fire nothing.
                    if (null != callbacks) {
                        int len = callbacks.size();
                        for (int i = 0; i < len; i++) {
                            callbacks.get(i).updateFestivalClock();
                        }
                    }
                }

            }

            @Override
            public void onTimeTick(long millisecond) {
                // Rotation runs only while the random style is selected; otherwise ticks are
                // ignored.
                if (randomClockEnabled) {
                    // 随机时钟被启用，且时钟到期，切换到下一个时钟样式
                    boolean isExpired = isRandomClockExpired();

                    if (isExpired) {
                        // Advancing saves the new index and also resets the switch time, so the
                        // next switch comes an hour after this one.
                        advanceRandomClock();

                        if (null != callbacks) {
                            int cnt = callbacks.size();
                            for (int i = 0; i < cnt; i++) {
                                callbacks.get(i).updateRandomClock();
                            }
                        }
                    }
                }
            }
        };

        // 监听时钟风格ID值的变化
        Preferences.getPrefs().registerOnSharedPreferenceChangeListener(this);

        // 监听日期时间变化
        DateTimeListener.getInstance(context).addCallback(timeListener);
    }

    /**
     * Used with the date parts from the date-change callback. The policy's verdict also swaps the
     * shown style list through setFestivalEnabled.
     */
    public void updateFestivalState(int year, int month, int day) {
        festivalToday = FestivalPolicy.getInstance().updateForDate(year, month, day);
        setFestivalEnabled(festivalToday);
    }

    /**
     * Same as updateFestivalState but checks the current wall-clock time; the constructor calls it
     * to set the initial list.
     */
    public void refreshFestivalState() {
        festivalToday = FestivalPolicy.getInstance().updateForTime(System.currentTimeMillis());
        setFestivalEnabled(festivalToday);
    }

    /**
     * Reads the policy's own flag rather than the cached festivalToday field.
     */
    public boolean isFestivalToday() {
        return FestivalPolicy.getInstance().isFestivalToday();
    }

    /**
     * 创建指定ID的时钟
     */
    public BaseClockStyle createClockStyle(int styleId) {
        // EDGE_OF_EACH_STYLE holds increasing exclusive upper bounds, one per style class. The
        // first bound greater than styleId picks the class. For example, if the bounds began 3, 5,
        // an id of 4 would fail the first test (3 > 4) and pass the second, giving ClockStyleTwo.
        BaseClockStyle clock = null;

        if (EDGE_OF_EACH_STYLE[0] > styleId) {
            clock = new ClockStyleOne(context);
        } else if (EDGE_OF_EACH_STYLE[1] > styleId) {
            clock = new ClockStyleTwo(context);
        } else if (EDGE_OF_EACH_STYLE[2] > styleId) {
            clock = new ClockStyleThree(context);
        } else if (EDGE_OF_EACH_STYLE[3] > styleId) {
            clock = new ClockStyleFour(context);
        } else if (EDGE_OF_EACH_STYLE[4] > styleId) {
            clock = new ClockStyleFive(context);
        } else if (EDGE_OF_EACH_STYLE[5] > styleId) {
            clock = new ClockStyleSix(context);
        } else if (EDGE_OF_EACH_STYLE[6] > styleId) {
            clock = new ClockStyleSeven(context);
        } else if (EDGE_OF_EACH_STYLE[7] > styleId) {
            clock = new ClockStyleEight(context);
        } else if (EDGE_OF_EACH_STYLE[8] > styleId) {
            clock = new ClockStyleNine(context);
        } else if (EDGE_OF_EACH_STYLE[9] > styleId) {
            clock = new ClockStyleFlower(context);
        } else if (EDGE_OF_EACH_STYLE[10] > styleId) {
            clock = new ClockStyleFourteen(context);
        } else if (EDGE_OF_EACH_STYLE[11] > styleId) {
            clock = new ClockStyleCustom(context);
        } else if (EDGE_OF_EACH_STYLE[12] > styleId) { // 处理随机时钟
            // 获取到当前随机时钟ID
            int realStyleId = getInstance().getCurrentRandomStyleId();
            // The random range resolves to the style at the current rotation index and builds that
            // style instead. The recursion ends as long as that index does not map back into the
            // random range.
            clock = createClockStyle(realStyleId);
        } else if (EDGE_OF_EACH_STYLE[13] > styleId) { // 处理魅族的时钟
            clock = new ClockStyleMeizuOne(context);
        } else if (EDGE_OF_EACH_STYLE[14] > styleId) { // 处理魅族的时钟
            clock = new ClockStyleMeizuTwo(context);
        } else if (EDGE_OF_EACH_STYLE[15] > styleId) { // 处理魅族的时钟
            clock = new ClockStyleMeizuThree(context);
        } else if (EDGE_OF_EACH_STYLE[16] > styleId) { // 处理节日时钟
            clock = new ClockStyleFestival(context);
        }

        // This runs after the recursive call, so a random-range request yields a clock that
        // reports the random style id, not the id of the face it draws.
        clock.setClockStyleId(styleId);

        return clock;
    }

    /**
     * The saved id is kept only if it lies in the custom range [EDGE_OF_EACH_STYLE[10],
     * EDGE_OF_EACH_STYLE[11]). Anything else, for example a saved id below that range, falls back
     * to the first custom id.
     */
    public static int getDefaultStyleId() {
        // 如果保存的时钟样式不在 EDGE_OF_EACH_STYLE[10] 到 EDGE_OF_EACH_STYLE[11] 之间，则给一个缺省值
        int destId = Preferences.getClockStyleId();
        final int firstCustomStyleId = EDGE_OF_EACH_STYLE[10];
        if (destId >= EDGE_OF_EACH_STYLE[11] || destId < firstCustomStyleId) {
            destId = firstCustomStyleId;
        }

        return destId;
    }

    /**
     * 获取时钟名字列表
     */
    public String[] getClockNames() {
        // The names come from the clock_name string array in resources, in whatever order that
        // array defines.
        return context.getResources().getStringArray(R.array.clock_name);
    }

    /**
     * 设置时钟数据信息
     *
     * @param destInfo 时钟数据信息
     */
    public void setClockInfo(ClockInfo destInfo) {
        clockInfo = destInfo;
    }

    /**
     * 获取时钟数据信息
     */
    public ClockInfo buildClockInfo(int destId) {
        // A negative id gives null. Any other id must be below the length of the ClockStyleData
        // arrays, or the lookups below throw ArrayIndexOutOfBoundsException.
        if (destId < 0) {
            return null;
        }

        ClockInfo info = new ClockInfo();

        info.mStyleId = destId;
        // Each field is read from a parallel array at the same index, so all the arrays must stay
        // aligned by style id.
        info.mDial = ClockStyleData.mDialResId[destId];
        info.mPointerHour = ClockStyleData.mHourPointer[destId];
        info.mPointerMinute = ClockStyleData.mMinutePointer[destId];
        info.mPointerSecond = ClockStyleData.mSecondPointer[destId];
        info.mOffsetHour = ClockStyleData.mOffsetHours[destId];
        info.mOffsetMinute = ClockStyleData.mOffsetMinutes[destId];
        info.mOffsetSecond = ClockStyleData.mOffsetSeconds[destId];
        info.mThemeColor = ClockStyleData.mClockThemeColor[destId];

        return info;
    }

    public boolean isValidStyle(int styleId) {
        // The upper bound is the current CLOCK_AMOUNT, so the result can change when festival mode
        // switches the shown list.
        return (styleId >= 0 && styleId < CLOCK_AMOUNT);
    }

    public int getRandomClockIndex() {
        // Index into CLOCK_SHOW_INDEX of the style the random clock shows now; 0 before anything
        // is saved.
        return Preferences.getPrefs().getInt("key.RANDOM_CLOCK_INDEX", 0);
    }

    private void saveRandomClockIndex(int index) {
        // commit() writes synchronously, so the next read in the same tick sees the new index.
        Preferences.getPrefs().edit()
                .putInt("key.RANDOM_CLOCK_INDEX", index)
                .commit();

        // 同步更新时钟切换时间
        saveRandomClockTime(System.currentTimeMillis());
    }

    private int getShownStyleId(int index) {
        // 防止索引超限
        if (index >= CLOCK_AMOUNT) {
            // An index from the other festival list may be past the current list, for example
            // index 12 when CLOCK_AMOUNT is 10. It then restarts at the first position.
            index = 0;
        }

        // 获取到要用的时钟ID
        int realStyleId = CLOCK_SHOW_INDEX.get(index);

        // The result is the style id at that position in the list chosen by setFestivalEnabled.
        return realStyleId;
    }

    public int getCurrentRandomStyleId() {
        int index = getRandomClockIndex();
        return getShownStyleId(index);
    }

    public long getRandomClockTime() {
        // When nothing has been saved, the default is the current time, so the clock reads as just
        // switched and not expired.
        return Preferences.getPrefs().getLong("key.RANDOM_CLOCK_TIME", System.currentTimeMillis());
    }

    public void saveRandomClockTime(long base) {
        Preferences.getPrefs().edit()
                .putLong("key.RANDOM_CLOCK_TIME", base)
                .commit();
    }

    /**
     * 当前随机时钟是否已经到期
     */
    public boolean isRandomClockExpired() {

        // 获取上次随机时钟更新的时间
        long lastTime = getRandomClockTime();

        // 现在距离上次更新超过了一个小时
        return System.currentTimeMillis() - lastTime > 60 * 60 * 1000;
    }

    /**
     * 推进到下一个随机时钟
     */
    public void advanceRandomClock() {
        // 计算下一个时钟的索引
        int newIndex = getRandomClockIndex() + 1;

        // 跳过随机时钟样式本身
        int realId = getShownStyleId(newIndex);
        // If the next position holds the random style itself, it steps one more so the random
        // clock never shows itself.
        if (realId == (ClockStyleData.EDGE_OF_EACH_STYLE[12] - 1)) {
            newIndex++;
        }

        // 防止溢出
        if (newIndex >= CLOCK_AMOUNT - 1) {
            // Resets once the index reaches CLOCK_AMOUNT - 1. For example, with CLOCK_AMOUNT 10, a
            // saved index of 7 becomes 8, and a saved 8 becomes 9 and then resets to 0, so
            // positions 0 to 8 are used.
            newIndex = 0;
        }

        // Saving also records the current time as the new switch time.
        saveRandomClockIndex(newIndex);
    }

    /**
     * 当前的时钟样式是否随机时钟
     *
     * @param styleId 指定的风格ID
     * @return true / false
     */
    public boolean isRandomClockStyle(int styleId) {
        // The random style is the last id of the range bounded by EDGE_OF_EACH_STYLE[12].
        return styleId == ClockStyleData.EDGE_OF_EACH_STYLE[12] - 1;
    }

    public boolean isCustomStyle(int styleId) {
        // A half-open range: EDGE_OF_EACH_STYLE[10] is included and EDGE_OF_EACH_STYLE[11] is not,
        // matching the ClockStyleCustom branch of createClockStyle.
        return (styleId < EDGE_OF_EACH_STYLE[11] && styleId >= EDGE_OF_EACH_STYLE[10]);
    }

    public int getFestivalStyleId() {
        // The festival style is the last id of the range bounded by EDGE_OF_EACH_STYLE[16].
        return ClockStyleData.EDGE_OF_EACH_STYLE[16] - 1;
    }

    public boolean isFestivalStyle(int styleId) {
        return styleId == getFestivalStyleId();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Only changes to the clock style id key matter; other preference keys are ignored. A
        // missing value reads as 0.
        if ("key_clock_style_id".equals(key)) {
            styleId = sp.getInt("key_clock_style_id", 0);

            // Picking or leaving the random style starts or stops rotation on the next tick.
            refreshRandomClockState();
        }
    }

    private void refreshRandomClockState() {
        // 当前必须是随机时钟才会进行随机切换
        randomClockEnabled = isRandomClockStyle(styleId);
    }

    // 开启或关闭节日时钟
    public void setFestivalEnabled(boolean bFestivalEnable) {
        // Replaces the shared show list and its size. CLOCK_AMOUNT is not final, so the static
        // imports above read the new values.
        if (bFestivalEnable) { // 开启节日时钟
            // Arrays.asList gives a fixed-size list backed by the array, so the list cannot be
            // added to or removed from.
            ClockStyleData.CLOCK_SHOW_INDEX = Arrays.asList(ClockStyleData.HAVE_FESTIVAL);
            ClockStyleData.CLOCK_AMOUNT = ClockStyleData.CLOCK_SHOW_INDEX.size();
        } else { // 不开启
            ClockStyleData.CLOCK_SHOW_INDEX = Arrays.asList(ClockStyleData.NO_FESTIVAL);
            ClockStyleData.CLOCK_AMOUNT = ClockStyleData.CLOCK_SHOW_INDEX.size();
        }
    }

    // 给外部提供的时钟改变时进行刷新回调函数接口
    public interface ClockCallback {

        // 当随机时钟改变时回调此函数
        void updateRandomClock();

        // 节日时钟改变时回调此函数
        void updateFestivalClock();
    }

    /**
     * Created on the first addClockCallback and set to null by release. It may hold the same
     * callback more than once.
     */
    private ArrayList<ClockCallback> callbacks;

    // 添加时钟回调监听
    public void addClockCallback(ClockCallback callback) {
        // A null callback is ignored.
        if (null == callback) {
            return;
        }

        if (null == callbacks) {
            callbacks = new ArrayList<ClockCallback>();
        }

        // No duplicate check: adding a callback twice makes it fire twice per event.
        callbacks.add(callback);
    }

    // 删除时钟回调监听
    public void removeClockCallback(ClockCallback callback) {
        if (null == callback || null == callbacks) {
            return;
        }

        // The list is searched with equals, and only the first match is removed.
        int idx = callbacks.indexOf(callback);
        if (idx >= 0) {
            callbacks.remove(callback);
        }
    }

}
