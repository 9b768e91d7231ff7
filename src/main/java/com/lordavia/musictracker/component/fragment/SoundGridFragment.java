/*
 * Shows the enabled noises in a four-column grid and plays a tapped noise as a one-item mix.
 * setupViews builds a grid whose span lookup gives type-1 cells one column and every other row the
 * full width. It then loads the noises synchronously from NoiseRepository, with a null row added
 * at each end. Tapping a type-0 row opens the noise chooser instead.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.SimpleSoundAdapter;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.noise.NoiseRepository;
import com.lordavia.musictracker.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 噪音列表
 */
public class SoundGridFragment extends PlainFragment {
    private RecyclerView recyclerView;
    private SimpleSoundAdapter gridAdapter;

    /**
     * Wraps one noise as a mix named after it, whose single item points at the noise's code at
     * full volume 1.0.
     */
    private Mix toCombin(Noise noise) {
        Mix mix = new Mix(noise.getName());
        MixItem item = new MixItem();
        item.setIndex(noise.getCode());
        item.setVolume(1.0F);
        List<MixItem> list = new ArrayList<>();
        list.add(item);
        mix.setItems(list);
        return mix;
    }


    public static Fragment newInstance() {
        return new SoundGridFragment();
    }


    private void loadSounds() {
        // Copied into a fresh list before the adapter gets it, so the placeholder inserts below
        // never reach the list the repository returned.
        List<Noise> noiseList = new ArrayList<>(NoiseRepository.getInstance().getEnabledNoises(getContext()));
        gridAdapter.setItems(noiseList);
        // Adds a null at the head and another at the tail, so four noises become six rows.
        gridAdapter.addItem(0, null);
        gridAdapter.addItem(null);//占位
        gridAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        recyclerView = findView(R.id.recycler_view);

        int columns = 4;
        // Each cell is a quarter of the screen width; for example, 1080 px gives 270 px cells.
        int cellSize = DisplayUtils.getScreenWidth(getActivity()) / columns;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type-1 items take one of the four spans, and anything else takes all four and
                // fills a whole row.
                return gridAdapter.getItemViewType(position) == 1 ? 1 : 4;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The lookup above reads gridAdapter only when layout runs, which happens after this
        // assignment.
        gridAdapter = new SimpleSoundAdapter(cellSize);

        recyclerView.setAdapter(gridAdapter);
        gridAdapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (getMainCallbacks() != null) {
                    if (gridAdapter.getItemViewType(position) == 0) {
                        getMainCallbacks().showNoiseChooser();
                    } else if (gridAdapter.getItemViewType(position) == 1) {
                        Mix mix = toCombin((Noise) gridAdapter.getItem(position));
                        getMainCallbacks().playMix(mix);
                    }
                }
            }
        });

        loadSounds();
    }

    @Override
    protected int getBackgroundColor() {
        return android.R.color.transparent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    protected boolean showToolbar() {
        return false;
    }
}
