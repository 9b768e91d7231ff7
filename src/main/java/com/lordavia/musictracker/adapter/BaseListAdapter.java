/*
 * Base RecyclerView adapter over an untyped item list; subclasses supply the view type per
 * position, the layout table, holder creation and binding. onCreateViewHolder turns a view type
 * into a layout through inflateViewHolder. onBindViewHolder first attaches the shared click
 * listeners with the row position and then delegates to bindItemView. The item mutators change the
 * list without notifying the RecyclerView, so callers must notify it themselves.
 */
package com.lordavia.musictracker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.util.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter {
    /**
     * Raw list that may hold nulls, which subclasses use as placeholder rows such as headers or ad
     * spaces.
     */
    protected ArrayList items = new ArrayList();
    /**
     * Created on the first getDisplayOptions call and reused after that.
     */
    private DisplayImageOptions displayOptions;

    protected BaseViewHolder.OnItemClickListener itemClickListener;
    protected OnAdClickListener adListener;

    protected BaseViewHolder.OnItemLongClickListener itemLongClickListener;


    /**
     * 填充ViewHolder
     * 视图类型无效或没有布局时返回null
     */
    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // A negative view type yields no holder.
        if (viewType < 0) {
            return null;
        }
        if (getLayoutIds() == null) {
            return null;
        }
        int[] layoutIds = getLayoutIds();
        // With a single layout id, every view type uses it; otherwise the view type indexes the
        // array directly, so types must run from 0 to length-1 (a type of 3 picks the fourth
        // layout). An empty array yields null.
        if (layoutIds.length >= 1) {
            int layoutId;
            if (layoutIds.length == 1) {
                layoutId = layoutIds[0];
            } else {
                layoutId = layoutIds[viewType];
            }

            View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            viewHolder = createViewHolder(v, viewType);
        }
        return viewHolder;

    }

    /**
     * 在子类中用 viewType 来创建具体的 viewHolder
     */
    public abstract BaseViewHolder createViewHolder(View view, int viewType);

    public <T> T getItem(int position) {
        // Unchecked cast: asking for the wrong type throws ClassCastException at the caller's
        // assignment, not here.
        return (T) items.get(position);
    }

    public void addItem(int location, Object object) {
        items.add(location, object);
    }

    public void setAdListener(OnAdClickListener listener) {
        this.adListener = listener;
    }

    public void setItemClickListener(BaseViewHolder.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public abstract void bindItemView(BaseViewHolder holder, int position);

    public void addItem(Object object) {
        items.add(object);
    }

    public void setItems(List list) {
        // Passing null just empties the list.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public List getItems() {
        return items;
    }

    /**
     * Remove item at the given position
     *
     * @param position item position
     */
    public void removeItem(int position) {
        // Because position is an int primitive, this calls the index-based remove, not the
        // object-based one.
        items.remove(position);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        // Listeners capture the position at bind time, and are set first so that a row whose
        // binding fails still reports its own position. Exceptions from binding are printed and
        // not rethrown.
        try {
            holder.setItemClickListener(itemClickListener, position);
            holder.setItemLongClickListener(itemLongClickListener, position);
            bindItemView(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract int getItemType(int position);

    public abstract int[] getLayoutIds();

    protected DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            // Uses the default art drawable as the placeholder for every image shown with these
            // options.
            displayOptions = UiUtils.createDisplayOptions(R.drawable.ic_default_art);
        }
        return displayOptions;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Callback invoked when a view is clicked.
     */
    public interface OnAdClickListener {
        /**
         * Called when the view is clicked.
         *
         * @param v The clicked view
         */
        void onAdClick(View v);
    }
}
