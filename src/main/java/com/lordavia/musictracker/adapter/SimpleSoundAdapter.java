/*
 * Adapter of Noise rows shown as a list, or as a grid when built with a cell size. A null item at
 * the last position becomes an ad-space row (type 2), a null item at position 0 becomes a
 * create-mix header (type 0), and everything else is a sound row (type 1). Only sound rows are
 * bound, with their title and artwork.
 */
package com.lordavia.musictracker.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.Noise;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleSoundAdapter extends BaseListAdapter {

    /**
     * Set only by the cell size constructor; selects the grid layout for sound rows.
     */
    private boolean gridMode = false;

    private int cellSize;

    public SimpleSoundAdapter() {
    }


    public SimpleSoundAdapter(int cellSize) {
        this.cellSize = cellSize;
        gridMode = true;
    }

    @Override
    public BaseViewHolder createViewHolder(View v, int viewType) {
        if (viewType == 1)
            return new SimpleSoundViewHolder(v);
        return new BaseViewHolder(v);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            SimpleSoundViewHolder simpleSoundViewHolder = (SimpleSoundViewHolder) holder;
            Noise sound = getItem(position);
            simpleSoundViewHolder.titleView.setText(sound.getName());
            ImageLoader.getInstance().displayImage(sound.getArtwork(), simpleSoundViewHolder.thumbnail, getDisplayOptions());
        }
    }


    @Override
    public int getItemType(int position) {

        // The last position is checked first, so a list holding a single null item gives type 2
        // rather than 0.
        if (getItem(position) == null) {
            if (position == getItemCount() - 1) {
                return 2;
            } else if (position == 0) {
                return 0;
            }
        }
        return 1;

    }

    @Override
    public int[] getLayoutIds() {
        // Both layout tables use the same index meaning; only the sound row layout changes between
        // grid and list.
        if (gridMode)
            return new int[]{R.layout.item_create_mix, R.layout.item_simple_sound_grid, R.layout.item_ad_space};
        else
            return new int[]{R.layout.item_create_mix, R.layout.item_simple_sound, R.layout.item_ad_space};
    }

    private final class SimpleSoundViewHolder extends BaseViewHolder {
        ImageView thumbnail;
        private TextView titleView;

        SimpleSoundViewHolder(View v) {
            super(v);
            thumbnail = findView(R.id.img1);
            titleView = findView(R.id.text1);
        }
    }

}
