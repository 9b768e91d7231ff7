/*
 * Base for pages that edit a mix's sounds and their volumes through a slider view. setupViews
 * routes slider drags to onVolumeChanged and finished changes to onVolumeUpdated (both empty
 * here). It also handles the slider's "remove" and "add" events: remove deletes an item from both
 * the playlist and the slider but refuses to remove the last item, and add opens the noise chooser
 * through the host. onSoundsChanged applies the chooser's result by replacing the selected item or
 * appending new ones. The subclass must set playlist before the slider raises events.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.slider.BaseSliderView;
import com.lordavia.musictracker.slider.OnValueChangedListener;
import com.lordavia.musictracker.slider.SliderEntity;
import com.lordavia.musictracker.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 声音音量的fragment
 */

public abstract class VolumeFragment extends BaseFragment implements VolumeListener {
    protected BaseSliderView volumeSlider;
    /**
     * Items are kept in step with the slider entities by position; every edit here changes both at
     * the same index.
     */
    protected Mix playlist;
    //当前选中的index
    protected int selectedIndex = -1;

    private MixItem toPlaylistItem(Noise noise) {
        // A new item starts at the noise's default volume.
        return new MixItem(noise.getCode(), noise.getDefaultVolume());
    }

    /**
     * Collects getIndex of each playlist item in order, for the noise chooser.
     */
    private ArrayList<Integer> getItemIds() {
        ArrayList<Integer> itemIds = new ArrayList<>();
        for (MixItem item : playlist.getItems()) {
            itemIds.add(item.getIndex());
        }
        return itemIds;
    }

    /**
     * 点击了Event
     *
     * @param code noise code
     */
    public void onVolumeSelected(int code) {

    }

    @Override
    public void onVolumeChanged(int code, float volume) {

    }

    @Nullable
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        volumeSlider = findView(R.id.volume_slider);
        volumeSlider.setOnValueChangedListener(new OnValueChangedListener() {
            @Override
            public void onValueChangeFinished(int index, float value) {
                // The slider's first argument is passed to both hooks unchanged.
                onVolumeUpdated(index, value);
            }

            @Override
            public void onValueChanged(int index, float value) {
                onVolumeChanged(index, value);
            }
        });
        volumeSlider.setOnEventClickListener(new BaseSliderView.OnEventClickListener() {
            @Override
            public void onEvent(String event, int position) {
                // Recorded for every event, including a refused remove, so that a later
                // replacement in onSoundsChanged uses this position.
                selectedIndex = position;
                if (event.equals("remove")) {
                    // With one item left, removal is refused with a toast and nothing changes.
                    if (playlist.getItems().size() == 1) {
                        ToastUtils.showToast(getContext(), R.string.at_least_keep_one, Toast.LENGTH_LONG);
                        return;
                    }
                    // The same position is removed from the playlist and the slider;
                    // onVolumeSelected then receives the removed item's index.
                    MixItem removedItem = playlist.getItems().remove(position);
                    volumeSlider.removeEntity(position);
                    onVolumeSelected(removedItem.getIndex());
                } else if (event.equals("add")) {
                    openNoiseChooser();
                }
            }
        });
    }

    public void onSoundsChanged(List<Noise> chosenNoises, boolean replaceSelection) {
        // Replacement happens only when exactly one noise comes back. With several noises all are
        // appended, even if replaceSelection is true. selectedIndex must already hold a valid
        // position; at its initial -1, set would throw IndexOutOfBoundsException.
        if (replaceSelection && chosenNoises.size() == 1) {
            Noise noise = chosenNoises.get(0);
            MixItem item = toPlaylistItem(noise);
            playlist.getItems().set(selectedIndex, item);
            SliderEntity entity = new SliderEntity(noise.getName(), noise.getArtwork(), noise.getCode(), noise.getDefaultVolume());
            volumeSlider.setEntity(selectedIndex, entity);

        } else {
            // An empty choice appends nothing and passes an empty list to the slider.
            List<MixItem> items = new ArrayList<>();
            for (Noise noise : chosenNoises) {
                items.add(new MixItem(noise.getCode(), noise.getDefaultVolume()));
            }

            playlist.getItems().addAll(items);

            List<SliderEntity> entities = new ArrayList<>();
            for (Noise noise : chosenNoises) {
                entities.add(new SliderEntity(noise.getName(), noise.getArtwork(), noise.getCode(), noise.getDefaultVolume()));
            }
            volumeSlider.addEntities(entities);
        }


    }

    public void onVolumeUpdated(int code, float value) {

    }

    protected void openNoiseChooser() {
        if (getMainCallbacks() != null) {
            // Without a MainCallbacks host, the chooser is not opened.
            ArrayList<Integer> itemIds = getItemIds();
            // The chooser page is added through the host with a snapshot of the current item ids.
            getMainCallbacks().addPage(NoiseChooseFragment.newInstance("BaseVolumeChangeFragment", 0, itemIds), "NoiseChooseFragment#2");
        }
    }


}
