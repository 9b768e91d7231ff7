/*
 * Shows three tabs in a ViewPager: a sound grid, a recommended mix list and the user's own mix
 * list. setupViews creates the adapter and tabs, then loadCombines queries the enabled noises in
 * the background. Back on the main thread, loadCombines attaches the adapter and passes a playing
 * source to the host. The source is the current one if set, else the first saved mix's encoded
 * items, else a fixed default. onMixChanged sends a saved mix to the third tab's list and switches
 * to that tab. The adapter keeps the live page fragments by position so onMixChanged can reach
 * them.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.noise.NoiseRepository;
import com.lordavia.musictracker.playback.PlayController;
import com.lordavia.musictracker.util.AsyncTaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CombinesFragment extends BaseFragment implements MixChangeListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CombinesPagerAdapter pagerAdapter;

    public static Fragment newInstance() {
        return new CombinesFragment();
    }

    private void loadCombines() {
        // The adapter is attached only in onPostExecute, so no pages or tab titles appear until
        // the background query returns.
        AsyncTaskExecutor.execute(new AsyncTask<Void, Void, List<Noise>>() {
            @Override
            protected List<Noise> doInBackground(Void... voids) {
                return NoiseRepository.getInstance().getEnabledNoises(getContext());
            }

            @Override
            protected void onPostExecute(List<Noise> data) {
                // The fragment may have been detached while the query ran. Without this check,
                // getActivity and getContext would be null below.
                if (isAdded()) {
                    viewPager.setAdapter(pagerAdapter);
                    String source = PlayController.getInstance(getActivity()).getPlayingSource();
                    if (TextUtils.isEmpty(source)) {
                        List<Mix> mixes = NoiseRepository.getInstance().getMixes(getContext());
                        if (mixes.size() > 0) {
                            // Order of preference: the source PlayController is already playing,
                            // then the first stored mix, then the hard-coded combination below.
                            source = mixes.get(0).encodeItems();
                        } else {
                            // fall back to a default combination
                            source = "21#0.7,13#0.4";
                        }
                    }

                    // Without a MainCallbacks host, the chosen source is computed but not applied.
                    if (getMainCallbacks() != null) {
                        getMainCallbacks().setPlayingSource(source);
                    }


                }

            }
        });
    }

    @Nullable
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        viewPager = findView(R.id.pager);
        pagerAdapter = new CombinesPagerAdapter(getChildFragmentManager());
        // A limit of 3 is at least the page count minus one, so all three pages stay alive once
        // created, and getFragmentAt(2) keeps finding the third page.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = findView(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tabs take their titles from getPageTitle once the adapter is attached in loadCombines.
        tabLayout.setupWithViewPager(viewPager);

        loadCombines();
    }

    @Override
    public void onMixChanged(Mix mix, boolean isNew) {
        // The page is null if the adapter has not been attached yet. The instanceof test also
        // covers null, so the update is then skipped, but the pager still switches to the tab.
        Fragment fragment = pagerAdapter.getFragmentAt(2);
        if (fragment != null && fragment instanceof CombinListFragment) {
            CombinListFragment f = (CombinListFragment) fragment;
            f.updateCombin(mix);
        }
        viewPager.setCurrentItem(2);
    }

    @Override
    protected int getBackgroundColor() {
        return android.R.color.transparent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_combines;
    }

    private class CombinesPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * FragmentStatePagerAdapter does not expose the fragments it creates, so they are recorded
         * here. instantiateItem adds each one and destroyItem removes it.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        /**
         * Built when the adapter is constructed, inside setupViews, while the fragment is attached
         * and getString can resolve resources. The three entries match getCount and the getItem
         * cases.
         */
        List<String> titles = new ArrayList<>(Arrays.asList(getString(R.string.sounds), getString(R.string.recommend), getString(R.string.my_combine)));


        CombinesPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        public Fragment getFragmentAt(int i) {
            return fragments.get(i);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = SoundGridFragment.newInstance();
                    break;
                case 1:
                    fragment = CombinListFragment.newInstance();
                    break;
                case 2:
                    // The third tab uses the same list fragment type as the second, created with
                    // type 1.
                    fragment = CombinListFragment.newInstanceWithType(1);
                    break;

            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either a fragment restored from saved state or one from
            // getItem. Recording that result keeps getFragmentAt pointing at the instance actually
            // shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }
    }


}
