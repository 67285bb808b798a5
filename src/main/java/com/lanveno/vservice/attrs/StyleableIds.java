/*
 * Maps custom view attributes to array positions. Each int[] below lists the R.attr ids for one
 * view kind, ordered by attribute name, and each Kind_attr constant is the index of that attribute
 * within its own array, counting from 0. A lookup uses the two together: the array chooses which
 * attributes are read and the constant picks one result out of them. Adding, removing or
 * reordering an id therefore means renumbering every later constant of that kind.
 */
package com.lanveno.vservice.attrs;

import com.lanveno.vservice.meizu.R;

public final class StyleableIds {
    /**
     * Index constants come first, then the arrays they index. A constant shares its prefix with
     * its array, so Switch_thumb = 6 selects R.attr.thumb, the seventh entry of Switch.
     */
    public static final class Styleable {
        /**
         * Indices for one kind run without gaps from 0, so the last one equals the array length
         * minus 1. For example, BlurredView_src = 2 for the three-entry BlurredView.
         */
        public static final int BlurredView_disableBlurred = 0;
        public static final int BlurredView_move = 1;
        public static final int BlurredView_src = 2;
        /**
         * Six indices, 0 to 5, matching the six ids in CircleImageView. background_color comes
         * first because it sorts first by name.
         */
        public static final int CircleImageView_background_color = 0;
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_radius = 2;
        public static final int CircleImageView_border_width = 3;
        public static final int CircleImageView_radius_over = 4;
        public static final int CircleImageView_type = 5;
        /**
         * ClockStyle and InputCodeWidget each have a single attribute, so each has only index 0.
         */
        public static final int ClockStyle_scaleXY = 0;
        public static final int InputCodeWidget_show_in_lock = 0;
        /**
         * Twelve ripple indices, 0 through 11. They follow MaterialRippleLayout from rippleAlpha
         * to rippleRoundedCorners.
         */
        public static final int MaterialRippleLayout_rippleAlpha = 0;
        public static final int MaterialRippleLayout_rippleBackground = 1;
        public static final int MaterialRippleLayout_rippleColor = 2;
        public static final int MaterialRippleLayout_rippleDelayClick = 3;
        public static final int MaterialRippleLayout_rippleDimension = 4;
        public static final int MaterialRippleLayout_rippleDuration = 5;
        public static final int MaterialRippleLayout_rippleFadeDuration = 6;
        public static final int MaterialRippleLayout_rippleHover = 7;
        public static final int MaterialRippleLayout_rippleInAdapter = 8;
        public static final int MaterialRippleLayout_rippleOverlay = 9;
        public static final int MaterialRippleLayout_ripplePersistent = 10;
        public static final int MaterialRippleLayout_rippleRoundedCorners = 11;
        /**
         * Seven drawer indices. handle = 4 reaches R.attr.handle, and slidingcontent = 5 reaches
         * R.attr.slidingcontent.
         */
        public static final int MultiDirectionSlidingDrawer_allowSingleTap = 0;
        public static final int MultiDirectionSlidingDrawer_animateOnClick = 1;
        public static final int MultiDirectionSlidingDrawer_bottomOffset = 2;
        public static final int MultiDirectionSlidingDrawer_direction = 3;
        public static final int MultiDirectionSlidingDrawer_handle = 4;
        public static final int MultiDirectionSlidingDrawer_slidingcontent = 5;
        public static final int MultiDirectionSlidingDrawer_topOffset = 6;
        /**
         * Fifteen indices, 0 to 14. underlineHeight = 14 is the last slot of PagerSlidingTabStrip.
         */
        public static final int PagerSlidingTabStrip_dividerColor = 0;
        public static final int PagerSlidingTabStrip_dividerPadding = 1;
        public static final int PagerSlidingTabStrip_indicatorColor = 2;
        public static final int PagerSlidingTabStrip_indicatorHeight = 3;
        public static final int PagerSlidingTabStrip_scrollOffset = 4;
        public static final int PagerSlidingTabStrip_selectedTextColor = 5;
        public static final int PagerSlidingTabStrip_shouldExpand = 6;
        public static final int PagerSlidingTabStrip_showDivider = 7;
        public static final int PagerSlidingTabStrip_tabBackground = 8;
        public static final int PagerSlidingTabStrip_tabPaddingLeftRight = 9;
        public static final int PagerSlidingTabStrip_textAllCaps = 10;
        public static final int PagerSlidingTabStrip_textColor = 11;
        public static final int PagerSlidingTabStrip_textSize = 12;
        public static final int PagerSlidingTabStrip_underlineColor = 13;
        public static final int PagerSlidingTabStrip_underlineHeight = 14;
        /**
         * RippleButton uses five slots. checked_drawable and unchecked_drawable sit at the two
         * ends because of name order.
         */
        public static final int RippleButton_checked_drawable = 0;
        public static final int RippleButton_ripple_background_color = 1;
        public static final int RippleButton_ripple_background_percentage = 2;
        public static final int RippleButton_ripple_color = 3;
        public static final int RippleButton_unchecked_drawable = 4;
        /**
         * Eleven slots. content (2) precedes content_color (3) because a shorter prefix sorts
         * first.
         */
        public static final int SettingItem_arrow_icon = 0;
        public static final int SettingItem_bg = 1;
        public static final int SettingItem_content = 2;
        public static final int SettingItem_content_color = 3;
        public static final int SettingItem_icon = 4;
        public static final int SettingItem_isShowArrow = 5;
        public static final int SettingItem_isShowSwitch = 6;
        public static final int SettingItem_name = 7;
        public static final int SettingItem_name_color = 8;
        public static final int SettingItem_name_size = 9;
        public static final int SettingItem_padding_left_right = 10;
        /**
         * Fourteen SlidingMenu slots, from behindOffset at 0 to viewBehind at 13.
         */
        public static final int SlidingMenu_behindOffset = 0;
        public static final int SlidingMenu_behindScrollScale = 1;
        public static final int SlidingMenu_behindWidth = 2;
        public static final int SlidingMenu_fadeDegree = 3;
        public static final int SlidingMenu_fadeEnabled = 4;
        public static final int SlidingMenu_mode = 5;
        public static final int SlidingMenu_selectorDrawable = 6;
        public static final int SlidingMenu_selectorEnabled = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 10;
        public static final int SlidingMenu_touchModeBehind = 11;
        public static final int SlidingMenu_viewAbove = 12;
        public static final int SlidingMenu_viewBehind = 13;
        /**
         * Ten Switch slots. track_off (8) precedes track_on (9) in name order.
         */
        public static final int Switch_switchMaxWidth = 0;
        public static final int Switch_switchMinWidth = 1;
        public static final int Switch_switchPadding = 2;
        public static final int Switch_switchTextAppearance = 3;
        public static final int Switch_textOff = 4;
        public static final int Switch_textOn = 5;
        public static final int Switch_thumb = 6;
        public static final int Switch_thumbTextPadding = 7;
        public static final int Switch_track_off = 8;
        public static final int Switch_track_on = 9;
        /**
         * TabWidget holds only the divider drawable and width, at 0 and 1.
         */
        public static final int TabWidget_dividerDrawable = 0;
        public static final int TabWidget_dividerWidth = 1;
        /**
         * The switch_-prefixed entries sit at 1 to 3, between fontFamily and textColorHighlight,
         * because ordering uses the full attribute name.
         */
        public static final int TextAppearanceSwitch_fontFamily = 0;
        public static final int TextAppearanceSwitch_switch_textAllCaps = 1;
        public static final int TextAppearanceSwitch_switch_textColor = 2;
        public static final int TextAppearanceSwitch_switch_textSize = 3;
        public static final int TextAppearanceSwitch_textColorHighlight = 4;
        public static final int TextAppearanceSwitch_textColorHint = 5;
        public static final int TextAppearanceSwitch_textColorLink = 6;
        public static final int TextAppearanceSwitch_textStyle = 7;
        public static final int TextAppearanceSwitch_typeface = 8;
        /**
         * Entry order in each array must match the index constants above. Inserting an id shifts
         * every later index by one.
         */
        public static final int[] BlurredView = {R.attr.disableBlurred, R.attr.move, R.attr.src};
        public static final int[] CircleImageView = {R.attr.background_color, R.attr.border_color,
                R.attr.border_radius, R.attr.border_width,
                R.attr.radius_over, R.attr.type};
        public static final int[] ClockStyle = {R.attr.scaleXY};
        public static final int[] InputCodeWidget = {R.attr.show_in_lock};
        /**
         * Twelve entries, indexed by the MaterialRippleLayout_ constants 0 to 11.
         */
        public static final int[] MaterialRippleLayout = {R.attr.rippleAlpha,
                R.attr.rippleBackground,
                R.attr.rippleColor,
                R.attr.rippleDelayClick,
                R.attr.rippleDimension,
                R.attr.rippleDuration,
                R.attr.rippleFadeDuration,
                R.attr.rippleHover,
                R.attr.rippleInAdapter,
                R.attr.rippleOverlay,
                R.attr.ripplePersistent,
                R.attr.rippleRoundedCorners};
        /**
         * Seven entries, indexed by the MultiDirectionSlidingDrawer_ constants 0 to 6.
         */
        public static final int[] MultiDirectionSlidingDrawer = {R.attr.allowSingleTap, R.attr.animateOnClick,
                R.attr.bottomOffset, R.attr.direction,
                R.attr.handle, R.attr.slidingcontent,
                R.attr.topOffset};
        /**
         * Fifteen entries, read with the PagerSlidingTabStrip_ constants 0 to 14.
         */
        public static final int[] PagerSlidingTabStrip = {R.attr.dividerColor, R.attr.dividerPadding,
                R.attr.indicatorColor, R.attr.indicatorHeight,
                R.attr.scrollOffset, R.attr.selectedTextColor,
                R.attr.shouldExpand, R.attr.showDivider,
                R.attr.tabBackground, R.attr.tabPaddingLeftRight,
                R.attr.textAllCaps, R.attr.textColor,
                R.attr.textSize, R.attr.underlineColor,
                R.attr.underlineHeight};
        public static final int[] RippleButton = {R.attr.checked_drawable, R.attr.ripple_background_color,
                R.attr.ripple_background_percentage, R.attr.ripple_color,
                R.attr.unchecked_drawable};
        /**
         * Eleven entries, matching SettingItem_arrow_icon (0) through
         * SettingItem_padding_left_right (10).
         */
        public static final int[] SettingItem = {R.attr.arrow_icon, R.attr.bg,
                R.attr.content, R.attr.content_color,
                R.attr.icon, R.attr.isShowArrow,
                R.attr.isShowSwitch, R.attr.name,
                R.attr.name_color, R.attr.name_size,
                R.attr.padding_left_right};
        /**
         * Fourteen entries, matching SlidingMenu_behindOffset (0) through SlidingMenu_viewBehind
         * (13).
         */
        public static final int[] SlidingMenu = {R.attr.behindOffset, R.attr.behindScrollScale,
                R.attr.behindWidth, R.attr.fadeDegree,
                R.attr.fadeEnabled, R.attr.mode,
                R.attr.selectorDrawable, R.attr.selectorEnabled,
                R.attr.shadowDrawable, R.attr.shadowWidth,
                R.attr.touchModeAbove, R.attr.touchModeBehind,
                R.attr.viewAbove, R.attr.viewBehind};
        /**
         * Ten entries, matching Switch_switchMaxWidth (0) through Switch_track_on (9).
         */
        public static final int[] Switch = {R.attr.switchMaxWidth, R.attr.switchMinWidth,
                R.attr.switchPadding, R.attr.switchTextAppearance,
                R.attr.textOff, R.attr.textOn,
                R.attr.thumb, R.attr.thumbTextPadding,
                R.attr.track_off, R.attr.track_on};
        public static final int[] TabWidget = {R.attr.dividerDrawable, R.attr.dividerWidth};
        /**
         * Nine entries. typeface sorts last and is reached with TextAppearanceSwitch_typeface = 8.
         */
        public static final int[] TextAppearanceSwitch = {R.attr.fontFamily, R.attr.switch_textAllCaps,
                R.attr.switch_textColor, R.attr.switch_textSize,
                R.attr.textColorHighlight, R.attr.textColorHint,
                R.attr.textColorLink, R.attr.textStyle,
                R.attr.typeface};
    }
}
