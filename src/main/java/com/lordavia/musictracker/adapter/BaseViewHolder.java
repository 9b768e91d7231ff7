package com.lordavia.musictracker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder that wires item click and long click callbacks onto itemView.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View v) {
        super(v);
    }

    /**
     * Unchecked cast to the caller's view type; a missing id gives null.
     */
    protected <V extends View> V findView(int resId) {
        return (V) itemView.findViewById(resId);
    }

    /**
     * The position is fixed when bound. Passing null removes a listener left from an earlier
     * binding of a recycled view.
     */
    public void setItemClickListener(final OnItemClickListener listener, final int position) {
        if (listener == null) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        }
    }

    /**
     * The click counts as consumed only if the listener returns true.
     */
    public void setItemLongClickListener(final OnItemLongClickListener listener, final int position) {
        if (listener == null) {
            itemView.setOnLongClickListener(null);
        } else {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onItemLongClick(v, position);
                }
            });
        }
    }

    /**
     * Interface definition for a callback to be invoked when an item
     * view has been clicked.
     */
    public interface OnItemClickListener {
        /**
         * Callback method to be invoked when an item view has been
         * clicked.
         *
         * @param v        The item view that was clicked
         * @param position The position of the item in the adapter.
         */
        void onItemClick(View v, int position);
    }


    /**
     * Interface definition for a callback to be invoked when an item
     * view has been clicked and held.
     */
    public interface OnItemLongClickListener {
        /**
         * Callback method to be invoked when an item view has been
         * clicked and held.
         *
         * @param v        The item view that was clicked
         * @param position The position of the item in the adapter
         * @return true if the callback consumed the long click, false otherwise
         */
        boolean onItemLongClick(View v, int position);
    }
}
