/*
 * Lets the user pick noises to add to a mix or to replace one in it. setupViews reads the
 * arguments and wires the list and the next button, then loadNoises builds the list on a
 * background task. The list holds the enabled noises minus those already in use, an optional
 * custom slot, and ad rows. A tap toggles an item, but an empty custom slot opens the local sounds
 * instead, and a sound saved from there through addSound fills that slot. The next button hands
 * the selection to the caller fragment found by tag, or opens a volume page when that fragment is
 * not attached.
 */
package com.lordavia.musictracker.component.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Toast;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.display.AdAdapter;
import com.lordavia.ad.display.AdDisplay;
import com.lordavia.core.config.CoreSettings;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.NoiseAdapter;
import com.lordavia.musictracker.bean.NoiseItem;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.noise.NoiseRepository;
import com.lordavia.musictracker.util.AsyncTaskExecutor;
import com.lordavia.musictracker.util.LogUtils;
import com.lordavia.musictracker.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NoiseChooseFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private View nextButton;
    private NoiseAdapter adapter;

    /**
     * Codes of noises already in use, read from the arguments. They are left out of the list and,
     * in add mode, limit how many more can be picked. The field stays null when the arguments
     * carry none.
     */
    private List<Integer> noiseIndexes = null;
    private int requestType = 0; // 0 增加，1替换
    /**
     * Read from the arguments. In replace mode it offers the custom slot even when a
     * non-preinstalled noise is already in use.
     */
    private boolean replaceLocalNoise = false;
    /**
     * Tag of the fragment that receives the selection. Its default matches the tag under which
     * proceedWithSelection opens the volume page, so a later pass finds that page.
     */
    private String callerTag;

    @Override
    protected int getFakeStatusBarColor() {
        return R.color.colorPrimaryDark;
    }

    public static Fragment newInstance(String callerTag, int requestType, ArrayList<Integer> noiseIndexes) {
        // Same as the four-argument factory, with replaceLocalNoise false.
        return newInstance(callerTag, requestType, noiseIndexes, false);
    }

    public static Fragment newInstance(String callerTag, int requestType, ArrayList<Integer> noiseIndexes, boolean replaceLocalNoise) {
        Fragment fragment = new NoiseChooseFragment();
        Bundle args = new Bundle();
        args.putString("caller_tag", callerTag);
        args.putInt("request_type", requestType);
        args.putIntegerArrayList("args_noise_indexes", noiseIndexes);
        args.putBoolean("replace_local_noise",replaceLocalNoise);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Uses the count the adapter returns after the toggle. In add mode the subtitle shows it, and
     * next stays enabled only while the count is above zero, so deselecting the last item disables
     * it.
     */
    private void updateSelection(int position) {
        int count = adapter.toggleSelection(position);
        if (requestType == 0) {
            setSubtitle(getString(R.string.items_selected, count));
        }
        nextButton.setEnabled(count > 0);
    }

    /**
     * Carries no caller tag and no noise codes, so callerTag falls back to its default, nothing is
     * excluded from the list and no selection limit is set.
     */
    public static Fragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("request_type", 0);
        Fragment fragment = new NoiseChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If the caller fragment is attached and is a VolumeListener, it gets the selected noises,
     * flagged as a replace when requestType is 1. An attached caller that is not a VolumeListener
     * only causes this page to be popped. When no caller is attached, a volume page opens with the
     * selected codes.
     */
    private void proceedWithSelection() {
        List<Noise> noises = adapter.getSelectedSounds();
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(callerTag);
        if (fragment != null && fragment.isAdded()) {
            if (fragment instanceof VolumeListener) {
                ((VolumeListener) fragment).onSoundsChanged(noises, requestType==1);
            }
            getMainCallbacks().goBack();
        } else {
            ArrayList<Integer> indices = new ArrayList<>();
            for (Noise noise : noises) {
                indices.add(noise.getCode());
            }
            getMainCallbacks().addPage(VolumeChangeFragment.newInstanceWithNoise(indices), "BaseVolumeChangeFragment");
        }
    }

    /**
     * The items are built off the main thread and applied on it in onPostExecute, so the list
     * stays empty until the task finishes.
     */
    private void loadNoises() {
        AsyncTaskExecutor.execute(new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return buildItems(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                applyItems((List<NoiseItem>) o);
            }

            protected List<NoiseItem> buildItems(Object... objects) {
                Collection<Noise> noises = NoiseRepository.getInstance().getEnabledNoises(getContext());
                List<NoiseItem> items = new ArrayList<>();
                for(Noise noise:noises){
                    // Skips noises already in the mix; with codes 2 and 5 in noiseIndexes, those
                    // two are not offered.
                    if(noiseIndexes!=null && noiseIndexes.contains(noise.getCode())){
                        continue;
                    }
                    NoiseItem item = new NoiseItem();
                    item.setNoise(noise);
                    items.add(item);
                }
                return items;
            }

            protected void applyItems(List<NoiseItem> items) {
                // The task can finish after the fragment is detached, when getContext and
                // getActivity return null, so nothing is applied then.
                if (isAdded()) {
                    // whether a noise that is not preinstalled is already in use
                    boolean localNoiseAdded = false;
                    // Any code in use that is not a preinstalled id counts as a local noise.
                    if (noiseIndexes != null) {
                        for (int i : noiseIndexes) {
                            if (!Noise.isPreinstalledId(i)) {
                                localNoiseAdded = true;
                                break;
                            }
                        }
                    }
                    AdManager adManager = AdManager.getInstance();
                    boolean hasCustomSound = false;
                    // The custom slot at position 0 is offered only if no non-preinstalled noise
                    // is in use, or when replacing one. It holds the last saved custom noise if
                    // found. Otherwise it is empty, and tapping it opens the local sounds.
                    if ((!localNoiseAdded)||(requestType == 1 && replaceLocalNoise)) {
                        int lastNoiseIndex = getLastNoiseIndex();
                        hasCustomSound = true;
                        NoiseItem item = new NoiseItem();
                        Noise noise = NoiseRepository.getInstance().getNoise(getContext(), lastNoiseIndex);
                        if (noise != null) {
                            item.setNoise(noise);
                        }
                        items.add(0, item);
                        // The custom slot becomes the playing position, which onSoundSaved later
                        // fills with a newly saved noise.
                        adapter.setPlayingPosition(0);
                    }
                    items.add(null);
                    adapter.setItems(items);

                    int adViewTypeOffset = 1;
                    AdDisplay adDisplay;
                    // One ad at the top, unless the QQ or Xiaomi branch replaces these positions.
                    int[] itemPositions = {0};
                    if (CoreSettings.getInstance().useFacebookAds()) {
                        String adPlacement = adManager.getAdConfig("facebook").getPlacementId("item_list");
                        adDisplay = adManager.createNativeAdDisplay("facebook", getActivity(), adPlacement);
                    } else if(CoreSettings.getInstance().useQqAds() || CoreSettings.getInstance().useXiaomiAds()){
                        // One ad per interval of items, rounded up, and adding i makes each
                        // position count the ads before it. With 10 items and interval 4,
                        // ceil(2.5) = 3 gives positions 0, 5 and 10, so four items sit between
                        // ads.
                        int count = (int) Math.ceil((float) adapter.getItemCount() / (adManager.getAdInterval()));
                        itemPositions = new int[count];
                        for (int i = 0; i < count; i++) {
                            itemPositions[i] = i * (adManager.getAdInterval()) + i;
                        }
                        if (CoreSettings.getInstance().useQqAds()) {
                            String adPlacement = adManager.getAdConfig("qq").getDefaultPlacementId();
                            adDisplay = adManager.createAdDisplay("qq", getActivity(), adPlacement);
                        } else {
                            String adPlacement = adManager.getAdConfig("xiaomi").getDefaultPlacementId();
                            adDisplay = adManager.createAdDisplay("xiaomi", getActivity(), adPlacement);
                        }
                    } else {
                        String adPlacement = adManager.getDefaultAdConfig().getDefaultPlacementId();
                        adDisplay = adManager.createDefaultAdDisplay(getActivity(), adPlacement);
                    }
                    adDisplay.setAdTag("item_list");
                    boolean inserted = false;
                    // Ads go in only when they are enabled and the interval is non-zero. Positions
                    // are taken in order, and the loop stops at the first one at or past the
                    // adapter's item count.
                    if (adManager.isAdEnabled() && adManager.getAdInterval() != 0) {
                        inserted = true;
                        for (int i = 0; i < itemPositions.length; i++) {
                            int position = itemPositions[i];
                            if (position >= adapter.getItemCount()) {
                                break;
                            }
                            NoiseItem nativeAdModel = new NoiseItem();
                            // Each ad row gets a title numbered from 1, such as _AD_1 at the first
                            // position, and is marked selected.
                            nativeAdModel.setTitle("_AD_" + (i + 1));
                            nativeAdModel.setSelected(true);
                            adapter.addItem(position, nativeAdModel);
                        }
                        // The ad inserted at position 0 pushes the custom slot down to 1, so the
                        // playing position moves with it.
                        if(hasCustomSound){
                            adapter.setPlayingPosition(1);
                        }
                    }
                    adapter.setAdDisplay(adDisplay);
                    adapter.notifyDataSetChanged();

                    // ad display init
                    if (inserted) {
                        // Attaching happens only after the items and the ad display are set on the
                        // adapter. A failure is only logged, and the list stays shown.
                        try {
                            adDisplay.setItemViewTypeOffset(adViewTypeOffset);
                            // Receives the length of the position array, which includes positions
                            // the insert loop stopped before.
                            adDisplay.attach(recyclerView, itemPositions.length);
                            adDisplay.setAdEventListener(new AdAdapter.AdEventListener() {//配置广告的点击事件
                                @Override
                                public void onAdInfoClick(int itemViewType) {

                                }

                                @Override
                                public void onViewClick(int itemViewType) {
                                }

                                @Override
                                public void onClickVideo(int itemViewType) {

                                }

                                @Override
                                public void onErrorVideo(int itemViewType) {

                                }
                            });
                        } catch (Exception e) {
                            LogUtils.logError("NoiseChooseFragment", e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Code of the noise last saved through SoundSaveTask, or -1 if none was stored.
     */
    private int getLastNoiseIndex() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getInt("pref_key_last_noise_index", -1);
    }

    @Override
    @Nullable
    protected void setupViews(Bundle savedInstanceState) {
        // requestType and replaceLocalNoise must be read before the adapter, the title and the
        // selection limit use them.
        replaceLocalNoise = getArguments().getBoolean("replace_local_noise",false);
        requestType = getArguments().getInt("request_type");

        recyclerView = findView(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new NoiseAdapter(getContext(), requestType != 1);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // View type 1 with no noise is the empty custom slot, and tapping it opens the
                // local sounds instead of toggling. Without main callbacks, the tap falls through
                // to a plain toggle.
                if (adapter.getItemViewType(position) == 1 &&
                        ((NoiseItem) adapter.getItem(position)).getNoise() == null && getMainCallbacks() != null) {
                    getMainCallbacks().showLocalSounds();
                } else {
                    updateSelection(position);
                }
            }
        });
        adapter.setCountListener(new NoiseAdapter.OnSelectionCountListener() {
            @Override
            public void onCountChanged(int count) {
                // The toast shows on every call from the adapter, whatever count it passes.
                ToastUtils.showToast(getContext(), R.string.no_more_place_to_add, Toast.LENGTH_LONG);
            }
        });
        adapter.setRefreshListener(new NoiseAdapter.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMainCallbacks().showLocalSounds();
            }
        });
        nextButton = findView(R.id.btn_next);
        nextButton.setEnabled(false);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedWithSelection();
            }
        });
        setTitle(getString(requestType == 1 ? R.string.replace_sound : R.string.choose_sound));

        // noiseIndexes has to be set before loadNoises, whose background work reads it.
        if (getArguments().containsKey("args_noise_indexes")) {
            noiseIndexes = getArguments().getIntegerArrayList("args_noise_indexes");
        }
        callerTag = getArguments().getString("caller_tag", "BaseVolumeChangeFragment");

        if (requestType == 0 && noiseIndexes != null) {
            // Caps a mix at six noises; four already in use leave room for two more.
            adapter.setMaxSelect(6 - noiseIndexes.size());
        }

        loadNoises();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_noise_choose;
    }

    /**
     * Stores the sound on a background task, and the result fills the custom slot.
     */
    public void addSound(Sound sound) {
        AsyncTaskExecutor.execute(new SoundSaveTask(sound));
    }

    private final class SoundSaveTask extends AsyncTask {
        Sound sound;

        SoundSaveTask(Sound sound) {
            this.sound = sound;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return insertSound(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSoundSaved((Noise) o);
        }

        protected Noise insertSound(Object... objects) {
            // The id returned by the database insert becomes the new noise's id.
            long id = getDatabase().insertNoise(sound);
            return new Noise(id, sound);
        }

        /**
         * Registers the saved noise, puts it in the custom slot at the playing position and
         * toggles that item. It also stores the code, so next time the custom slot shows this noise.
         */
        protected void onSoundSaved(Noise noise) {
            // Skips every update if the fragment was detached while the insert ran.
            if (isAdded()) {
                NoiseRepository.getInstance().addNoise(noise);
                adapter.updatePlayingItem(noise);
                updateSelection(adapter.getPlayingPosition());
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                prefs.edit().putInt("pref_key_last_noise_index", noise.getCode()).apply();
            }
        }
    }
}
