/*
 * Process-wide holder for a sleep timer's start and end times, created lazily by getInstance.
 * setTimes stores both times, and getEndTime returns only the end.
 */
package com.lordavia.musictracker.playback;

public class SleepTimer {
    static SleepTimer instance;

    private long startTime, endTime;

    public static final SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setTimes(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
