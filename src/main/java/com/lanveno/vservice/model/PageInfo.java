/*
 * Describes a navigation target: the Page subclass to show, the Bundle passed to it, and a flag
 * marking the move as a back navigation, which the two-argument constructor leaves false.
 */
package com.lanveno.vservice.model;

import android.os.Bundle;

import com.lanveno.common.ui.page.Page;

public class PageInfo {
    public Class<? extends Page> mPageClass;
    public Bundle mArguments;
    public boolean mIsBack;

    public PageInfo(Class<? extends Page> pageClass, Bundle arguments) {
        mPageClass = pageClass;
        mArguments = arguments;
        mIsBack = false;
    }

    public PageInfo(Class<? extends Page> pageClass, Bundle arguments, boolean isBack) {
        mPageClass = pageClass;
        mArguments = arguments;
        mIsBack = isBack;
    }
}
