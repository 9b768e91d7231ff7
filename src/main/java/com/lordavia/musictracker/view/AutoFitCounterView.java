/*
 * Custom view that shows a countdown as elapsed-time text, centered and scaled to fit two thirds
 * of the view. On attach it passes the sleep timer's end-time value as the countdown length and a
 * value stored in the default shared preferences as initialMillis. A one-second CountDownTimer
 * then runs, and each tick formats the remaining time, recolors the text, redraws and reports
 * progress to an optional listener. onMeasure works out one font size per text length from six
 * sample strings, and onDraw uses the size for the current string's length, so each time format
 * keeps a steady size while its digits change. Detaching cancels the timer.
 */
package com.lordavia.musictracker.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.playback.SleepTimer;

import java.util.Arrays;
import java.util.List;

public class AutoFitCounterView extends View {

    private int textColor = 0;
    private TextPaint textPaint;


    /**
     * Cached fit for one sample string: its pixel bounds and the font size at which it fits,
     * stored in sizeByLength under the string's length.
     */
    private final class TextMetrics {
        String text;
        Rect bounds;
        float fontSize;

        TextMetrics(String text) {
            this.text = text;
            bounds = new Rect();
        }
    }

    /**
     * Starts with the full height as the font size; if the text is then too wide, it scales the
     * size by maxWidth / width, since text width grows in proportion to size. E.g. maxHeight 200
     * with text 500 px wide and maxWidth 300 gives 200 × 300 / 500 = 120. bounds ends holding the
     * text bounds at the returned size.
     */
    private float fitTextSize(int maxWidth, int maxHeight, String text, Rect bounds) {
        float size = maxHeight;
        textPaint.setTextSize(size);
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        if (bounds.width() > maxWidth) {
            size *= maxWidth;
            size /= bounds.width();
            textPaint.setTextSize(size);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
        }
        return size;
    }


    /**
     * Drawn only when its length matches a sample length (1, 2, 4, 5, 7 or 8); for any other
     * length onDraw draws nothing.
     */
    private String displayText = "00:00";

    private void initPaint() {
        // Accent color used while time remains; updateTick switches to white at zero.
        textColor = ResourcesCompat.getColor(getResources(), R.color.colorAccent, getContext().getTheme());
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // Sample strings of lengths 1, 2, 4, 5, 7 and 8, built from the digit 0 and colons.
        sizeCandidates = Arrays.asList(
                new TextMetrics("0"),
                new TextMetrics("00"),
                new TextMetrics("0:00"),
                new TextMetrics("00:00"),
                new TextMetrics("0:00:00"),
                new TextMetrics("00:00:00"));
    }

    private List<TextMetrics> sizeCandidates;
    /**
     * Filled in onMeasure, so before the first measure it is empty and onDraw draws nothing.
     */
    private SparseArray<TextMetrics> sizeByLength;


    public AutoFitCounterView(Context context) {
        super(context);
        sizeByLength = new SparseArray<>();
        initPaint();
    }

