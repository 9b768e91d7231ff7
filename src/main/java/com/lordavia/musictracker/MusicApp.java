/*
 * Sets up the application process and serves as the playback host. onCreate initialises core
 * settings first, because every later step reads CoreSettings.getInstance(). It then stores the
 * installed version code in the default shared preferences, configures ads for the build channel,
 * and initialises a global image loader with memory and disk caching. As the playback callback, it
 * forwards sleep-timer progress to the SleepTimer singleton and keeps a stopped flag: stopPlayback
 * sets it, clearStopped resets it, and isStopped reads it.
 */
package com.lordavia.musictracker;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.android.uamp.PlaybackHost;
import com.android.uamp.playback.PlaybackCallback;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdSettings;
import com.lordavia.core.BaseApplication;
import com.lordavia.core.config.CoreSettings;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.noise.NoiseRepository;
import com.lordavia.musictracker.playback.SleepTimer;
import com.lordavia.musictracker.util.BroadcastUtils;
import com.lordavia.musictracker.util.FileUtils;
import com.lordavia.musictracker.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

public class MusicApp extends BaseApplication implements PlaybackHost, PlaybackCallback {
    private static int sInitCount = 0;
    /**
     * Becomes true only in stopPlayback and false only in clearStopped; it lets the playback side
     * ask whether the host stopped playback.
     */
    private boolean stopped = false;

    /**
     * 初始化广告
     */
    private void initAds() {
        // Only the first matching channel is applied; if no channel matches, this method sets no
        // platform.
        if (CoreSettings.getInstance().isAdmobChannel()) {
            AdManager.getInstance().setPlatform("admob");
        } else if (CoreSettings.getInstance().isQqChannel()) {
            AdManager.getInstance().setPlatform("qq");
        } else if (CoreSettings.getInstance().isOppoChannel()) {
            AdManager.getInstance().setPlatform("oppo");
        } else if (CoreSettings.getInstance().isXiaomiChannel()) {
            AdManager.getInstance().setPlatform("xiaomi");
        }

        // All configuration is applied to the singleton before init is called; the units of the
        // delay and interval values are defined by AdManager.
        AdManager adManager = AdManager.getInstance();
        adManager.setInitialDelay(7);
        adManager.setChannelConfig(CoreSettings.getInstance().getChannelConfig());
        adManager.setInterval(15);
        adManager.init(getApplicationContext(), "");
    }

    @Override
    public Noise getItem(int id) {
        return NoiseRepository.getInstance().getNoise(this, id);
    }

    @Override
    public void stopPlayback() {
        // Releases first, which zeroes the sleep timer and sends the time-up broadcast, and only
        // then marks playback as stopped.
        releasePlayer();
        stopped = true;
    }

    @Override
    public void updateProgress(long timerMillis, long remainingMillis) {
        // Copies the timer length and the remaining time, both in milliseconds, into the shared
        // SleepTimer.
        SleepTimer.getInstance().setTimes(timerMillis, remainingMillis);
    }

    @Override
    public void releasePlayer() {
        // Zeroing both values resets the sleep timer state before the time-up broadcast with false
        // is sent.
        SleepTimer.getInstance().setTimes(0L, 0L);
        BroadcastUtils.sendTimeUpBroadcast(this, false);
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void clearStopped() {
        stopped = false;
    }

    void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // If creating the cache directory throws IOException, the error is only logged and
        // diskCache stays null when it is handed to the configuration builder.
        LruDiskCache diskCache = null;
        try {
            // The size cap is 50 * 1024 * 1024 = 52,428,800 bytes, and cached files are named by
            // the MD5 generator.
            diskCache = new LruDiskCache(FileUtils.getCacheDirectory(getApplicationContext(), "imageloader"), new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            LogUtils.logDebug("MusicApp", e.getMessage());
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(diskCache)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any CoreSettings.getInstance() call, including the calls below and the
        // ones inside initAds.
        CoreSettings.init("google_play_pro", "");

        try {
            // The version code is rewritten on every launch; a missing package only prints a stack
            // trace, and startup continues.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            defaultSharedPreferences.edit().putInt("APP_CURRENT_VERSION_CODE", versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // AdMob stays enabled only on the AdMob channel.
        if (!CoreSettings.getInstance().isAdmobChannel()) {
            setAdmobEnabled(false);
        }
        // Settings are installed on the ad manager before initAds configures and initialises it.
        AdManager.getInstance().setSettings(new AdSettings());
        initAds();
        initImageLoader();
    }
}
