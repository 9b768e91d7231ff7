/*
 * Selectable list of noise rows with four view types: 0 for an ad slot, 1 for the currently
 * playing row with a swap button, 2 for an ordinary choosable row, and 3 for a null placeholder.
 * Selection is kept in a SparseArray keyed by adapter position. In multi-select mode it toggles up
 * to maxSelect entries; in single-select mode each new choice replaces the previous one. The
 * caller sets playingPosition, and updatePlayingItem swaps the noise shown in that row. The swap
 * button's clicks are forwarded to the OnRefreshListener.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.bean.ItemBase;
import com.lordavia.musictracker.bean.NoiseItem;
import com.lordavia.musictracker.dblib.Noise;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NoiseAdapter extends AdHolderAdapter {

    private boolean multiSelect = false;
    /**
     * Default cap of 6 selections, which applies only in multi-select mode.
     */
    private int maxSelect = 6;
    /**
     * Keyed by adapter position, not by item, so sparse keys keep positions in ascending order.
     */
    private SparseArray<NoiseItem> selectedItems = new SparseArray<>();
    private OnSelectionCountListener countListener;
    /**
     * -1 means no row is marked as playing.
     */
    private int playingPosition = -1;
    private View.OnClickListener refreshClickListener;
    private OnRefreshListener refreshListener;

    public NoiseAdapter(Context context, boolean multiSelect) {
        this.multiSelect = multiSelect;
        // One listener is shared by every swap button, and it reads refreshListener at click time,
        // so a listener set after construction still receives clicks.
        refreshClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null)
                    refreshListener.onRefresh();
            }
        };
    }

    @Override
    public BaseViewHolder createViewHolder(View v, int viewType) {
        // Types 0 to 2 get their specific holders; any other type, such as the null placeholder
        // type 3, gets a plain holder that is never bound.
        if (viewType == 0) {
            return new AdViewHolder(v);
        } else if (viewType == 1) {
            return new ExchangeViewHolder(v);
        } else if (viewType == 2) {
            return new NoiseViewHolder(v);
        }
        return new BaseViewHolder(v);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, int position) {
        int viewType = getItemType(position);
        // An ad row is filled only when an AdDisplay has been set; otherwise it is left as
        // inflated.
        if (viewType == 0 && getAdDisplay() != null) {
            getAdDisplay().showAd((ViewGroup) holder.itemView, position);
        } else if (viewType == 2) {
            NoiseViewHolder noiseViewHolder = (NoiseViewHolder) holder;
            NoiseItem item = getItem(position);
            Noise noise = item.getNoise();
            noiseViewHolder.titleView.setText(noise.getName());
            ImageLoader.getInstance().displayImage(noise.getArtwork(), noiseViewHolder.artwork);
            boolean selected = selectedItems.get(position) != null;
            // In multi-select mode the check mark is shown on every row and its selected state
            // tells whether the row is chosen; in single-select mode it appears only on the chosen
            // row.
            if (multiSelect)
                noiseViewHolder.checkedView.setVisibility(View.VISIBLE);
            else if (selected)
                noiseViewHolder.checkedView.setVisibility(View.VISIBLE);
            else
                noiseViewHolder.checkedView.setVisibility(View.GONE);

            noiseViewHolder.checkedView.setSelected(selected);
        } else if (viewType == 1) {
            ExchangeViewHolder exchangeViewHolder = (ExchangeViewHolder) holder;
            exchangeViewHolder.exchangeView.setOnClickListener(refreshClickListener);

            NoiseItem item = getItem(position);
            Noise noise = item.getNoise();
            // A playing row without a noise shows the local-music placeholder with default art and
            // hides its check mark.
            if (noise != null) {
                exchangeViewHolder.titleView.setText(noise.getName());
                exchangeViewHolder.subtitleView.setText(R.string.local_music);
                exchangeViewHolder.subtitleView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(noise.getArtwork(), exchangeViewHolder.artwork, getDisplayOptions());
                exchangeViewHolder.checkedView.setVisibility(View.VISIBLE);
                boolean selected = selectedItems.get(position) != null;
                exchangeViewHolder.checkedView.setSelected(selected);
            } else {
                exchangeViewHolder.titleView.setText(R.string.local_music);
                exchangeViewHolder.subtitleView.setVisibility(View.GONE);
                exchangeViewHolder.artwork.setImageResource(R.drawable.ic_default_art);
                exchangeViewHolder.checkedView.setVisibility(View.GONE);
            }
        }
    }

    public void setCountListener(OnSelectionCountListener countListener) {
        this.countListener = countListener;
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void updatePlayingItem(Noise noise) {
        // Does nothing while no row is playing; otherwise it replaces the noise inside the
        // existing item and redraws that row.
        if (playingPosition >= 0) {
            NoiseItem item = getItem(playingPosition);
            item.setNoise(noise);
            notifyItemChanged(playingPosition);
        }
    }


    @Override
    public int getItemType(int position) {
        // Checks run in order: null gives 3, an item whose isSelected is true gives 0, the playing
        // position gives 1, and anything else gives 2. For example, a non-null item with
        // isSelected false at the playing position gives 1.
        return getItem(position) == null ? 3 : ((ItemBase) getItem(position)).isSelected() ? 0 : position == playingPosition ? 1 : 2;
    }

    @Override
    public int[] getLayoutIds() {
        // The array index matches view types 0 to 3, in order.
        return new int[]{R.layout.item_native_ad, R.layout.item_noise_local, R.layout.item_noise_choose,R.layout.item_ad_space};
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    /**
     * Toggle the selection status of the item at a given position
     *
     * @param position Position of the item to toggle the selection status for
     * @return the count of selection
     */
    public int toggleSelection(int position) {
        NoiseItem item = getItem(position);

        // A null item or an item without a noise changes nothing and returns the current count.
        if (item == null || item.getNoise() == null)
            return selectedItems.size();

        if (multiSelect) {
            if (selectedItems.get(position) == null) {
                // At the cap, for example 6 of 6 selected, adding is refused and the listener is
                // told 6; the listener is called only on this refusal path.
                if (selectedItems.size() >= maxSelect) {
                    if (countListener != null)
                        countListener.onCountChanged(selectedItems.size());
                    return selectedItems.size();
                }
                selectedItems.put(position, item);
            } else
                selectedItems.remove(position);

            notifyItemChanged(position);
        } else {
            // Single-select mode: the previously chosen row is redrawn, the selection is replaced,
            // and the new row is redrawn unless it is the same one. Tapping the chosen row again
            // keeps it selected.
            int selected = -1;
            if (selectedItems.size() > 0)
                selected = selectedItems.keyAt(0);
            if (selected >= 0)
                notifyItemChanged(selected);

            selectedItems.clear();
            selectedItems.append(position, item);

            if (selected != position)
                notifyItemChanged(position);
        }

        return selectedItems.size();
    }

    /**
     * Get selected sounds
     *
     * @return list of selected sounds
     */
    public List<Noise> getSelectedSounds() {
        // The list follows ascending position order, because SparseArray keeps its keys sorted.
        List<Noise> list = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            list.add(selectedItems.valueAt(i).getNoise());
        }
        return list;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }


    private class NoiseViewHolder extends BaseViewHolder {
        TextView titleView;
        ImageView artwork;
        View checkedView;

        NoiseViewHolder(View v) {
            super(v);
            titleView = findView(R.id.tv_title);
            artwork = findView(R.id.artwork);
            checkedView = findView(R.id.img_checked);
        }
    }

    private final class ExchangeViewHolder extends NoiseViewHolder {
        View exchangeView;
        TextView subtitleView;

        ExchangeViewHolder(View v) {
            super(v);
            exchangeView = findView(R.id.img_exchange);
            subtitleView = findView(R.id.tv_title2);
        }
    }

    public interface OnSelectionCountListener {
        void onCountChanged(int count);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
