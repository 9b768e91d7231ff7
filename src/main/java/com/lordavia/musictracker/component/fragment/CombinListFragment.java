/*
 * Shows the user's saved mixes in a vertical list and lets the user play one, edit it, delete it,
 * or open the noise chooser to build a new mix. setupViews reads the request type and wires the
 * adapter and listeners, then starts loadCombins. loadCombins fetches the mixes off the main
 * thread and puts a null row at each end. A row's menu click goes through showPopupMenu, which
 * records the row position in the one shared MenuClickListener before the menu appears.
 * updateCombin lets outside callers insert or refresh a single mix without a reload.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseListAdapter;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.SoundGroupAdapter;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.noise.NoiseRepository;
import com.lordavia.musictracker.util.AsyncTaskExecutor;

import java.util.List;

/**
 * 我的组合
 */
public class CombinListFragment extends PlainFragment {
    private RecyclerView recyclerView;
    private SoundGroupAdapter adapter;
    private View newButton;

    /**
     * One instance serves every popup, and each showPopupMenu call overwrites its position, so a
     * menu click acts on the row whose menu was opened last.
     */
    private MenuClickListener menuListener;
    /**
     * Zero loads mixes from NoiseRepository and any other value loads them from the database; the
     * value 1 also passes true to the adapter.
     */
    private int requestType = 0;


    /**
     * Stores the type under request_type, the key setupViews reads; newInstance sets no arguments,
     * which leaves the type at 0.
     */
    public static Fragment newInstanceWithType(int requestType) {
        Bundle b = new Bundle();
        b.putInt("request_type", requestType);
        Fragment f = new CombinListFragment();
        f.setArguments(b);
        return f;
    }


    private void showPopupMenu(View v) {
        // The clicked view's parent is taken as the row, so the menu anchor must sit directly
        // inside the row's root view.
        int position = recyclerView.getChildAdapterPosition((View) v.getParent());
        menuListener.setPosition(position);
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.my_combins_menu, menu);
        popupMenu.setOnMenuItemClickListener(menuListener);
        popupMenu.show();
    }


    public static Fragment newInstance() {
        return new CombinListFragment();
    }

    private void loadCombins() {
        AsyncTaskExecutor.execute(new AsyncTask<Object, Object, List<Mix>>() {
            @Override
            protected List<Mix> doInBackground(Object[] params) {
                if (requestType == 0) {
                    return NoiseRepository.getInstance().getMixes(getContext());
                } else {
                    return getDatabase().getAllMixes();
                }
            }

            @Override
            protected void onPostExecute(List<Mix> mixes) {
                // The load may finish after the fragment is detached, and then the result is
                // dropped without touching the adapter.
                if (isAdded()) {
                    adapter.setItems(mixes);
                    // Adds a null at the head and another at the tail, so three mixes become five
                    // rows: null, the three mixes, null.
                    adapter.addItem(0, null);
                    adapter.addItem(null);//占位
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Nullable
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        requestType = 0;
        if (getArguments() != null) {
            requestType = getArguments().getInt("request_type");
        }

        recyclerView = findView(R.id.recycler_view);
        adapter = new SoundGroupAdapter(getContext(), requestType == 1);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (getMainCallbacks() != null) {
                    // Type 0 opens the noise chooser and type 1 plays the mix in that row; any
                    // other type does nothing.
                    if (adapter.getItemViewType(position) == 0) {
                        getMainCallbacks().showNoiseChooser();
                    } else if (adapter.getItemViewType(position) == 1) {
                        getMainCallbacks().playMix((Mix) adapter.getItem(position));
                    }
                }
            }
        });
        // The adapter's ad click callback opens the per-row edit/remove menu.
        adapter.setAdListener(new BaseListAdapter.OnAdClickListener() {
            @Override
            public void onAdClick(View v) {
                showPopupMenu(v);
            }
        });

        // Created before loadCombins runs, so it exists before any row, and therefore any menu,
        // can appear.
        menuListener = new MenuClickListener();

        newButton = findView(R.id.btn_new);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMainCallbacks() != null) {
                    getMainCallbacks().showNoiseChooser();
                }
            }
        });
        loadCombins();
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


    private final class MenuClickListener implements PopupMenu.OnMenuItemClickListener {
        int position = -1;

        void setPosition(int position) {
            this.position = position;
        }


        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Edit opens a VolumeChangeFragment for the mix's id. Remove deletes the mix from the
            // database first, then drops its row with a removal animation.
            if (item.getItemId() == R.id.item_edit) {
                Mix mix = (Mix) adapter.getItem(position);
                getMainCallbacks().addPage(VolumeChangeFragment.newInstance(mix.getId()), "BaseVolumeChangeFragment");
            } else if (item.getItemId() == R.id.item_remove) {
                Mix mix = (Mix) adapter.getItem(position);
                getDatabase().deleteMix(mix);
                adapter.removeItem(position);
                adapter.notifyItemRemoved(position);
            }
            return false;
        }
    }


    public void updateCombin(Mix mix) {
        List items = adapter.getItems();
        int idx = -1;
        // Looks for a mix with the same id and skips the null placeholder rows.
        for (int k = 0; k < items.size(); k++) {
            Mix m = (Mix) items.get(k);
            if (m != null && m.getId() == mix.getId()) {
                idx = k;
                break;
            }
        }

        // Index 1 puts the new mix just after the leading placeholder. A list whose load has not
        // finished has no placeholder yet, and the mix goes first.
        if (idx == -1) {
            // For example, with rows null, A, B, null and a new mix C, position is min(1, 4) = 1,
            // so C lands before A.
            int position = Math.min(1, items.size());
            items.add(position, mix);
            adapter.notifyItemInserted(position);
            recyclerView.scrollToPosition(position);
        } else {
            // A mix that is already listed keeps its row, and only that row is rebound.
            items.set(idx, mix);
            adapter.notifyItemChanged(idx);
        }
    }
}
