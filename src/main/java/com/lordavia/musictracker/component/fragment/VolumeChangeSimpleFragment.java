/*
 * A volume page for one mix that passes its slider events to the hosting activity. setupViews
 * parses the source id into mix items, then builds a slider for each noise it finds and a playlist
 * from the same items. A tap on the background goes back. Volume and sound changes go on to the
 * activity when it implements VolumeListener. Otherwise they are dropped, apart from the parent's
 * own handling of sound changes.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.noise.NoiseRepository;
import com.lordavia.musictracker.slider.SliderEntity;

import java.util.ArrayList;
import java.util.List;

public class VolumeChangeSimpleFragment extends VolumeFragment {
    private String sourceName;
    private VolumeListener volumeListener;

    public static Fragment newInstance(String sourceId) {
        Fragment fragment = new VolumeChangeSimpleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source", sourceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Looked up lazily and cached once found. It stays null while the activity is not a
     * VolumeListener, so each call checks again.
     */
    private VolumeListener getVolumeListener() {
        if (volumeListener == null && getActivity() instanceof VolumeListener) {
            volumeListener = (VolumeListener) getActivity();
        }
        return volumeListener;
    }

    @Override
    public void onVolumeSelected(int index) {
        if (getVolumeListener() != null) {
            getVolumeListener().onVolumeSelected(index);
        }
    }

    @Override
    public void onVolumeChanged(int index, float volume) {
        if(getVolumeListener()!=null){
            getVolumeListener().onVolumeChanged(index,volume);
        }
    }

    @Override
    @Nullable
    protected void setupViews(Bundle savedInstanceState) {
        super.setupViews(savedInstanceState);

        if (getView() != null) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainCallbacks().goBack();
                }
            });
        }
        sourceName = getArguments().getString("source");
        // A missing or empty source leaves the playlist and the sliders as the parent set them.
        if (!TextUtils.isEmpty(sourceName)) {
            List<MixItem> mixItemList = NoiseRepository.getInstance().parseNoiseLevels(getContext(), sourceName);
            List<SliderEntity> entityList = new ArrayList<>();
            List<MixItem> foundItems = new ArrayList<>();
            StringBuilder nameBuilder = new StringBuilder();
            // Noises that cannot be found get no slider and no name part, and stay out of the
            // playlist, so that sliders and playlist items keep the same positions.
            for (MixItem mixItem : mixItemList) {
                Noise noise = NoiseRepository.getInstance().getNoise(getContext(), mixItem.getIndex());
                if (noise != null) {
                    nameBuilder.append(noise.getName()).append(" ");
                    entityList.add(new SliderEntity(noise.getName(), noise.getArtwork(), mixItem.getIndex(), mixItem.getVolume()));
                    foundItems.add(mixItem);
                }
            }
            // Each name is followed by a space, so noises A and B give "A B " with a trailing
            // space. When no noise is found, the name is empty.
            String name = nameBuilder.toString();
            playlist = new Mix(name);
            playlist.setItems(foundItems);
            volumeSlider.setEntities(entityList);
        }
    }

    @Override
    public void onSoundsChanged(List<Noise> selectedSounds, boolean isReplace) {
        // The parent handles the change before the activity is told.
        super.onSoundsChanged(selectedSounds, isReplace);
        if(getVolumeListener()!=null){
            getVolumeListener().onSoundsChanged(selectedSounds,isReplace);
        }
    }

    @Override
    public void onVolumeUpdated(int index, float volume) {
        if (getVolumeListener() != null) {
            getVolumeListener().onVolumeUpdated(index, volume);
        }
    }

    @Override
    protected int getBackgroundColor() {
        return android.R.color.transparent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_volume_change_simple;
    }
}