    public AutoFitCounterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        sizeByLength = new SparseArray<>();
        initPaint();
    }

    public AutoFitCounterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sizeByLength = new SparseArray<>();
        initPaint();
    }


    /**
     * durationMillis is the length handed to CountDownTimer; initialMillis is the denominator for
     * progress.
     */
    private long durationMillis = 0, initialMillis = 0;

    public void startTimer(long endTimeMillis) {
        // Values under one second are ignored, which leaves any running countdown as it is.
        if (endTimeMillis < 1000) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Stored start value, 0 when the preference is absent; it becomes initialMillis.
        long startTimeMillis = preferences.getLong("pref_last_time_up_mills", 0);
        startCountdown(startTimeMillis, endTimeMillis);
    }


    /**
     * Called on each tick and with 0 when the countdown finishes or is skipped.
     */
    private void updateTick(long millisUntilFinished) {

        if (millisUntilFinished <= 0) {
            finished = true;
        }

        textPaint.setColor(millisUntilFinished == 0 ? Color.WHITE : textColor);
        // Truncates to whole seconds before formatting, e.g. 65,400 ms is 65 s, which shows as
        // "01:05".
        String s = DateUtils.formatElapsedTime(millisUntilFinished / 1000);
        this.displayText = s;
        invalidate();
        if (timeTickListener != null) {
            // Fraction of initialMillis used up, or 0 when either field is zero; e.g.
            // initialMillis 60,000 with 15,000 ms left gives 0.75.
            float progress = durationMillis == 0 || initialMillis == 0 ? 0 : (float) (initialMillis - millisUntilFinished) / (float) initialMillis;
            timeTickListener.onProgressChanged(progress);
        }
    }

    private CountDownTimer countDownTimer;

    public void startCountdown(long initialMillis, long durationMillis) {

        this.initialMillis = initialMillis;
        this.durationMillis = durationMillis;
        // Shows zero at once when initialMillis is one second or less, but a valid duration still
        // starts the countdown below.
        if (initialMillis <= 1000) {
            updateTick(0);
        }
        // Cancels the previous timer before the duration check, so a duration under one second
        // stops any countdown and starts none.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.durationMillis < 1000) {
            return;
        }

        finished = false;
        // Ticks about once a second with the remaining millis; onFinish forces a final 0 so the
        // display ends at zero.
        countDownTimer = new CountDownTimer(this.durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateTick(0);
            }
        }.start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts from the sleep timer on every attach, because detaching cancels the countdown.
        startTimer(SleepTimer.getInstance().getEndTime());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    private boolean finished = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int centerX = width / 2;
        int centerY = height / 2;
        // The size is looked up by string length, so all strings of one format share a size.
        TextMetrics metrics = sizeByLength.get(displayText.length());
        if (metrics != null) {
            float size = metrics.fontSize;
            textPaint.setTextSize(size);
            // Centers the measured ink rectangle rather than the text baseline: subtracting
            // bounds.left and bounds.top moves the rectangle's center onto the view center. The
            // bounds come from the sample string of the same length, not from displayText itself.
            canvas.drawText(displayText, centerX - metrics.bounds.width() / 2 - metrics.bounds.left, centerY - metrics.bounds.height() / 2 - metrics.bounds.top, textPaint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = 0;
        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
                widthSize = widthMeasureSpec;
                break;
            case MeasureSpec.AT_MOST:
                widthSize = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.EXACTLY:
                widthSize = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = 0;
        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                heightSize = heightMeasureSpec;
                break;
            case MeasureSpec.AT_MOST:
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.EXACTLY:
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }

        setMeasuredDimension(widthSize, heightSize);


        // Fits the text to two thirds of each side, dividing first in integers, e.g. width 301
        // becomes 100 × 2 = 200.
        int maxWidth = widthSize / 3 * 2;
        int maxHeight = heightSize / 3 * 2;

        for (TextMetrics textMetrics : sizeCandidates) {
            textPaint.getTextBounds(textMetrics.text, 0, textMetrics.text.length(), textMetrics.bounds);
            textMetrics.fontSize = fitTextSize(maxWidth, maxHeight, textMetrics.text, textMetrics.bounds);
            textPaint.setTextSize(textMetrics.fontSize);
            // Each sample has a different length, so each key holds exactly one sample.
            sizeByLength.put(textMetrics.text.length(), textMetrics);
        }

    }


    public interface OnTimeTickListener {

        /**
         * Reports the progress of the timer
         *
         * @param elapsedPercentage a value between 0 and 1 representing the percentage of millis elapsed
         */
        void onProgressChanged(float elapsedPercentage);
    }


    private OnTimeTickListener timeTickListener;

    public void setTimeTickListener(OnTimeTickListener timeTickListener) {
        this.timeTickListener = timeTickListener;
    }
}
