/*
 * Single-choice list of Sound rows using one layout and one view type. It tracks a selected
 * position, shows the check mark only on that row, and builds each subtitle from the last-played
 * time, the local path and the artist.
 */
package com.lordavia.musictracker.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.TimeFormatUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SoundListAdapter extends BaseListAdapter {
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public Sound getSelectedSound() {
        // Returns null when nothing is selected or the list is empty; otherwise the stored
        // position is used without a bounds check.
        if (selectedPosition == -1 || getItemCount() == 0) {
            return null;
        } else {
            return getItem(selectedPosition);
        }
    }

    @Override
    public BaseViewHolder createViewHolder(View v, int viewType) {
        return new SoundViewHolder(v);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, int position) {
        SoundViewHolder soundViewHolder = (SoundViewHolder) holder;
        Sound sound = getItem(position);
        soundViewHolder.titleView.setText(sound.getName());
        String lastPlayed = "";
        // Only positive values are shown; the value is divided by 1000 before being passed to
        // formatDuration.
        if (sound.getLastPlayed() > 0) {
            lastPlayed = TimeFormatUtils.formatDuration(sound.getLastPlayed() / 1000);
        }
        // With no last-played time, path "/a.mp3" and artist "X", the subtitle becomes " /a.mp3 -
        // X", keeping the leading space.
        StringBuilder builder = new StringBuilder(lastPlayed);
        builder.append(" ").append(sound.getLocalPath());
        if (!TextUtils.isEmpty(sound.getArtist())) {
            if (!TextUtils.isEmpty(sound.getLocalPath())) {
                builder.append(" - ");
            }
            builder.append(sound.getArtist());
        }
        soundViewHolder.subtitleView.setText(builder.toString());
        // INVISIBLE rather than GONE keeps the space reserved, so every row keeps the same layout.
        soundViewHolder.checkedView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        soundViewHolder.checkedView.setSelected(selectedPosition == position);
        ImageLoader.getInstance().displayImage(sound.getArtwork(), soundViewHolder.artwork, getDisplayOptions());
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_sound};
    }

    public void setSelectedPosition(int position) {
        // Choosing the same position again is a no-op; otherwise both the old and the new rows are
        // redrawn before the new position is stored.
        if (selectedPosition != position) {
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition);
            }
            notifyItemChanged(position);
            selectedPosition = position;
        }

    }

    private final class SoundViewHolder extends BaseViewHolder {
        TextView titleView;
        ImageView artwork;
        View checkedView;
        TextView subtitleView;

        SoundViewHolder(View v) {
            super(v);
            titleView = findView(R.id.tv_title);
            artwork = findView(R.id.artwork);
            checkedView = findView(R.id.img_checked);
            subtitleView = findView(R.id.tv_title2);
        }
    }
}
