/*
 * Hosts the main screen, made of three areas: a MainFragment page, a half-screen sliding panel,
 * and a top container for full pages. The sliding panel holds CombinesFragment or an overlay,
 * either volume change or time picker. Fragments call into the activity through its callback
 * methods, and most volume, sound and source updates are passed on to the cached MainFragment.
 * Playback goes through the media controller and PlayController, and sleep timing goes to
 * MusicService by intent. The time-up page is shown from two places: a receiver registered in
 * onCreate and unregistered in onDestroy, and a check in onStart. An optional banner ad follows
 * the activity lifecycle.
 */
package com.lordavia.musictracker.component;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.uamp.MusicService;
import com.android.uamp.playback.PlaybackCallback;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.view.AdView;
import com.lordavia.core.config.CoreSettings;
import com.lordavia.core.util.CoreUtils;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.component.fragment.CombinesFragment;
import com.lordavia.musictracker.component.fragment.GetMoreFragment;
import com.lordavia.musictracker.component.fragment.LocalMusicFragment;
import com.lordavia.musictracker.component.fragment.MainFragment;
import com.lordavia.musictracker.component.fragment.MixChangeListener;
import com.lordavia.musictracker.component.fragment.NoiseChooseFragment;
import com.lordavia.musictracker.component.fragment.TimePickerFragment;
import com.lordavia.musictracker.component.fragment.TimeUpFragment;
import com.lordavia.musictracker.component.fragment.VolumeChangeSimpleFragment;
import com.lordavia.musictracker.component.fragment.VolumeListener;
import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.playback.PlayController;
import com.lordavia.musictracker.playback.ShareController;
import com.lordavia.musictracker.util.BroadcastUtils;
import com.lordavia.musictracker.util.DisplayUtils;
import com.lordavia.musictracker.util.MediaUtils;

import java.util.List;

public class MainActivity extends PlayerActivity implements VolumeListener {
    /**
     * Created in onCreate only when sharing is enabled and null otherwise, so every lifecycle use
     * checks it for null.
     */
    private AdView adView;
    /**
     * Filled by getMainFragment after the first successful lookup by tag and reused from then on.
     */
    private MainFragment mainFragment;
    /**
     * View that hosts the sliding fragments; it is shown and hidden by animating its vertical
     * translation.
     */
    private View slidingPage;
    /**
     * Layer whose visibility marks the panel as open and whose background is the animated scrim; a
     * click on it hides the panel.
     */
    private View slidingContainer;

