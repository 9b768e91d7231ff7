/*
 * Base for pages without a toolbar or fake status bar; showToolbar false hides the app bar layout.
 */
package com.lordavia.musictracker.component.fragment;

/**
 * 用来实现没有toolbar和状态栏的page
 */

public abstract class PlainFragment extends BaseFragment {
    @Override
    protected boolean useFakeStatusBar() {
        return false;
    }

    @Override
    protected boolean showToolbar() {
        return false;
    }
}
