/*
 * Sets a sleep timer with hour and minute wheels. The wheels list 00 to 23 and 00 to 59, so an
 * item's position equals its value, and they start at the last stored duration. OK starts the
 * timer with the chosen duration and reset starts it with zero, and either value is stored for
 * next time. Tapping the background goes back.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.lordavia.musictracker.R;

import java.util.ArrayList;
import java.util.List;

public class TimePickerFragment extends BaseFragment implements View.OnClickListener {
    private WheelPicker hourPicker = null;
    private WheelPicker minutePicker = null;

    public static Fragment newInstance() {
        return new TimePickerFragment();
    }

    @Override
    @Nullable
    protected void setupViews(Bundle savedInstanceState) {
        if(getView()!=null){
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getMainCallbacks()!=null){
                        getMainCallbacks().goBack();
                    }
                }
            });
        }
        hourPicker = findView(R.id.wheelH);
        minutePicker = findView(R.id.wheelM);

        // Labels are zero-padded to two digits, so 7 becomes "07", and onClick reads the positions
        // as the values.
        List<String> hourStrs = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            String str = Integer.toString(i);
            if (i < 10) {
                str = "0" + str;
            }
            hourStrs.add(str);
        }

        List<String> minuteStrs = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            String str = Integer.toString(i);
            if (i < 10) {
                str = "0" + str;
            }
            minuteStrs.add(str);
        }

        hourPicker.setData(hourStrs);
        minutePicker.setData(minuteStrs);

        long lastMillis = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("pref_last_time_up_mills",0);
        // A stored 0, as after reset, leaves the wheels at their defaults. For example, 5,400,000
        // ms gives 5400 s, so the hour is 1 and the minute is (5400 % 3600) / 60 = 30.
        if(lastMillis>0){
            long totalSeconds = lastMillis/1000;
            int h = (int) Math.floor(totalSeconds/3600);
            int m = (int) Math.floor((totalSeconds%3600)/60);
            hourPicker.setSelectedItemPosition(h);
            minutePicker.setSelectedItemPosition(m);
        }

        findView(R.id.btn_ok).setOnClickListener(this);
        findView(R.id.btn_reset).setOnClickListener(this);
    }

    @Override
    protected int getBackgroundColor() {
        return android.R.color.transparent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_time_choose;
    }

    @Override
    public void onClick(View v) {
        long millis = 0;
        if (v.getId() == R.id.btn_ok) {
            // For example, 1 h 30 min gives (3600 + 1800) * 1000 = 5,400,000. The largest value,
            // 23:59, is 86,340,000 and fits in an int.
            millis = (hourPicker.getCurrentItemPosition() * 3600 + minutePicker.getCurrentItemPosition() * 60) * 1000;

        } else if (v.getId() == R.id.btn_reset) {
            millis = 0;
        }
        // Both arguments get the same duration, and the stored value is the one setupViews
        // restores on the next open.
        getMainCallbacks().startSleepTimer(millis, millis);
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong("pref_last_time_up_mills",millis).apply();
    }
}
