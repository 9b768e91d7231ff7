/*
 * Base view that draws a stroked ring centred in the view, with an accent arc over it showing
 * timeProgress as a fraction of a full turn. Sizes are converted from dp in init(), which every
 * constructor calls and subclasses override. Geometry is computed lazily: onDraw calls
 * updateGeometry only while layoutDone is false, so subclasses clear that flag and invalidate
 * whenever positions must change.
 */
package com.lordavia.musictracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lordavia.musictracker.R;

public class RingView extends View {

    protected int edgePadding = 50; //边缘
    protected int ringMargin = 0;
    protected Paint paint; // 绘笔
    protected PorterDuffXfermode xfermode = null;

    protected RectF ringBounds; // 波环边框
    protected boolean showRing = true; // 是否显示波环

    protected float radius = 0; // 波环半径
    protected float strokeWidth = 0; //描边宽度
    protected int iconInset = 0; // 内部图标
    protected int strokeColor = 0x28FFFFFF; // 描边颜色
    protected int accentColor = 0xFFD70039; // 强调颜色
    private int shadowRadius = 0; // Ring shadow 半径

    protected float centerX; // 中心位置
    protected float centerY;

    private int[] gradientColors;

    protected boolean paused = false; // 是否暂停波
    private float timeProgress = 0; // 进展
    /**
     * Set after updateGeometry runs in onDraw; clearing it asks for a recompute on the next draw.
     */
    protected boolean layoutDone = false; //布局完成

    protected Path fanPath;
    protected Path anchorPath;

    public RingView(Context context) { // New by code
        super(context);
        init();
    }

    public RingView(Context context, @Nullable AttributeSet attrs) { // New by layout xml
        super(context, attrs);
        init();
    }

    public RingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Subclasses override this and must call super.init() first, since paint, xfermode and the
     * pixel sizes are created here.
     */
    protected void init() {

        strokeColor = ResourcesCompat.getColor(getResources(), R.color.ring_stroke_color, getContext().getTheme());
        accentColor = ResourcesCompat.getColor(getResources(), R.color.ring_stroke_accent, getContext().getTheme());

        float density = getContext().getResources().getDisplayMetrics().density;
        ringMargin = toPixels(density, 10);
        strokeWidth = toPixels(density, 2);
        edgePadding = toPixels(density, 25);
        iconInset = toPixels(density, 14);
        shadowRadius = toPixels(density, 4);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        ringBounds = new RectF();

        gradientColors = new int[] { 0x46FFFFFF, 0x37FFFFFF, 0x28FFFFFF, 0x19FFFFFF, 0x0AFFFFFF };
    }

    // Convert density independent pixels to pixels
    private int toPixels(float density, float dp) {
        // Rounds to the nearest pixel: 25dp at density 2.625 gives 65.625+0.5=66.125, truncated to
        // 66.
        return (int) (dp * density + 0.5f);
    }

    protected void drawRing(Canvas canvas)
    {
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(centerX, centerY, radius, paint);

        if (timeProgress > 0) {
            paint.setColor(accentColor);
            // Starts at 3 o'clock (0°) and sweeps clockwise, so 0.25 covers a quarter turn.
            canvas.drawArc(ringBounds, 0f, timeProgress * 360, false, paint);
        }
    }

    protected void updateGeometry()
    {
        // A finished progress of 1 is reset to 0 whenever the geometry is recomputed.
        if (timeProgress == 1f) {
            timeProgress = 0f;
        }

        // Integer division, so an odd width of 1081 gives a centre of 540.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // Example: 1080 by 800 with edgePadding 66 and ringMargin 26 gives min(668, 948)/2 - 26 =
        // 308.
        radius = Math.min(getMeasuredHeight() - (edgePadding * 2), getMeasuredWidth() - (edgePadding * 2)) / 2f - ringMargin;
        ringBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius); // Wave ring bounds
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until the view has a size, so geometry is never computed from zero
        // dimensions.
        if (getWidth() == 0 || getHeight() == 0)
            return;

        if (!layoutDone) {
            updateGeometry();
            layoutDone = true;
        }

        canvas.drawColor(Color.TRANSPARENT);

        if (showRing) {
            drawRing(canvas);
        }
    }

    public void setWaving(boolean wave) {
    }

    public void setTimeProgress(float progress) {

        timeProgress = progress;

        // While paused the value is stored but not drawn; it shows up on the next draw that
        // something else triggers.
        if (!paused) {
            invalidate();
        }
    }
}
