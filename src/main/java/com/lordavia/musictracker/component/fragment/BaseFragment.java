/*
 * Base fragment that inflates a subclass layout and prepares the page chrome before the subclass
 * fills in its views. In onViewCreated it sets the page background and makes the root clickable.
 * It then either installs R.id.toolbar as the support action bar, wires a custom app bar (back
 * button, title, subtitle), or hides the app bar when showToolbar is false. After that it calls
 * setupViews. Last, it sizes a fake status bar view to the system status bar height, or pads the
 * toolbar by that height. The host MainCallbacks is captured in onAttach, and setTitle and
 * setSubtitle send text to the action bar or the custom app bar views.
 */
package com.lordavia.musictracker.component.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.component.MainCallbacks;
import com.lordavia.musictracker.dblib.MusicStore;
import com.lordavia.musictracker.dblib.MusicStoreImpl;

/**
 * Super class for all fragments. Provides basic view creation and toolbar configuration features.
 * <p>
 * 所有fragment的基类，提供基本的view创建及toolbar的配置
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set only when the attaching context implements MainCallbacks, otherwise null, so callers of
     * getMainCallbacks check for null.
     */
    private MainCallbacks host;

    /**
     * Reads the platform's status_bar_height dimension. It returns 0 when the resource id is not
     * found, which collapses the fake status bar to zero height.
     */
    private int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    protected MainCallbacks getMainCallbacks() {
        return host;
    }

    @Nullable
    protected abstract void setupViews(Bundle savedInstanceState);

    /**
     * Assigned in onViewCreated only when the custom app bar has an R.id.action_back view. They
     * stay null with a real Toolbar or without a back view.
     */
    private TextView titleView;
    private TextView subtitleView;

    /**
     * The action bar takes priority. If there is neither an action bar nor a custom title view,
     * the title is dropped without error.
     */
    protected void setTitle(String title) {
        if (getActionBar() != null) {
            getActionBar().setTitle(title);
        } else if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Nullable
    protected ActionBar getActionBar() {
        // Requires the host to be an AppCompatActivity. Returns null until some fragment has
        // installed a Toolbar as the support action bar.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(@IdRes int id) {
        // Needs the fragment view to exist, so it is only usable from onViewCreated onward. A
        // wrong target type surfaces as a ClassCastException where the result is assigned.
        return (V) getView().findViewById(id);
    }

    protected void setSubtitle(String subtitle) {
        if (getActionBar() != null) {
            getActionBar().setSubtitle(subtitle);
        } else if (subtitleView != null) {
            subtitleView.setText(subtitle);
            // A null or empty subtitle hides the view so it takes no space.
            subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
    }

    @ColorRes
    protected int getFakeStatusBarColor() {
        // Used only when useFakeStatusBar is true and the layout has an R.id.fake_status_bar view.
        return android.R.color.transparent;
    }


    protected abstract int getLayoutResId();

    /**
     * 获取应用的db
     */
    protected MusicStore getDatabase() {
        // Returns the store instance obtained from MusicStoreImpl.getInstance for this fragment's
        // context.
        return MusicStoreImpl.getInstance(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainCallbacks) {
            host = (MainCallbacks) context;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the toolbar's home item.
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @ColorRes
    protected int getBackgroundColor(){
        return R.color.page_background;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the home item is handled, by running the activity's back behaviour. Other items
        // return false so other handlers can take them.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * 某些场景需要提供一个占位的状态栏
     */
    protected boolean useFakeStatusBar() {
        // Matches BaseActivity, which makes the status bar translucent from KitKat on. Content
        // then starts under the bar and needs a placeholder of the bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return false;
    }

    protected boolean showToolbar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            // Fragments are added on top of each other in one container (BaseActivity adds rather
            // than replaces), so a clickable, opaque root keeps touches and visuals from reaching
            // the page underneath.
            getView().setBackgroundColor(ResourcesCompat.getColor(getResources(), getBackgroundColor(), null));
            getView().setClickable(true);//防止点击穿透
        }
        // A real Toolbar takes priority over the custom app bar layout when the layout has both.
        View toolbar = findView(R.id.toolbar);
        View appbarLayout = findView(R.id.app_bar_layout);

        if (showToolbar()) {
            if (toolbar != null) {
                ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) toolbar);
                // Hides the home icon, so the toolbar shows no logo next to the title.
                getActionBar().setDisplayShowHomeEnabled(false);
            } else if (appbarLayout != null) {
                View back = appbarLayout.findViewById(R.id.action_back);
                // The title and subtitle views are wired only when the back button exists; without
                // it they stay null.
                if (back != null) {
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().onBackPressed();
                        }
                    });

                    View actionTitle = appbarLayout.findViewById(R.id.action_title);
                    if (actionTitle != null) {
                        titleView = (TextView) actionTitle;
                    }
                    View actionSubtitle = appbarLayout.findViewById(R.id.action_sub_title);
                    if (actionSubtitle != null) {
                        subtitleView = (TextView) actionSubtitle;
                    }
                }
            }
        } else {
            if (appbarLayout != null) {
                // With showToolbar false, only the custom app bar layout is hidden. A plain
                // R.id.toolbar without that layout stays visible but is not installed.
                appbarLayout.setVisibility(View.GONE);
            }
        }

        // Runs after toolbar setup, so setTitle and setSubtitle work from setupViews.
        setupViews(savedInstanceState);

        // Runs after setupViews, so a subclass can change visibility or layout there first.
        View fakeStatusBar = findView(R.id.fake_status_bar);
        if (useFakeStatusBar()) {
            if (fakeStatusBar != null) {
                // A failure to resize the view is printed, and its background color is still
                // applied.
                try {
                    ViewGroup.LayoutParams layoutParams = fakeStatusBar.getLayoutParams();
                    layoutParams.height = getStatusBarHeight();
                    fakeStatusBar.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fakeStatusBar.setBackgroundColor(ResourcesCompat.getColor(getResources(), getFakeStatusBarColor(), null));
            } else if (toolbar != null) {
                // With no fake status bar view, the toolbar's top padding is set to the status bar
                // height so its content sits below the bar. Its left, right and bottom padding are
                // reset to 0.
                toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
            }
        }
    }
}
