/*
 * Shows a mix as a ring of items and lets the user replace one of them. The mix id from the
 * arguments is parsed into items for the ring. Tapping an item records its position and opens the
 * noise chooser in replace mode, leaving out the codes already in the ring. addMixItem then puts
 * the chosen item into the recorded position. When the parent fragment is Refreshable, becoming
 * visible asks that parent to refresh.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.noise.NoiseRepository;
import com.lordavia.musictracker.view.RingFanView;

import java.util.ArrayList;
import java.util.List;

public class MixFragment extends BaseFragment {
    private RingFanView fanView;
    private Refreshable refreshHost;

    /**
     * Ring position of the last tapped item, which addMixItem writes to. It stays -1 until an item
     * is tapped, and -1 is what setItem receives if addMixItem runs first.
     */
    private int selectedIndex = -1;

    public static Fragment newInstance(String id) {
        Fragment fragment = new MixFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mix_source", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    protected void setupViews(Bundle savedInstanceState) {
        fanView = findView(R.id.fan_view);
        fanView.setOnEventClickListener(new RingFanView.OnEventClickListener() {
            @Override
            public void onItemClicked(int index) {
                openNoiseChooser(index);
            }
        });
        // A missing or empty id leaves the ring without items.
        String sourceStr = getArguments().getString("mix_source");
        if (!TextUtils.isEmpty(sourceStr)) {
            List<MixItem> mixItemList = NoiseRepository.getInstance().parseNoiseLevels(getContext(), sourceStr);
            fanView.setItems(mixItemList);
        }
    }

    private void openNoiseChooser(int index) {
        // The position is recorded even when the chooser does not open below.
        selectedIndex = index;

        List<MixItem> mixItems = fanView.getMixItems();

        // Nothing opens without main callbacks or when the ring has no item list.
        if (getMainCallbacks() != null && mixItems != null) {
            ArrayList<Integer> indices = new ArrayList<>();
            for (int i = 0; i < mixItems.size(); i++) {
                indices.add(mixItems.get(i).getIndex());
            }
            // This is a replace request to the fragment tagged MainFragment, which receives the
            // chosen noises. The collected codes keep noises already in the ring out of the list.
            getMainCallbacks().addPage(NoiseChooseFragment.newInstance("MainFragment", 1, indices, !Noise.isPreinstalledId(index)), "NoiseChooseFragment");
        }
    }

    public void addMixItem(MixItem mixItem) {
        fanView.setItem(selectedIndex, mixItem);
    }

    @Override
    protected int getBackgroundColor() {
        return android.R.color.transparent;
    }

    @Override
    protected boolean useFakeStatusBar() {
        return false;
    }

    @Override
    protected boolean showToolbar() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_ring_fan_view;
    }

    public RingFanView getFanView() {
        return fanView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // refreshHost is only set here. A visibility hint that arrives before onStart finds it null and
        // skips the refresh.
        if (getParentFragment() != null && getParentFragment() instanceof Refreshable) {
            refreshHost = (Refreshable) getParentFragment();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible triggers the refresh; hiding does nothing.
        if (isVisibleToUser && refreshHost != null) {
            refreshHost.refresh();
        }
    }
}
