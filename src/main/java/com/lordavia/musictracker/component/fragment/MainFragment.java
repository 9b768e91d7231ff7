/*
 * Runs the main player screen: a pager of tracks (stored mixes, saved mixes and single noises),
 * each page a MixFragment whose ring fan holds the noise items being played. Edits to the current
 * fan are turned into a Mix through buildMixPlaylist and its encoded items. They are then sent to
 * the media session as custom actions, replayed through the debounced refresh, and saved to the
 * database when the track has a stored mix id. Session playback states switch the play button face
 * and the equalizer animation. Each played mix picks a random noise artwork, which is cropped to
 * the screen shape, blurred off the main thread and crossfaded between two stacked background
 * views. setCurrentSong fills the pager with a shuffled playlist the first time it finds the
 * adapter empty, and one main-thread handler times both the refresh and the blur work.
 */
package com.lordavia.musictracker.component.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.ad.AdManager;
import com.lordavia.core.config.CoreSettings;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.bean.TimedItem;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.noise.NoiseRepository;
import com.lordavia.musictracker.playback.PlayController;
import com.lordavia.musictracker.util.AsyncTaskExecutor;
import com.lordavia.musictracker.util.BlurUtils;
import com.lordavia.musictracker.util.DisplayUtils;
import com.lordavia.musictracker.util.LogUtils;
import com.lordavia.musictracker.view.AutoFitCounterView;
import com.lordavia.musictracker.view.RingFanView;
import com.lordavia.musictracker.view.RingView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as the refresh target and the volume and mix-change listener; each of these callbacks works
 * on the page currently shown in the pager.
 */
public class MainFragment extends ProgressFragment implements Refreshable, VolumeListener, MixChangeListener {

    private static final String TAG = "MainFragment";


    private View mControllerPanel;
    private View mActionBar;

    private Button mPlayPause;

    private ViewPager mPager;
    /**
     * Owns the track list; the pager shows one MixFragment per track, built from that track's
     * label.
     */
    private PlayerPagerAdapter mPagerAdapter;

    // The current media's name
    private String mCurrentSongName;
    private String mCurrentMediaName;

    private RingView mRingView;
    private AutoFitCounterView mCounterView;

    // 设置背景渐变
    private View mBgView1;
    /**
     * Two stacked background views used in turn: a new blurred image goes onto whichever one has
     * no background, and the other is cleared once the fade ends.
     */
    private View mBgView2;

    private TextView mActionTitle;
    private View mStatusRepeat;
    /**
     * Equalizer frames on the status image; startProgressUpdates and stopProgressUpdates run or
     * halt it as playback states arrive.
     */
    private AnimationDrawable mEqualizerAnimation;
    private ImageView mImgStatus;

    private ImageView mImgPrevious;
    private ImageView mImgNext;

    public static Fragment newInstance() {
        return new MainFragment();
    }

    /**
     * Finds the views and wires their handlers; the status image and the volume button both open
     * the volume screen, and the counter forwards each tick's interpolation to the ring view.
     */
    @Nullable
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mActionTitle = findView(R.id.action_title);

        mBgView1 = findView(R.id.view_background1);
        mBgView2 = findView(R.id.view_background2);

