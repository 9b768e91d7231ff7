/*
 * Adapter listing mixes. Each mix row shows its name, an optional more button, and a strip of
 * thumbnails for its sounds, each labelled with its volume as a percentage. A null item at
 * position 0 becomes a create-mix header (type 0), a null item at the last position becomes an ad
 * space (type 2), and every other item is a mix row (type 1). Every type gets the same holder
 * class, but only mix rows are bound. The more button forwards its clicks to the base adapter's ad
 * click listener.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.noise.NoiseRepository;
import com.lordavia.musictracker.util.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SoundGroupAdapter extends BaseListAdapter {
    private int thumbnailMargin = 0;
    private View.OnClickListener moreClickListener;
    private boolean showMoreButton = false;
    public Context context;
    private LayoutInflater inflater;

    public SoundGroupAdapter(Context context, boolean showMoreButton) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        // The right margin for each thumbnail is converted from 6 dp to pixels once, at
        // construction.
        thumbnailMargin = DisplayUtils.dpToPx(context, 6.0F);

        this.showMoreButton = showMoreButton;
        // A single listener is shared by every row, and it reads adListener at click time.
        moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null)
                    adListener.onAdClick(v);
            }
        };
    }

    private void bindThumbnail(Noise noise, float volume, View v) {
        TextView textView = v.findViewById(R.id.text1);
        // The volume fraction becomes a truncated percentage, so 0.755 displays as "75".
        textView.setText(Integer.toString((int) (volume * 100)));
        ImageView imageView = v.findViewById(R.id.img1);
        ImageLoader.getInstance().displayImage(noise.getArtwork(), imageView, getDisplayOptions());
    }


    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        // Header and ad layouts also get a GroupViewHolder; any of its views missing from those
        // layouts are never touched, because only type 1 is bound.
        return new GroupViewHolder(view);
    }


    @Override
    public void bindItemView(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            Mix mix = getItem(position);
            groupViewHolder.titleView.setText(mix.getName());
            // Holders are recycled, so thumbnails from the row's previous mix must be cleared
            // before new ones are added.
            groupViewHolder.thumbnailsLayout.removeAllViews();

            if (showMoreButton) {
                groupViewHolder.moreButton.setVisibility(View.VISIBLE);
                groupViewHolder.moreButton.setOnClickListener(moreClickListener);
            } else {
                groupViewHolder.moreButton.setVisibility(View.GONE);
            }

            for (MixItem mixItem : mix.getItems()) {
                // Each mix entry is resolved by its index through the repository; entries that
                // resolve to null are skipped.
                Noise sound = NoiseRepository.getInstance().getNoise(context, mixItem.getIndex());
                if (sound != null) {
                    // Inflating with the parent but without attaching gives the view LinearLayout
                    // parameters, which makes the cast below valid; the view is added explicitly
                    // afterwards.
                    View itemView = inflater.inflate(
                            R.layout.item_simple_sound_thumbnail,
                            groupViewHolder.thumbnailsLayout, false);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView
                            .getLayoutParams();
                    params.rightMargin = thumbnailMargin;
                    bindThumbnail(sound, mixItem.getVolume(), itemView);
                    groupViewHolder.thumbnailsLayout.addView(itemView);
                }

            }
        }
    }


    @Override
    public int getItemType(int position) {
        if (getItem(position) == null) {
            // Position 0 is checked before the last position, so a list holding a single null item
            // gives type 0 here, unlike SimpleSoundAdapter.
            if (position == 0) {
                return 0;
            } else if (position == getItemCount() - 1) {
                return 2;
            }
        }
        return 1;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_create_mix, R.layout.item_combines, R.layout.item_ad_space};
    }

    private final static class GroupViewHolder extends BaseViewHolder {
        TextView titleView;
        LinearLayout thumbnailsLayout;
        View moreButton;

        GroupViewHolder(View v) {
            super(v);
            titleView = findView(R.id.text1);
            thumbnailsLayout = findView(R.id.layout_sounds);
            moreButton = findView(R.id.btn_more);
        }
    }


}
