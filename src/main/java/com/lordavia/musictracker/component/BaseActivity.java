/*
 * Sets up a subclass's layout and makes the status bar transparent or translucent so content draws
 * beneath it, and provides helpers that put fragments into a container by tag. onCreate inflates
 * the layout before it adjusts the status bar, because the status bar step reads the inflated root
 * view. addFragment and addFragmentWithOptions both go through commitFragment. commitFragment
 * shows the fragment already registered under a tag, or else adds the given one.
 */
package com.lordavia.musictracker.component;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lordavia.core.base.CoreActivity;
import com.lordavia.musictracker.R;

public abstract class BaseActivity extends CoreActivity {


    private boolean destroyed = false;

    /**
     * Looks up the tag first. If a fragment already has that tag, it is shown with a plain commit,
     * and the fragment argument, container and addToBack are ignored. Otherwise the new fragment
     * is added and committed allowing state loss. If nothing has the tag and fragment is null, the
     * transaction is never committed and nothing changes.
     */
    private void commitFragment(int container, Fragment fragment, String tag, boolean addToBack, boolean animate, boolean reverse) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        if (animate) {
            int in = R.anim.slide_in_from_right;
            int out = R.anim.slide_out_to_left;
            int inBack = R.anim.slide_in_from_left;
            int outBack = R.anim.slide_out_to_right;
            // reverse swaps the default horizontal slide set for the pop set, where the page
            // enters from the bottom and the page underneath fades.
            if (reverse) {
                in = R.anim.slide_pop_in_from_bottom;
                out = R.anim.fade_pop_out_from_center;
                inBack = R.anim.fade_pop_in_from_center;
                outBack = R.anim.slide_pop_out_to_bottom;
            }
            tx.setCustomAnimations(in, out, inBack, outBack);
        }
        if (f != null) {
            tx.show(f).commit();
        } else if (fragment != null) {
            tx.add(container, fragment, tag);
            if (addToBack) {
                tx.addToBackStack(tag);
            }
            // Allowing state loss lets an add go through even after the activity has saved its
            // state, where a plain commit would throw. The show branch above uses plain commit and
            // does not get this.
            tx.commitAllowingStateLoss();
        }
    }

    protected void addFragment(int container, Fragment fragment, String tag) {

        // Always adds to the back stack with the bottom-pop animation set.
        commitFragment(container, fragment, tag, true, true, true);
    }

    public void addFragmentWithOptions(int container, Fragment fragment, String tag, boolean addToBack, boolean animate) {

        // Uses the horizontal slide animations when animate is true. The back stack is optional.
        commitFragment(container, fragment, tag, addToBack, animate, false);
    }

    protected Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected abstract int getLayoutResId();

    /**
     * When dark is true on Lollipop and later, the window draws the system bar background itself
     * with a transparent color. The fullscreen and stable layout flags then let the content extend
     * under the status bar. Otherwise the window uses the translucent status flag. Below KitKat
     * the window is left unchanged.
     */
    private void setTranslucentStatusBar(boolean dark) {
        Window window = getWindow();

        ViewGroup layout = window.findViewById(android.R.id.content);
        View child = layout.getChildAt(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (dark) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            // Turning off fitsSystemWindows on the root child stops it from padding itself below
            // the status bar. Fragments then make room with their own fake status bar view.
            if (child != null) {
                ViewCompat.setFitsSystemWindows(child, false);
                ViewCompat.requestApplyInsets(child);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no status bar color API, so only the translucent flag is used here.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (child != null) {
                ViewCompat.setFitsSystemWindows(child, false);
            }
        }

    }


    @Override
    protected void onStart() {
        super.onStart();



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Must come after setContentView. Before that, the content view has no child, so the
        // fitsSystemWindows change would be skipped.
        setTranslucentStatusBar(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;

    }




}