        mActionBar = findView(R.id.app_bar_layout);
        if (mActionBar != null) {
            // The null check lets layouts without the bar skip the transparent background.
            mActionBar.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getContext().getTheme()));
        }

        mStatusRepeat = findView(R.id.status_container);
        // The cast requires the resource to be an animation-list drawable.
        mEqualizerAnimation = (AnimationDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ic_playing_equalizer);
        mImgStatus = findView(R.id.img_status);
        mImgStatus.setImageDrawable(mEqualizerAnimation);
        mImgStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVolume();
            }
        });

        mRingView = findView(R.id.ring_view);

        mPlayPause = findView(R.id.play_pause);
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        // The button starts labelled play; onPlaybackStateUpdated later sets its label and
        // background from the session state.
        mPlayPause.setText(R.string.play);

        // 音量设置按钮
        View volumeButton = findView(R.id.btn_volume);
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVolume();
            }
        });

        mCounterView = findView(R.id.view_counter);
        mCounterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimerOptions();
            }
        });
        mCounterView.setTimeTickListener(new AutoFitCounterView.OnTimeTickListener() {
            @Override
            public void onProgressChanged(float interpolation) {
                mRingView.setTimeProgress(interpolation);
            }
        });


        // 声音控制按钮
        View noisesButton = findView(R.id.btn_noises);
        noisesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Main callbacks can be null here, so the call is guarded.
                if (getMainCallbacks() != null)
                    getMainCallbacks().showCombines();
            }
        });


        mControllerPanel = findView(R.id.controller_panel);

        // The page listener reads the arrow views only when a page is selected, by which time
        // initPreviousNextButtons has assigned them.
        initPager();
        initActionButtons();

        initPreviousNextButtons();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main;
    }

    /**
     * Returns null when the page at the current index has not been instantiated or has been
     * destroyed, because the adapter keeps only live pages.
     */
    private MixFragment getCurrentFragment() {
        return mPagerAdapter.getFragment(mPager.getCurrentItem());
    }

    /**
     * Null whenever there is no live current page; every caller checks this before touching fan
     * items.
     */
    private RingFanView getRingFanView() {
        if (getCurrentFragment() != null) {
            return getCurrentFragment().getFanView();
        }
        return null;
    }

    /**
     * Page index where loadShuffledPlaylist inserted the current song; stays -1 until that load
     * finishes.
     */
    private int pendingIndex = -1;

    /**
     * No timed work here; the equalizer animation is the only progress display handled by this
     * class.
     */
    @Override
    protected void updateProgress() {
    }

    /**
     * 播放列表（包括自定义的Mix和系统自带的Noise）
     */
    private final class PlayerPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Tracks in page order; each label is the encoded items string its page is built from.
         */
        List<TimedItem> tracks = new ArrayList<TimedItem>();
        /**
         * Live page fragments keyed by position, added in instantiateItem and removed in
         * destroyItem.
         */
        SparseArray<MixFragment> fragments = new SparseArray<>();

        PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        MixFragment getFragment(int pos) {
            return fragments.get(pos);
        }

        List<TimedItem> getTracks() {
            return tracks;
        }

        /**
         * Appends at the end with the current size as its index (a third track gets index 2) and
         * rebuilds the pages.
         */
        void addTrack(long mixId, String source) {
            tracks.add(new TimedItem(mixId, tracks.size(), source));
            notifyDataSetChanged();
        }

        /**
         * Replaces the contents without notifying the pager; callers must call
         * notifyDataSetChanged afterwards, as loadShuffledPlaylist does.
         */
        void setTracks(List<TimedItem> newTracks) {
            tracks.clear();
            tracks.addAll(newTracks);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return tracks.size();
        }

        /**
         * Pages are made again on every change, so a page whose mix changed shows its new items.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // A page is built from the track's label alone; the mix id is not passed to it.
            return MixFragment.newInstance(tracks.get(position).getLabel());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the fragment, whether newly made or restored by the state adapter, so
            // getFragment can find it by position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, (MixFragment) fragment);
            return fragment;
        }
    }


    /**
     * Builds an unsaved Mix from the current fan's items, named by the noise names joined with
     * single spaces; indices the repository does not know add no name. E.g. items for noises named
     * Rain and Wind give "Rain Wind". Returns null when there is no current fan view.
     */
    private Mix buildMixPlaylist() {
        Mix mix = null;
        if (getRingFanView() != null) {
            List<MixItem> mixItems = getRingFanView().getMixItems();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mixItems.size(); i++) {
                Noise noise = NoiseRepository.getInstance().getNoise(getContext(), mixItems.get(i).getIndex());
                if (noise != null) {
                    if (builder.length() > 0) builder.append(" ");
                    builder.append(noise.getName());
                }
            }
            mix = new Mix(builder.toString());
            mix.setItems(mixItems);
        }
        return mix;
    }

    private void initPager() {
        mPager = findView(R.id.fan_pager);
        mPagerAdapter = new PlayerPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The arrows hide at the ends: previous on page 0, next on page count - 1, so with
                // a single track both are gone.
                mImgPrevious.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                mImgNext.setVisibility(position == mPagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void initPreviousNextButtons() {
        mImgPrevious = findView(R.id.img_previous);
        mImgNext = findView(R.id.img_next);

        // Each arrow drawable is an animation list, started as soon as it is set.
        AnimationDrawable drawablePrevious = (AnimationDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ic_previous);
        mImgPrevious.setImageDrawable(drawablePrevious);
        drawablePrevious.start();

        AnimationDrawable drawableNext = (AnimationDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.ic_next);
        mImgNext.setImageDrawable(drawableNext);
        drawableNext.start();

        mImgPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = mPager.getCurrentItem();
                pos--;
                // The bound check stops the pager being sent to page -1; the next arrow likewise
                // stops at count - 1.
                if (pos >= 0) mPager.setCurrentItem(pos);
            }
        });

        mImgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = mPager.getCurrentItem();
                pos++;
                if (pos < mPagerAdapter.getCount()) {
                    mPager.setCurrentItem(pos);
                }
            }
        });

    }

    /**
     * 开关播放/暂停
     */
    private void togglePlayPause() {
        // Does nothing when the activity has no media controller.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            // No metadata means nothing is loaded in the session yet, so the current fan is
            // started through the debounced refresh rather than resumed.
            if (controller.getMetadata() == null) {
                refresh();
            } else if (controller.getPlaybackState() != null) {
                // Any state other than playing, such as paused or stopped, sends play; a null
                // playback state sends nothing.
                if (controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING)
                    controller.getTransportControls().pause();
                else
                    controller.getTransportControls().play();
            }
        }
    }

    /**
     * 音量操作界面
     */
    private void openVolume() {
        // Opens only when the fan reports a non-empty volume source and callbacks exist.
        if (getCurrentFragment() != null && getRingFanView() != null) {
            String playingSource = getRingFanView().getVolumeSource();
            if (!TextUtils.isEmpty(playingSource) && getMainCallbacks() != null)
                getMainCallbacks().showVolumeChange(playingSource);
        }
    }

    private void openTimerOptions() {
        if (getMainCallbacks() != null)
            getMainCallbacks().showOptions();
    }

    private void initActionButtons() {
        View btnAd = findView(R.id.btn_ad);
        // The ad button shows only when the ad manager is enabled and the settings allow ads;
        // otherwise it is removed from the layout.
        if (AdManager.getInstance().isAdEnabled() && CoreSettings.getInstance().isShowAd()) {
            //如果有广告管理器支持，并且设置允许显示广告则显示广告按钮
            btnAd.setVisibility(View.VISIBLE);
            btnAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdManager.getInstance().showAd(getActivity());
                }
            });
        } else {
            btnAd.setVisibility(View.GONE);
        }

        View btnMore = findView(R.id.btn_more);
        btnMore.setVisibility(View.VISIBLE);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMainCallbacks() != null)
                    getMainCallbacks().showGetMore();
            }
        });

        View btnHelp = findView(R.id.btn_help);
        // The help button follows the settings flag in the same way; the more button is always
        // shown.
        if (CoreSettings.getInstance().isShowHelp()) {
            btnHelp.setVisibility(View.VISIBLE);
            btnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHelpVideo();
                }
            });
        } else {
            btnHelp.setVisibility(View.GONE);
        }
    }

    /**
     * 打开帮助视频
     */
    private void openHelpVideo() {
        // Tries the video app scheme first; if no activity can handle it, the same video opens as
        // a web page.
        Intent intentApp = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:8pQ3E3zuOvk"));
        Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=8pQ3E3zuOvk"));
        try {
            startActivity(intentApp);
        } catch (ActivityNotFoundException ex) {
            startActivity(intentBrowser);
        }
    }


    @Override
    protected void onMetadataUpdated(MediaMetadataCompat metadata) {

    }

    @Override
    protected void onPlaybackStateUpdated(final PlaybackStateCompat state) {
        LogUtils.logDebug(TAG, "onPlaybackStateChanged " + state);
        // Ignores updates that arrive after detach or that carry no state.
        if (getActivity() == null || state == null) {
            return;
        }
        // Kept in the inherited playbackState field.
        playbackState = state;
        // shouldStart picks the button face: true shows play, false shows stop. States not listed,
        // such as none, keep the default true.
        boolean shouldStart = true;
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                shouldStart = false;
                startProgressUpdates();
                break;
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
                shouldStart = true;
                // Paused or stopped resets the counter by starting a timer of zero.
                mCounterView.startTimer(0);
                stopProgressUpdates();
                break;
            // Buffering and error still show stop but halt the equalizer.
            case PlaybackStateCompat.STATE_BUFFERING:
                shouldStart = false;
                stopProgressUpdates();
                break;
            case PlaybackStateCompat.STATE_ERROR:
                shouldStart = false;
                stopProgressUpdates();
                break;
            default:
                break;
        }
        if (shouldStart) {
            mPlayPause.setText(R.string.play);
            mPlayPause.setBackgroundResource(R.drawable.play_button_play);
        } else {
            mPlayPause.setText(R.string.stop);
            mPlayPause.setBackgroundResource(R.drawable.play_button_pause);
        }
    }

    @Override
    protected int getBackgroundColor() {
        return android.R.color.transparent;
    }


    /**
     * Removes the selected item from the fan, tells the session to drop that source, then saves
     * the edited fan.
     */
    @Override
    public void onVolumeSelected(int index) {
        if (getCurrentFragment() != null && getRingFanView() != null) {
            // remove item from list
            getRingFanView().removeItem(index);

            Bundle bundle = new Bundle();
            // The item index is sent as a decimal string under the source key, e.g. index 4
            // becomes "4".
            bundle.putString("__SOURCE__", Integer.toString(index));
            MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
            if (controller != null) {
                controller.getTransportControls().sendCustomAction("com.android.uamp.noise.REMOVE", bundle);
            }

            persistMix();
        }
    }


    /**
     * 更新当前Mix的播放源，并在Mix已保存时写入数据库
     */
    private void persistMix() {// update playlist
        // Besides any database write, this also makes the encoded items the controller's playing
        // source and the current track's label.
        Mix mix = buildMixPlaylist();
        if (mix != null) {
            String currentSource =mix.encodeItems();
            PlayController.getInstance(getActivity()).setPlayingSource(currentSource);
            int pos = mPager.getCurrentItem();
            // The bound check covers the empty pager, where count is 0.
            if (pos >= 0 && pos < mPagerAdapter.getCount()) {
                TimedItem item = mPagerAdapter.getTracks().get(pos);
                item.setLabel(currentSource);

                // Items built from single noises and the inserted current song carry the mix id
                // -1. Only an id above zero leads to a
                // database write.
                long mixId = -1;
                if (item.getMixId() > 0) {
                    mixId = item.getMixId();
                } else if (!TextUtils.isEmpty(mCurrentMediaName) && mCurrentMediaName.contains("[")) {
                    // 取名称末尾方括号中的id
                    String idText = mCurrentMediaName.substring(mCurrentMediaName.lastIndexOf("[") + 1, mCurrentMediaName.length() - 1);
                    if (!TextUtils.isEmpty(idText)) {
                        try {
                            // A non-numeric id leaves mixId at -1, so nothing is saved.
                            mixId = Long.parseLong(idText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (mixId > 0) {
                    mix.setId(item.getMixId());
                    getDatabase().saveMix(mix, mix.getItems());
                }
            }
        }
    }

    @Override
    public void onVolumeChanged(int index, float volume) {
        if (getCurrentFragment() != null && getRingFanView() != null) {
            getRingFanView().setItemProgress(index, volume);
        }
    }

    @Override
    protected void startProgressUpdates() {
        // The guards let repeated calls leave a running or stopped animation as it is.
        if (!mEqualizerAnimation.isRunning()) {
            mEqualizerAnimation.start();
        }
    }

    @Override
    protected void stopProgressUpdates() {
        if (mEqualizerAnimation.isRunning()) {
            mEqualizerAnimation.stop();
        }
    }

    /**
     * Takes remaining and total seconds; the counter then reports progress to the ring view
     * through its tick listener.
     */
    public void setCounterProgress(long secondsRemaining, long totalSeconds) {
        mCounterView.startCountdown(secondsRemaining, totalSeconds);
    }

    /**
     * One play action, made on the first refresh and reused by every later call.
     */
    private Runnable pendingMixRunnable = null;
    /**
     * Main-thread handler shared by refresh and the background blur, created on first use.
     */
    private Handler handler = null;

    @Override
    public void refresh() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // A pending run is cancelled and posted again, so calls less than 300 ms apart collapse
        // into one. E.g. calls at 0, 100 and 250 ms give a single play at 550 ms.
        if (pendingMixRunnable != null) {
            handler.removeCallbacks(pendingMixRunnable);
        } else {
            pendingMixRunnable = new Runnable() {
                @Override
                public void run() {
                    // The mix is built when the runnable fires, not when refresh was called, so
                    // fan edits made in the wait are included.
                    Mix mix = buildMixPlaylist();
                    if (mix != null) {
                        mActionTitle.setText(mix.getName());
                        getMainCallbacks().playMixWithSource(mix, true);
                        // Remembered as the current song; loadShuffledPlaylist inserts it into the
                        // shuffled list.
                        mCurrentSongName = mix.encodeItems();

                        loadRandomCover(mix.getItems());
                    }
                }
            };
        }
        handler.postDelayed(pendingMixRunnable, 300);
    }


    /**
     * Latest scheduled blur; a newer image cancels it if it has not run yet.
     */
    private Runnable blurRunnable = null;

    private void showBlurredBackground(Bitmap bmp) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (blurRunnable != null) {
            handler.removeCallbacks(blurRunnable);
        }
        LogUtils.logDebug(TAG, "mHandler.postDelayed");
        blurRunnable = new BlurBackgroundRunnable(bmp);
        // The first image shows at once when neither view has a background; later ones wait 150
        // ms, so quick changes blur only the last image.
        handler.postDelayed(blurRunnable, (mBgView1.getBackground() == null && mBgView2.getBackground() == null) ? 0 : 150);
    }

    /**
     * Fades a new background into one view while fading the other out, leaving only the new view
     * with a background.
     */
    private final class CrossfadeHelper {
        View fadeInView;

        View fadeOutView;

        Drawable background;

        CrossfadeHelper(View fadeInView, View fadeOutView, Drawable background) {
            this.fadeInView = fadeInView;
            this.fadeOutView = fadeOutView;
            this.background = background;
        }

        void runCrossfade() {
            // The incoming view starts fully transparent, so setting its background causes no
            // visible jump.
            fadeInView.setAlpha(0);
            ViewCompat.setBackground(fadeInView, background);

            // The animator runs from 0 to 1 with its default duration; each update sets the
            // incoming alpha to the value and the outgoing alpha to 1 minus it.
            ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
            alphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeInView.setAlpha(1);
                    fadeOutView.setAlpha(0);
                    ViewCompat.setBackground(fadeOutView, null);
                }
            });
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    fadeInView.setAlpha(value);
                    fadeOutView.setAlpha(1f - value);
                }
            });
            alphaAnim.start();
        }
    }

    /**
     * 加载随机的封面
     *
     * @param items
     */
    private void loadRandomCover(List<MixItem> items) {
        // A fan with no items has no cover to pick.
        if (items.isEmpty()) {
            return;
        }
        // A random index from 0 to size - 1; three items give 0, 1 or 2.
        int index = new Random().nextInt(items.size());
        MixItem item = items.get(index);
        // An unknown noise index leaves the background as it is.
        Noise noise = NoiseRepository.getInstance().getNoise(getContext(), item.getIndex());
        if (noise != null) {
            // Loads the artwork synchronously on the calling thread; a null bitmap falls back to
            // the bundled default background.
            Bitmap bmp = ImageLoader.getInstance().loadImageSync(noise.getArtwork());
            if (bmp == null) {
                showDefaultBackground();
            } else {
                showBlurredBackground(bmp);
            }
        }
    }

    private void showDefaultBackground() {
        showBlurredBackground(BitmapFactory.decodeResource(getResources(), R.drawable.noise_background));
    }

    /**
     * Crops a bitmap to the screen's shape and blurs it on a worker thread, then shows the result
     * on the main thread.
     */
    private final class BlurTask extends AsyncTask {
        private Bitmap bmp;

        BlurTask(Bitmap bmp) {
            this.bmp = bmp;
        }

        protected Bitmap blurInBackground(Object... params) {
            Bitmap bmpClip = null;
            if (null != bmp) {
                // Screen width over height; 1080 by 1920 gives 0.5625, and the crop keeps this
                // shape.
                float scaleRatio = DisplayUtils.getScreenWidth(getContext()) / (float) DisplayUtils.getScreenHeight(getContext());
                int pixHeight = bmp.getHeight();
                int pixWidth = bmp.getWidth();

                float newWidth;
                float newHeight;
                // Wide bitmap: full height, width from the ratio. E.g. 800x600 gives 337.5x600;
                // only if that width exceeds the bitmap is the height scaled down to fit.
                if (bmp.getWidth() > bmp.getHeight()) {
                    newHeight = bmp.getHeight();
                    newWidth = scaleRatio * newHeight;

                    if (newWidth > bmp.getWidth()) {
                        newHeight *= bmp.getWidth() / newWidth;
                        newWidth = bmp.getWidth();
                    }
                } else {
                    // Tall bitmap: full width, height from the ratio cut to an int. E.g. 600x800
                    // gives height 1066, which exceeds 800, so width becomes about 450 and height
                    // 800.
                    newWidth = bmp.getWidth();
                    newHeight = (int) (newWidth / scaleRatio);

                    if (newHeight > bmp.getHeight()) {
                        newWidth *= bmp.getHeight() / newHeight;
                        newHeight = bmp.getHeight();
                    }
                }

                // Centres the crop; 800x600 cropped to 337.5 wide gives xOffset 231 and yOffset 0,
                // and negative offsets are clamped to 0.
                int xOffset = (int) ((pixWidth - newWidth) / 2f);
                int yOffset = (int) ((pixHeight - newHeight) / 2f);
                if (xOffset < 0) xOffset = 0;
                if (yOffset < 0) yOffset = 0;

                bmpClip = Bitmap.createBitmap(bmp, xOffset, yOffset, (int) newWidth, (int) newHeight);

                // Blurs with radius 10; if the blur returns null, the unblurred crop is shown
                // instead.
                Bitmap blurBitmap = BlurUtils.blur(getContext(), bmpClip, 10);
                if (null != blurBitmap) {
                    bmpClip = blurBitmap;
                }
            }
            return bmpClip;
        }

        /**
         * Shows the blurred bitmap: the first one goes straight onto the first view, later ones
         * crossfade into whichever view is empty. If both views still hold a background, as during
         * a running crossfade, the bitmap is not shown.
         */
        protected void applyBlurredBackground(Bitmap blurBitmap) {
            if (null != blurBitmap) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), blurBitmap);
                if (mBgView1.getBackground() == null && mBgView2.getBackground() == null) {
                    ViewCompat.setBackground(mBgView1, drawable);
                } else if (mBgView1.getBackground() != null && mBgView2.getBackground() == null) {
                    new CrossfadeHelper(mBgView2, mBgView1, drawable).runCrossfade();
                } else if (mBgView2.getBackground() != null && mBgView1.getBackground() == null) {
                    new CrossfadeHelper(mBgView1, mBgView2, drawable).runCrossfade();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return blurInBackground(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyBlurredBackground((Bitmap) o);
        }
    }

    /**
     * 执行背景模糊任务
     */
    private final class BlurBackgroundRunnable implements Runnable {
        Bitmap bmp;

        BlurBackgroundRunnable(Bitmap bmp) {
            this.bmp = bmp;
        }

        @Override
        public void run() {
            LogUtils.logDebug(TAG, "BlurBackgroundRunnable");
            // Sends the crop and blur to a worker thread; the handler only decides when they
            // start.
            AsyncTaskExecutor.execute(new BlurTask(bmp));
        }
    }

    /**
     * An edited mix updates the label of the first track with the same id; a new mix is added as
     * the last page.
     */
    @Override
    public void onMixChanged(Mix mix, boolean isNew) {

        if (!isNew) {
            // 修改已有的mix
            for (TimedItem timedItem : mPagerAdapter.getTracks()) {
                if (timedItem.getMixId() == mix.getId()) {
                    timedItem.setLabel(mix.encodeItems());
                    // Notifying rebuilds every page, so the changed track's page shows the new
                    // items.
                    mPagerAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            mPagerAdapter.addTrack(mix.getId(), mix.encodeItems());
        }
    }

    /**
     * Adds sounds to the current fan, then updates the track, tells the callbacks, saves and
     * replays. In replace mode only the first noise is used, added through the page fragment.
     */
    @Override
    public void onSoundsChanged(List<Noise> noises, boolean isReplace) {
        if (getCurrentFragment() != null && getRingFanView() != null) {
            if (isReplace) {
                Noise noise = noises.get(0);
                getCurrentFragment().addMixItem(new MixItem(noise.getCode(), noise.getDefaultVolume()));
            } else {
                List<MixItem> mixItems = new ArrayList<>();
                for (Noise noise : noises) {
                    // Each noise enters the fan at its default volume.
                    mixItems.add(new MixItem(noise.getCode(), noise.getDefaultVolume()));
                }
                getRingFanView().addItems(mixItems);
            }

            // update playlist
            Mix mix = buildMixPlaylist();
            if (mix != null) {
                String currentSource =mix.encodeItems();
                final int pos = mPager.getCurrentItem();
                if (pos >= 0 && pos < mPagerAdapter.getCount()) {
                    TimedItem item = mPagerAdapter.getTracks().get(pos);
                    item.setLabel(currentSource);
                }
                // Reports the fan's mix to the main callbacks as an existing mix, not a new one.
                getMainCallbacks().updateMix(mix, false);

                // persistMix sets the label again and saves when the track has a stored id;
                // refresh then replays the fan after its delay.
                persistMix();
                refresh();
            }
        }
    }

    @Override
    public void onVolumeUpdated(int index, float volume) {
        Bundle bundle = new Bundle();
        // Encodes the index and the volume with two decimals in US format, e.g. index 3 at 0.456
        // gives "3#0.46".
        bundle.putString("__SOURCE__", index + "#" + String.format(Locale.US, "%.2f", volume));
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.getTransportControls().sendCustomAction("com.android.uamp.noise.VOLUME", bundle);
        }
        //update db
        persistMix();
    }

    /**
     * Shows the given encoded items on the current fan and picks a cover from them; an empty or
     * unparsable string changes neither.
     */
    public void setCurrentSong(String item) {//"0#0.15 3#0.10 4#0.3 5#0.20"
        this.mCurrentSongName = item;
        List<MixItem> items = NoiseRepository.getInstance().parseNoiseLevels(getContext(),mCurrentSongName);
        if (items != null && items.size() > 0) {
            if (getRingFanView() != null) {
                getRingFanView().setItems(items);
            }
            loadRandomCover(items);
        }

        // The shuffled playlist is built only while the adapter has no tracks.
        if (mPagerAdapter.getTracks().size() == 0) {
            loadShuffledPlaylist();
        }

    }

    /**
     * 加载随机播放列表
     */
    private void loadShuffledPlaylist() {
        // Builds the track list on a worker thread from stored mixes, saved mixes and enabled
        // single noises, then shuffles it.
        AsyncTaskExecutor.execute(new AsyncTask<Object, Object, List<TimedItem>>() {

            @Override
            protected List<TimedItem> doInBackground(Object[] params) {
                // 作为播放列表载入
                List<Mix> systemMixes = NoiseRepository.getInstance().getMixes(getContext());
                // index runs across all three sources, so each track gets a distinct number before
                // the shuffle.
                int index = 0;
                List<TimedItem> items = new ArrayList<TimedItem>();
                for (Mix mix : systemMixes) {
                    TimedItem item = new TimedItem(mix.getId(), index, mix.encodeItems(), mix.getSourceId());
                    items.add(item);
                    index++;
                }

                // 数据库里读取的Mix列表
                List<Mix> dbMixes = getDatabase().getAllMixes();
                for (Mix mix : dbMixes) {
                    TimedItem item = new TimedItem(mix.getId(), index, mix.encodeItems(), mix.getSourceId());
                    items.add(item);
                    index++;
                }

                // 单个音频播放列表
                List<Noise> noises = NoiseRepository.getInstance().getEnabledNoises(getContext());
                for (Noise noise : noises) {
                    // Single noises get mix id -1 and a label of their code, "#" and their default
                    // volume, so persistMix never saves them.
                    TimedItem item = new TimedItem(-1, index, noise.getCode() + "#" + noise.getDefaultVolume(), Integer.toString(noise.getCode()));
                    items.add(item);
                    index++;
                }
                // 随机出排列
                Collections.shuffle(items);

                return items;
            }

            @Override
            protected void onPostExecute(List<TimedItem> items) {
                // Skips the update if the fragment is no longer attached when the task ends.
                if (isAdded()) {
                    // 在随机列表中插入当前播放的一项
                    int insertPos = new Random().nextInt(items.size());
                    items.add(insertPos, new TimedItem(-1, items.size(), mCurrentSongName));

                    mPagerAdapter.setTracks(items);
                    mPagerAdapter.notifyDataSetChanged();

                    // Selects the inserted page without a scroll animation.
                    mPager.setCurrentItem(insertPos, false);
                    pendingIndex = insertPos;
                }
            }
        });
    }


    /**
     * Moves the action bar, fan, ring and status views up and shrinks them to 85% over 200 ms,
     * while the action bar and controller panel fade out.
     */
    public void hideControls() {
        int screenHeight = DisplayUtils.getScreenHeight(getActivity());
        // The shift is 14% of the screen height upward; a 1920-pixel screen gives -268.8.
        float translationY = -screenHeight * 0.7f * 0.2f;

        mActionBar.animate().alpha(0f).translationY(translationY).setDuration(200).
                setInterpolator(new AccelerateDecelerateInterpolator()).start();
        if (getCurrentFragment() != null && getRingFanView() != null) {
            ((View) getRingFanView().getParent()).animate().translationY(translationY).scaleX(0.85f).scaleY(0.85f).setDuration(200).
                    setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
        mRingView.animate().translationY(translationY).scaleX(0.85f).scaleY(0.85f).setDuration(200).
                setInterpolator(new AccelerateDecelerateInterpolator()).start();
        mStatusRepeat.animate().translationY(translationY).scaleX(0.85f).scaleY(0.85f).setDuration(200).
                setInterpolator(new AccelerateDecelerateInterpolator()).start();

        // The controller panel only fades; it is not moved.
        mControllerPanel.animate().alpha(0f).setDuration(200).setInterpolator(new FastOutSlowInInterpolator()).start();
    }

    /**
     * Undoes hideControls with the same 200 ms timing, returning translation to 0, scale to 1 and
     * alpha to 1.
     */
    public void showControls() {

        mActionBar.animate().alpha(1f).translationY(0.0f).setDuration(200).
                setInterpolator(new AccelerateDecelerateInterpolator()).start();
        if (getCurrentFragment() != null && getRingFanView() != null) {
            ((View) getRingFanView().getParent()).animate().translationY(0.0f).scaleX(1f).scaleY(1f).setDuration(200).
                    setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
        mRingView.animate().translationY(0.0f).scaleX(1f).scaleY(1f).setDuration(200).
                setInterpolator(new AccelerateDecelerateInterpolator()).start();
        mStatusRepeat.animate().translationY(0.0f).scaleX(1f).scaleY(1f).setDuration(200).
                setInterpolator(new AccelerateDecelerateInterpolator()).start();

        mControllerPanel.animate().alpha(1f).setDuration(200).setInterpolator(new FastOutSlowInInterpolator()).start();
    }
}
