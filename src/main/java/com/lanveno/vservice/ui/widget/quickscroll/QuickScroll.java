package com.lanveno.vservice.ui.widget.quickscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Creates the QuickScroll scroll indicator and handlebar and handles its movement along with the listview
 *
 */
public class QuickScroll extends View {

    final public static int DEFAULT_LETTER_LEFT_COLOR = Color.parseColor("#8057c562");
    final public static int DEFAULT_SCROLLBAR_LINE_COLOR = Color.parseColor("#64404040");
    final public static int DEFAULT_SCROLLBAR_COLOR = Color.parseColor("#57c562");
    final public static int DEFAULT_SCROLLBAR_PRESS_COLOR = Color.parseColor("#8057c562");

    protected AlphaAnimation mAnimIn;
    protected AlphaAnimation mAnimOut;
    protected View mHandleBar;
    protected RelativeLayout mScrollIndicator;
    protected ListView mListView;
    protected Scrollable mScrollable;
    protected TextView mScrollIndicatorTextView;

    private boolean mIsScrolling;
    private boolean mIsTouching = false;
    private boolean mIsInitialized = false;
    private int mItemCount;    // Read from the adapter on each touch event
    private final float mDensity;

    protected static final int SCROLLBAR_MARGIN = 10;
    protected static final int ID_PIN_TEXT = 101;
    protected static final int ID_PIN = 100;

    /**
     * The interface that the ListViewAdapter must implement in order for this to function.
     *
     */
    public interface Scrollable {
        /**
         * Returns the indicator that should be displayed at a particular position in the list
         * @param position Position in ListView for which the indicator is wanted
         * @return The indicator that should be displayed
         */
        public String getIndicatorForPosition(int position);

        /**
         * Returns a position to which the ListView should be scrolled for the given
         * indicator-position
         * @param index Index value in indicator-array which maps to the scroll position in the list
         * @return The scrollindex that matches the indicator at the provided index
         */
        public int getScrollPosition(int index);
    }

    /**
     * Constructor, for when the View is inflated
     * @param context
     * @param attros
     */
    public QuickScroll(Context context, AttributeSet attros) {
        super(context, attros);
        mDensity = getResources().getDisplayMetrics().density;
    }

    /**
     * Constructor
     * @param context
     */
    public QuickScroll(Context context) {
        super(context);
        mDensity = getResources().getDisplayMetrics().density;
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public QuickScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getResources().getDisplayMetrics().density;
    }

    /**
     * Call this to initialize the widget and to tie it to a ListView
     * @param listView The ListView to which this widget should be tied
     * @param scrollable The ScrollableAdapter that is provided by your adapter
     */
    public void init(ListView listView, Scrollable scrollable) {
        // Only the first call has an effect. Later calls, even with a different list or adapter,
        // are ignored.
        if(!mIsInitialized) {
            mListView = listView;
            mScrollable = scrollable;
            mIsScrolling = false;

            // Adds the container
            RelativeLayout container = setupContainer();

            // Adds the scroll indicator
            setupScrollIndicator();
            container.addView(mScrollIndicator);

            // Adds the scrollbar
            RelativeLayout scrollbar = setupScrollbar();

            // The scrollbar is added before the container so the pin is drawn above the bar
            ((ViewGroup) mListView.getParent()).addView(scrollbar);

            mIsInitialized = true;

            ((ViewGroup) mListView.getParent()).addView(container);
            setupAnim();

            setupListener();
        }
    }

