/*
 * Shows a volume slider for each noise of a mix and saves the result. setupViews builds the
 * playlist from a stored mix when the arguments hold a positive mix id, and otherwise from a list
 * of noise codes at their default volumes. It then keeps only items whose noise resolves and
 * mirrors them as slider entities in the same order. Slider callbacks write volumes back into the
 * playlist items by noise code, and the save button stores the playlist and closes the pages
 * through the main callbacks.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.noise.NoiseRepository;
import com.lordavia.musictracker.slider.SliderEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the volume of each noise of a saved mix, or of a new mix made of the chosen noises, and
 * saves the mix.
 */
public class VolumeChangeFragment extends VolumeFragment {
    /**
     * newInstance sets only the mix id and newInstanceWithNoise only the codes; setupViews tells
     * the two apart by the id.
     */
    private static final String ARGS_MIX_ID = "args_mix_id";
    private static final String ARGS_NOISE_CODES = "args_noise_codes";

    public static Fragment newInstance(long mixId) {
        Bundle args = new Bundle();
        args.putLong(ARGS_MIX_ID, mixId);
        Fragment fragment = new VolumeChangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newInstanceWithNoise(ArrayList<Integer> noiseCodes) {
        Bundle args = new Bundle();
        args.putIntegerArrayList(ARGS_NOISE_CODES, noiseCodes);
        Fragment fragment = new VolumeChangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    protected void setupViews(Bundle savedInstanceState) {
        super.setupViews(savedInstanceState);
        // -1 when absent; the positive check sends both a missing id and 0 to the noise-code
        // branch, which then needs the codes list to be present.
        long mixId = getArguments().getLong(ARGS_MIX_ID, -1);
        if (mixId > 0) {
            Mix saved = getDatabase().getMix(mixId);
            // A mix id with no stored mix still gives a playlist with that id but no name, and the
            // title then shows create mix.
            playlist = new Mix(saved == null ? null : saved.getName());
            playlist.setId(mixId);
            playlist.setItems(getDatabase().getMixItems(mixId));
        } else {
            playlist = new Mix((String) null);
            List<MixItem> items = new ArrayList<>();
            for (int code : getArguments().getIntegerArrayList(ARGS_NOISE_CODES)) {
                Noise noise = NoiseRepository.getInstance().getNoise(getContext(), code);
                // 0.5 is used only when the code has no Noise, and such an item is dropped again
                // by the filter below.
                items.add(new MixItem(code, noise == null ? 0.5f : noise.getDefaultVolume()));
            }
            playlist.setItems(items);
        }
        List<SliderEntity> entities = new ArrayList<>();
        List<MixItem> foundItems = new ArrayList<>();
        for (MixItem item : playlist.getItems()) {
            // item.getIndex() holds the noise code.
            Noise noise = NoiseRepository.getInstance().getNoise(getContext(), item.getIndex());
            if (noise != null) {
                entities.add(new SliderEntity(noise.getName(), noise.getArtwork(), item.getIndex(), item.getVolume()));
                foundItems.add(item);
            }
        }
        // Sliders and playlist items keep the same positions.
        playlist.setItems(foundItems);
        volumeSlider.setEntities(entities);
        setTitle(playlist.getName() == null ? getString(R.string.create_mix) : playlist.getName());

        findView(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void onVolumeChanged(int code, float volume) {
        // Every item with the code is updated, so duplicate codes move together; an unknown code
        // changes nothing.
        for (MixItem item : playlist.getItems()) {
            if (item.getIndex() == code) {
                item.setVolume(volume);
            }
        }
    }

    @Override
    public void onVolumeUpdated(int code, float value) {
        // Live and final volume changes take the same path.
        onVolumeChanged(code, value);
    }

    /**
     * A new mix takes the next id and is named after its noises; an edited one keeps its id and
     * name. Both are saved with their items, shown in My combine, and the pages close.
     */
    private void save() {
        // An id of 0 or below marks a playlist not yet stored.
        boolean isNew = playlist.getId() <= 0;
        Mix mix = playlist;
        if (isNew) {
            // The database supplies the Mix object that is saved in place of the playlist.
            mix = getDatabase().nextMixId();
            StringBuilder name = new StringBuilder();
            for (MixItem item : playlist.getItems()) {
                Noise noise = NoiseRepository.getInstance().getNoise(getContext(), item.getIndex());
                if (noise != null) {
                    // Names are joined by single spaces, so noises named Rain and Wind give the
                    // mix name Rain Wind.
                    name.append(name.length() > 0 ? " " : "").append(noise.getName());
                }
            }
            mix.setName(name.toString());
            mix.setItems(playlist.getItems());
        }
        // An edited mix is saved as the playlist itself, with the volumes the sliders wrote into
        // its items.
        getDatabase().saveMix(mix, mix.getItems());
        // Without main callbacks the mix is still saved, but the list is not updated and the pages
        // stay open.
        if (getMainCallbacks() != null) {
            getMainCallbacks().updateMix(mix, isNew);
            getMainCallbacks().popAllBackStack();
        }
    }

    @Override
    protected int getFakeStatusBarColor() {
        return R.color.colorPrimaryDark;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_volume_change;
    }
}