    /**
     * Slides the panel up to translationY 0 over 200 ms and fades the container background from
     * transparent to translucent black. It also hides MainFragment's controls. Unless the
     * requested fragment is CombinesFragment itself, it hides any added CombinesFragment, so only
     * the requested overlay shows in the shared page_sliding container.
     */
    private void showSlidingPanel(String fragmentName) {
        // A listener is set on every show and hide because the view's ViewPropertyAnimator keeps
        // the last listener set; without this one, the hide listener would run again here and set
        // the container GONE.
        slidingPage.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                slidingContainer.setVisibility(View.VISIBLE);
            }
        }).setDuration(200).translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).start();

        // ArgbEvaluator blends each colour channel separately, so the scrim darkens smoothly
        // instead of jumping through unrelated packed int values.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), 0x00000000, 0x73000000);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slidingContainer.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();

        MainFragment mainFragment = getMainFragment();
        if(mainFragment != null) {
            mainFragment.hideControls();
        }
        // Overlays share page_sliding with CombinesFragment, so CombinesFragment is hidden here
        // and the overlay is not drawn on top of it.
        if(!"CombinesFragment".equals(fragmentName)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("CombinesFragment");
            if(fragment != null && fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(fragment).commit();
            }
        }
    }

    /**
     * Sets the panel height to half the screen and pushes the panel down by that height, so it
     * starts fully out of view. For example, a 1920 px screen gives a 960 px panel translated 960
     * px down. hideSlidingPanel later reads the same height to slide the panel back.
     */
    private void layoutSlidingPanel() {
        int height = DisplayUtils.getScreenHeight(this);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) slidingPage.getLayoutParams();
        lp.height = (int) (height * 0.5f);
        slidingPage.setTranslationY(lp.height);
    }

    /**
     * Created and registered in onCreate and unregistered in onDestroy; each ACTION_TIME_UP
     * broadcast runs checkTimeUp.
     */
    private BroadcastReceiver timeUpReceiver;
    // Shows the time-up page when the application reports that the sleep timer has expired
    private void checkTimeUp() {
        // The time-up page is added only when isStopped() returns true. clearStopped() is called
        // in both cases.
        if(getApplication() instanceof PlaybackCallback) {
            PlaybackCallback controller = (PlaybackCallback) getApplication();
            if(controller.isStopped()) {
                addFragment(R.id.full_container, TimeUpFragment.newInstance(), "TimeUpFragment");
            }
            controller.clearStopped();
        }
    }

    private void registerTimeUpReceiver() {
        registerReceiver(timeUpReceiver, new IntentFilter(BroadcastUtils.ACTION_TIME_UP));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    /**
     * Passes the controller connection on to MainFragment when it can be found, and does nothing
     * otherwise.
     */
    @Override
    protected void onMediaControllerReady() {
        MainFragment mainFragment = getMainFragment();
        if(mainFragment != null) {
            mainFragment.connectMediaController();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initial fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and adding them again would duplicate them.
        if(savedInstanceState == null) {
            addFragmentWithOptions(R.id.page_root, MainFragment.newInstance(), "MainFragment", false, false);
            addFragmentWithOptions(R.id.page_sliding, CombinesFragment.newInstance(), "CombinesFragment", false, false);
        }
        slidingPage = findViewById(R.id.page_sliding);
        slidingContainer = findViewById(R.id.sliding_container);
        slidingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSlidingPanel();
            }
        });
        CoreUtils.initActivity(this);

        timeUpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkTimeUp();
            }
        };
        registerTimeUpReceiver();
        layoutSlidingPanel();

        // The banner is created only when ShareController.canShare is true; it takes its ad unit
        // from the default ad config and is added to the banner_ad container.
        if(ShareController.getInstance().canShare(this)) {
            adView = AdManager.getInstance().createBannerView(this);
            adView.setAdUnitId(AdManager.getInstance().getDefaultAdConfig().getBannerAdUnitId());
            LinearLayout container = findViewById(R.id.banner_ad);
            container.addView(adView);
        }
    }

    /**
     * Looks up the fragment tagged MainFragment on first use and caches it. While the fragment is
     * not found, each call retries and returns null, so every caller checks for null.
     */
    private MainFragment getMainFragment() {
        if(mainFragment == null) {
            Fragment fragment = findFragment("MainFragment");
            if (fragment != null && fragment instanceof MainFragment) {
                mainFragment = (MainFragment) fragment;
            }
        }
        return mainFragment;
    }

    /**
     * Reverses showSlidingPanel over 200 ms: it slides the panel down by its layout height and
     * fades the scrim back to transparent. MainFragment's controls are shown at once. The
     * container is set GONE and the overlay fragments are removed only when the slide ends, so the
     * overlays stay visible during the animation.
     */
    private void hideSlidingPanel() {
        int panelHeight = slidingPage.getLayoutParams().height;
        slidingPage.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                slidingContainer.setVisibility(View.GONE);
                removeOverlayFragments();
            }
        }).setDuration(200).translationY(panelHeight).setInterpolator(new AccelerateDecelerateInterpolator()).start();

        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), 0x73000000, 0x00000000);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slidingContainer.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();

        MainFragment mainFragment = getMainFragment();
        if(mainFragment != null) {
            mainFragment.showControls();
        }

    }

    /**
     * Removes the volume-change and options overlays by tag if they are added. CombinesFragment is
     * not in the list, so it stays in the panel and is only hidden by showSlidingPanel.
     */
    private void removeOverlayFragments() {
        String[] fragments = {"BaseVolumeChangeFragment", "OptionsDialogFragment"};
        for (String fragmentName: fragments) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentName);
            if(fragment != null && fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    @Override
    public void goBack() {
        popBackStack(true);
    }

    /**
     * Volume callbacks from the panel fragments are passed on to MainFragment and dropped when it
     * is not found.
     */
    @Override
    public void onVolumeSelected(int position) {
        MainFragment mainFragment = getMainFragment();
        if(mainFragment != null) {
            mainFragment.onVolumeSelected(position);
        }
    }

    @Override
    public void onVolumeChanged(int position, float value) {
        MainFragment mainFragment = getMainFragment();
        if(mainFragment != null) {
            mainFragment.onVolumeChanged(position, value);
        }
    }

    /**
     * An endTime of 0 sends a cancel to MusicService and any other value sends a start, with the
     * end time attached as the data extra when it is at least 1000. MainFragment's counter
     * progress is then updated with both times. Hiding the panel also removes the options overlay
     * once the slide ends.
     */
    @Override
    public void startSleepTimer(long startTime, long endTime) {
        // Start or cancel timer
        Intent service = new Intent(this, MusicService.class);
        service.setAction(endTime == 0 ? "ACTION_SLEEP_CANCEL" : "ACTION_SLEEP_START");
        if(endTime  >= 1000) {
            service.putExtra("data", endTime);
        }
        startService(service);

        // Update progress bar
        Fragment fragment = findFragment("MainFragment");
        if(fragment != null) {
            MainFragment mainFragment = (MainFragment) fragment;
            mainFragment.setCounterProgress(startTime, endTime);
        }
        hideSlidingPanel();
    }

    /**
     * Pushes a full page into page_top with both addFragmentWithOptions flags true, whereas panel
     * fragments use page_sliding with both flags false.
     */
    @Override
    public void addPage(Fragment fragment, String tag) {
        addFragmentWithOptions(R.id.page_top, fragment, tag, true, true);
    }

    /**
     * Passes a mix change to CombinesFragment when it implements MixChangeListener; nothing
     * happens if it is absent.
     */
    @Override
    public void updateMix(Mix mix, boolean isNew) {
        Fragment fragment = findFragment("CombinesFragment");
        if(fragment != null && fragment instanceof MixChangeListener) {
            MixChangeListener listener = (MixChangeListener) fragment;
            listener.onMixChanged(mix, isNew);
        }
    }

    /**
     * The tag BaseVolumeChangeFragment must match the list in removeOverlayFragments, or this
     * fragment would stay after the panel hides.
     */
    @Override
    public void showVolumeChange(String label) {
        addFragmentWithOptions(R.id.page_sliding, VolumeChangeSimpleFragment.newInstance(label), "BaseVolumeChangeFragment", false, false);
        showSlidingPanel("BaseVolumeChangeFragment");
    }

    /**
     * Pops the top page first, then hands the sound to the fragment with the given tag, but only
     * if it is an added NoiseChooseFragment. goBack queues an asynchronous pop, so this lookup
     * runs before the pop is carried out.
     */
    @Override
    public void playInFragment(String fragmentTag, Sound sound) {
        goBack();
        Fragment fragment = findFragment(fragmentTag);
        if (fragment != null && fragment.isAdded() && fragment instanceof NoiseChooseFragment) {
            ((NoiseChooseFragment) fragment).addSound(sound);
        }
    }

    @Override
    public void onSoundsChanged(List<Noise> noises, boolean isReplace) {
        MainFragment mainFragment = getMainFragment();
        if(mainFragment != null) {
            mainFragment.onSoundsChanged(noises, isReplace);
        }
    }

    /**
     * Does nothing on an empty back stack. With withAnimation true the pop is queued; otherwise it
     * runs immediately, before this method returns.
     */
    public void popBackStack(boolean withAnimation) {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            if(withAnimation) {
                getSupportFragmentManager().popBackStack();
            }else{
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * Same as playMixWithSource with the flag false, so the playing source is updated unless the
     * mix is already the current media item.
     */
    @Override
    public boolean playMix(Mix mix) {
        return playMixWithSource(mix, false);
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
     */
    @Override
    public void popAllBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onVolumeUpdated(int position, float value) {
        MainFragment mainFragment = getMainFragment();
        if(mainFragment != null) {
            mainFragment.onVolumeUpdated(position, value);
        }
    }

    /**
     * Same options as addPage, but the caller picks the container.
     */
    public void addPageToContainer(int containerId, Fragment fragment, String tag) {
        addFragmentWithOptions(containerId, fragment, tag, true, true);
    }

    /**
     * Hands the encoded source to MainFragment.setCurrentSong when the fragment is found.
     */
    @Override
    public void setPlayingSource(String encodedSource) {
        MainFragment mainFragment = getMainFragment();
        if(mainFragment != null) {
            mainFragment.setCurrentSong(encodedSource);
        }
    }

    /**
     * Always plays the mix, by building a Sound through MediaUtils and sending it to
     * PlayController, and always returns true. The current media id has its first four characters
     * (the length of "mix_") dropped and is compared with the mix's source id; for example, a
     * current id of mix_42 matches a mix whose source id is 42. MainFragment gets the mix's
     * encoded items as the new source only when there is no match and the flag is false.
     */
    @Override
    public boolean playMixWithSource(Mix mix, boolean fromCombinesFragment) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        boolean shouldUpdateSource = true;
        if (controller != null && controller.getMetadata() != null) {
            MediaDescriptionCompat description = controller.getMetadata().getDescription();
            String mediaId = null;
            if(description != null) {
                mediaId = description.getMediaId();
                if(mediaId != null) {
                    mediaId = mediaId.substring("mix_".length());
                    if (mediaId.equals(mix.getSourceId())) {
                        shouldUpdateSource = false;
                    }
                }
            }
        }
        Sound sound = MediaUtils.createSound(this, mix);
        PlayController.getInstance(this).play(sound);
        if(!fromCombinesFragment && shouldUpdateSource) {
            setPlayingSource(mix.encodeItems());
        }
        return true;
    }

    @Override
    public void showGetMore() {
        addPage(GetMoreFragment.newInstance(), "GetMoreFragment");
    }

    /**
     * Added to page_top with the base addFragment rather than through addPage; playInFragment and
     * showLocalSounds find it by the NoiseChooseFragment tag.
     */
    @Override
    public void showNoiseChooser() {
        addFragment(R.id.page_top, NoiseChooseFragment.newInstance(), "NoiseChooseFragment");
    }

    /**
     * TimePickerFragment is tagged OptionsDialogFragment, the other tag removeOverlayFragments
     * clears when the panel hides.
     */
    @Override
    public void showOptions() {
        addFragmentWithOptions(R.id.page_sliding, TimePickerFragment.newInstance(), "OptionsDialogFragment", false, false);
        showSlidingPanel("OptionsDialogFragment");
    }

    /**
     * Passing the CombinesFragment name keeps showSlidingPanel from hiding the fragment just
     * added.
     */
    @Override
    public void showCombines() {
        addFragmentWithOptions(R.id.page_sliding, CombinesFragment.newInstance(), "CombinesFragment", false, false);
        showSlidingPanel("CombinesFragment");
    }

    /**
     * Gives LocalMusicFragment the NoiseChooseFragment tag and tags the page LocalSoundFragment,
     * the tag the permission result handler looks up.
     */
    @Override
    public void showLocalSounds() {
        addPageToContainer(R.id.page_top, LocalMusicFragment.newInstance("NoiseChooseFragment"), "LocalSoundFragment");
    }

    /**
     * Unregisters the receiver registered in onCreate and destroys the banner before the base
     * teardown runs.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(timeUpReceiver);
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back closes layers in order: first the top back stack entry, then the open panel, and only
     * when neither exists does it show the exit dialog. The back key is always consumed. Media
     * keys go to the controller's transport controls when a controller exists. Any other key, and
     * any key without a controller, falls through to the base handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //  按下返回键，如果侧边栏开启，则关闭侧边栏
        if(keyCode == KeyEvent.KEYCODE_BACK){
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if(count > 0) {
                goBack();
            }else if(slidingContainer.getVisibility() == View.VISIBLE) {
                hideSlidingPanel();
            }else {
                // The exit ad id stays empty unless sharing is enabled and one of the three
                // channel flags is set; the first channel that matches supplies its exit_menu ad
                // unit.
                String adId = "";
                if(ShareController.getInstance().canShare(this)) {
                    if(CoreSettings.getInstance().isFacebookChannel()) {
                        adId = AdManager.getInstance().getAdConfig("facebook").getAdUnitId("exit_menu");
                    }else if(CoreSettings.getInstance().isQqChannel()) {
                        adId = AdManager.getInstance().getAdConfig("qq").getAdUnitId("exit_menu");
                    }else if(CoreSettings.getInstance().isXiaomiChannel()) {
                        adId = AdManager.getInstance().getAdConfig("xiaomi").getAdUnitId("exit_menu");
                    }
                }
                CoreUtils.showExitDialog(this, adId);
            }
            return true;
        }else {
            MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(this);
            if(controllerCompat == null) {
                return super.onKeyDown(keyCode, event);
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Play/pause is routed through togglePlayback, which picks play or pause from
                    // the current playback state.
                    togglePlayback();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    controllerCompat.getTransportControls().stop();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    controllerCompat.getTransportControls().skipToNext();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    controllerCompat.getTransportControls().skipToPrevious();
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * Does nothing without a media controller. A missing playback state counts as STATE_NONE, so
     * it starts playback. Paused, stopped and none states play; playing, buffering and connecting
     * states pause; any other state, such as error, is ignored.
     */
    public void togglePlayback() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if(controller == null) {
            return;
        }
        PlaybackStateCompat stateCompat = controller.getPlaybackState();
        int state = stateCompat == null ? PlaybackStateCompat.STATE_NONE: stateCompat.getState();
        switch (state) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
                controller.getTransportControls().play();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
                controller.getTransportControls().pause();
                break;
        }
    }

    /**
     * Only request code 99 is handled, and an empty result array does nothing. On grant, an added
     * LocalMusicFragment tagged LocalSoundFragment reloads its sounds. On denial, when
     * shouldShowRequestPermissionRationale for READ_EXTERNAL_STORAGE returns false, a dialog
     * offers to open this app's details page in system settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 99: {
                if (grantResults.length > 0 ) {
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Fragment fragment =  findFragment("LocalSoundFragment");
                        if(fragment != null && fragment.isAdded() && fragment instanceof LocalMusicFragment) {
                            LocalMusicFragment localMusicFragment = (LocalMusicFragment) fragment;
                            localMusicFragment.loadLocalSounds();
                        }
                    }else{
                        boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if(!showRequestPermission) {
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.permission_read_storage)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            // The package scheme with this app's package name
                                            // tells the system which app's details page to open.
                                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                    }
                }

                break;
            }
        }
    }

    /**
     * The banner resumes here and pauses in onStop, so it runs only between those two callbacks.
     */
    @Override
    protected void onResume() {
        if(adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // checkTimeUp runs only when isStopped() is already true here, so clearStopped() is not called
        // on start when it is false.
        if(getApplication() instanceof PlaybackCallback && ((PlaybackCallback) getApplication()).isStopped()) {
            checkTimeUp();
        }
    }

    @Override
    protected void onStop() {
        if(adView != null) {
            adView.pause();
        }
        super.onStop();
    }
}