    private void setupScrollbarHandler() {
        mHandleBar = new View(getContext());
        setHandlebarColor(DEFAULT_SCROLLBAR_COLOR, DEFAULT_SCROLLBAR_COLOR, DEFAULT_SCROLLBAR_PRESS_COLOR);
        // The handlebar is 8dp by 20dp. At density 2 that is 16 by 40 pixels.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams((int)(8*mDensity), (int)(20*mDensity));
        mHandleBar.setLayoutParams(layout);
        ((RelativeLayout.LayoutParams) mHandleBar.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * Builds and returns the scrollbar
     *
     * @return The scrollbar
     */
    private RelativeLayout setupScrollbar() {
        RelativeLayout container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // These rules stretch the scrollbar over this view's bounds by id. They only apply when
        // the list's parent is a RelativeLayout and this view has an id in it.
        layout.addRule(RelativeLayout.ALIGN_LEFT, getId());
        layout.addRule(RelativeLayout.ALIGN_TOP, getId());
        layout.addRule(RelativeLayout.ALIGN_RIGHT, getId());
        layout.addRule(RelativeLayout.ALIGN_BOTTOM, getId());
        container.setLayoutParams(layout);

        // the scrollbar line
        View line = new View(getContext());
        line.setBackgroundColor(DEFAULT_SCROLLBAR_LINE_COLOR);
        RelativeLayout.LayoutParams lineLayout = new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.MATCH_PARENT);
        lineLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // SCROLLBAR_MARGIN is raw pixels, not dp. moveHandlebar clamps to the same margin so the
        // handle stays over the line.
        lineLayout.topMargin = SCROLLBAR_MARGIN;
        lineLayout.bottomMargin = SCROLLBAR_MARGIN;
        line.setLayoutParams(lineLayout);
        container.addView(line);

        setupScrollbarHandler();
        container.addView(mHandleBar);
        return container;
    }

    private RelativeLayout setupContainer() {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout container = new RelativeLayout(getContext());
        container.setBackgroundColor(Color.TRANSPARENT);
        // The container spans the full width but only this view's vertical extent, so the pin can
        // sit anywhere to the left of the strip.
        layout.addRule(RelativeLayout.ALIGN_TOP, getId());
        layout.addRule(RelativeLayout.ALIGN_BOTTOM, getId());
        container.setLayoutParams(layout);
        return container;
    }

    private void setupScrollIndicator() {
        mScrollIndicator = createPin();
        mScrollIndicatorTextView = (TextView) mScrollIndicator.findViewById(ID_PIN_TEXT);
        // The pin width of 25 is in raw pixels. The strip width below is scaled by density.
        // Setting it needs this view to already have layout params, so init must run after
        // inflation or after it is added.
        mScrollIndicator.findViewById(ID_PIN).getLayoutParams().width = 25;
        getLayoutParams().width = (int)(30*mDensity);
        // The default text is 20sp, one em wide. setFixedSize and setTextSize override these.
        mScrollIndicatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mScrollIndicatorTextView.setEms(1);
    }

    private void setupListener() {
        mListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // While mIsScrolling is set, down and move events on the list are consumed. That
                // lasts from a handle touch until the fade-out ends, so the list does not also
                // scroll under the finger.
                return ((mIsScrolling) && (((event.getAction() == MotionEvent.ACTION_MOVE) || event.getAction() == MotionEvent.ACTION_DOWN)));
            }
        });

        // init onScrollListener
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Maps the first visible item onto the strip height with integer division. Height
            // 1000, first 30, total 100, visible 10 gives 1000*30/90 = 333.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // If the user caused the scrolling via
                // onTouchEvent(), then simply exit
                if (mIsScrolling == true) {
                    return;
                }

                // Items can "overflow" the view so we have to prevent division by 0 later
                if (totalItemCount - visibleItemCount <= 0) {
                    return;
                }

                // Move the handler
                moveHandlebar((getHeight()*firstVisibleItem)/(totalItemCount - visibleItemCount));
            }
        });
    }

    /**
     * Both fades are 300 ms and keep their end alpha. mIsScrolling is cleared only when the
     * fade-out finishes, not when the finger lifts.
     */
    private void setupAnim() {
        mAnimIn = new AlphaAnimation(0.0f,1.0f);
        mAnimIn.setDuration(300);
        mAnimIn.setFillAfter(true);
        mAnimOut = new AlphaAnimation(1.0f, 0.0f);
        mAnimOut.setDuration(300);
        mAnimOut.setFillAfter(true);
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mIsScrolling = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the list is empty, ignore any touch events
        Adapter mAdapter = mListView.getAdapter();
        if (mAdapter != null) {
            // The count is re-read on every event so scroll() maps against the adapter's current
            // size. Zero items or no adapter rejects the gesture.
            mItemCount = mAdapter.getCount();
            if (mItemCount == 0) {
                return false;
            }
        } else {
            return false;
        }

        // If the user was touching the handle and lifted it elsewhere(either side of the screen or scrollbar), cancel touch
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (!mIsTouching) {
                return true;
            }
            // After hiding the pin here, cancel falls through the switch, which has no case for
            // it, and returns false.
            mIsTouching = false;
            mHandleBar.setSelected(false);
            mScrollIndicator.startAnimation(mAnimOut);
        }

        switch (event.getActionMasked()) {

        case MotionEvent.ACTION_DOWN:
            // Get the top and bottom of the touchable area around the handlebar
            float top,bot;
            // The grab band starts at the handle's top and is as tall as the pin. Touches outside
            // it still return true but do nothing, because mIsTouching stays false.
            top = (mHandleBar.getTranslationY());
            bot = (mHandleBar.getTranslationY() + mScrollIndicator.getHeight());

            // If the users touch down is meant for the scrollbar lets us continue
            float posy = event.getY();
            if(posy < top || posy > bot) {
                return true;
            }

            // Display the ScrollIndicator
            mScrollIndicator.startAnimation(mAnimIn);
            // Right padding equal to this view's width keeps the pin's content left of the scroll
            // strip.
            mScrollIndicator.setPadding(0, 0, getWidth(), 0);

            // Scroll accordingly
            scroll(event.getY());
            // Set after the first scroll so onScroll stops moving the handle back while
            // setSelection drives the list.
            mIsScrolling = true;
            mIsTouching = true;
            return true;

        case MotionEvent.ACTION_UP:

            if(!mIsTouching) {
                return true;
            }
            mIsTouching = false;
            // Hide the ScrollIndicator
            mHandleBar.setSelected(false);
            mScrollIndicator.startAnimation(mAnimOut);

            return true;

        case MotionEvent.ACTION_MOVE:
            // This defines the user's touch event when mIsScrolling is true

            if(!mIsTouching) {
                return true;
            }

            // Scroll accordingly
            scroll(event.getY());
            return true;

        }

        // Actions other than down, up and move are not handled.
        return false;
    }

    /**
     * Scrolls the ListView and moves the fastscroller with the users touch input
     * @param y The user's touch y input
     */
    @SuppressLint("NewApi")
    protected void scroll(float y) {

        // Centres the pin on the finger and clamps it to [0, height - pinHeight]. With height 800
        // and pin 100, y 20 gives 0 and y 790 gives 700.
        float scrollY = y - mScrollIndicator.getHeight()/2;

        if(scrollY < 0) {
            scrollY = 0;
        } else if(scrollY > getHeight() - mScrollIndicator.getHeight()) {
            scrollY = getHeight() - mScrollIndicator.getHeight();
        }

        mScrollIndicator.setTranslationY(scrollY);

        mHandleBar.setSelected(true);

        moveHandlebar(y - mHandleBar.getHeight()/2);

        // The touch fraction is scaled to an item index, e.g. y 400 of 800 with 26 items gives 13.
        // The clamp keeps it in [0, count-1]. The count is never zero here because onTouchEvent
        // returns first.
        int pos = (int) ((y / getHeight()) * mItemCount);

        if(pos < 0) {
            pos = 0;
        } else if(pos >= mItemCount) {
            pos = mItemCount - 1;
        }

        // The same index goes to both adapter methods, so getScrollPosition receives an
        // item-derived index, not a list position.
        mScrollIndicatorTextView.setText(mScrollable.getIndicatorForPosition(pos));

        mListView.setSelection(mScrollable.getScrollPosition(pos));
    }

    /**
     * Moves the handlebar to the given y position
     * @param y The y position at which the handlebar should be placed
     */
    @SuppressLint("NewApi")
    protected void moveHandlebar(float y) {
        // Keeps the handle within [margin, height - handleHeight - margin]. Height 800 and handle
        // 40 gives [10, 750].
        if(y < SCROLLBAR_MARGIN) {
            y = SCROLLBAR_MARGIN;
        } else if(y > getHeight() - (mHandleBar.getHeight()) - SCROLLBAR_MARGIN) {
            y = getHeight() - (mHandleBar.getHeight()) - SCROLLBAR_MARGIN;
        }
        mHandleBar.setTranslationY(y);
    }

    /** Sets the fade duration, which fades the pin
     * A value of 0 will disable the fade effect, completely
     *
     * @param millis Duration for which to fade in milliseconds. Default is 300
     */
    public void setFadeDuration(long millis) {
        // The animations are created in init, so this must be called after init.
        mAnimIn.setDuration(millis);
        mAnimOut.setDuration(millis);
    }

    /** Defines the colors of the indicator
     *
     * @param backgroundColor Background color of the indicator text
     * @param pinColor Pin color
     * @param textColor Color of the indicator text
     */
    public void setIndicatorColor(int backgroundColor, int pinColor, int textColor) {
        ((Pin) mScrollIndicator.findViewById(ID_PIN)).setColor(pinColor);
        mScrollIndicatorTextView.setTextColor(textColor);
        mScrollIndicatorTextView.setBackgroundColor(backgroundColor);
    }

    /**
    *
    * @param width Width of the indicator text in dp
    * @param height Height of the indicator text in dp
    */
    public void setSize(int width, int height) {
        // Sizes are in dp. 48 at density 2 becomes 96 pixels.
        final float density = getResources().getDisplayMetrics().density;
        mScrollIndicatorTextView.getLayoutParams().width = (int) (density*width);
        mScrollIndicatorTextView.getLayoutParams().height = (int) (density*height);
    }

    /**
     * Sets Padding of indicator. Set this to the most appropriate value.
     * @param left Amount of padding to the left
     * @param top Amount of padding to the top
     * @param bottom Amount of padding to the bottom
     * @param right Amount of padding to the right
     */
    public void setTextPadding(int left, int top, int bottom, int right) {
        // Parameters arrive as left, top, bottom, right and are reordered into setPadding's left,
        // top, right, bottom.
        mScrollIndicatorTextView.setPadding((int) (left * mDensity), (int) (top * mDensity), (int) (right * mDensity), (int) (bottom * mDensity));
    }

    /**
     * Enables the fixed size on nth characters, n can change.
     * @param characters Can be whatever you want
     */
    public void setFixedSize(int characters) {
        mScrollIndicatorTextView.setEms(characters);
 }

    /**
    *
    * @param textSize Size of the indicator text in dp
    */
    public void setTextSize(float textSize) {
        // DIP units do not follow the user's font scale, unlike the 20sp default.
        mScrollIndicatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /**
     * Sets the Handlebars colors for the normal and the selected state
     * @param normalColor Color applied when not selected
     * @param selectedColor Color applied while selected
     * @param selectedStrokeColor Stroke color applied while selected
     */
    public void setHandlebarColor(int normalColor, int selectedColor, int selectedStrokeColor) {
        // Both states use a 5dp stroke. In the normal state the stroke colour is 0, so it is
        // transparent.
        final float density = getResources().getDisplayMetrics().density;
        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setCornerRadius(1* density);
        drawable1.setColor(normalColor);
        drawable1.setStroke((int)(5*density), 0);

        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setCornerRadius(1* density);
        drawable2.setColor(selectedColor);
        drawable2.setStroke((int)(5*density), selectedStrokeColor);

        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the selected state must stay before
        // the enabled one.
        drawable.addState(new int[]{android.R.attr.state_selected}, drawable2);
        drawable.addState(new int[]{android.R.attr.state_enabled}, drawable1);
        mHandleBar.setBackground(drawable);
    }

    /**
     * Creates the ScrollIndicator that appears when scrolling
     * @return RelativeLayout with the ScrollIndicatorTextview at ID_PIN_TEXT
     */
    protected RelativeLayout createPin() {

        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setVisibility(View.INVISIBLE);

        final Pin pin = new Pin(getContext());
        // Children are looked up by ID_PIN and ID_PIN_TEXT, so these ids must stay distinct within
        // the pin layout.
        pin.setId(ID_PIN);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The pin stretches to the text's height. The text sits to the pin's left, and the pin
        // stays at the right edge.
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_PIN_TEXT);
        lp.addRule(RelativeLayout.ALIGN_TOP, ID_PIN_TEXT);
        pin.setLayoutParams(lp);
        layout.addView(pin);

        TextView textView = new TextView(getContext());
        textView.setId(ID_PIN_TEXT);
        RelativeLayout.LayoutParams tvlayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvlayout.addRule(RelativeLayout.LEFT_OF, ID_PIN);
        textView.setLayoutParams(tvlayout);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(DEFAULT_LETTER_LEFT_COLOR);
        layout.addView(textView);

        return layout;
    }
}
