/*
 * Stand-in for the maker's core library, which no registry serves: the application base that
 * the app extends. It only keeps whether AdMob ads may be used.
 */
package com.lordavia.core;

import android.app.Application;

public class BaseApplication extends Application {
    private boolean admobEnabled = true;

    public void setAdmobEnabled(boolean enabled) {
        admobEnabled = enabled;
    }
}
