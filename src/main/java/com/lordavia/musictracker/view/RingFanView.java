/*
 * Shows up to six mix items as circular thumbnail slots spaced evenly around the base ring, joined
 * by a translucent polygon whose corners sit at distances set by each item's volume. Every change
 * to the item list starts a worker thread through startLoading. run() builds a fresh RingSlot list
 * with thumbnails, pads it to at least three slots and posts it to the UI thread, which clears
 * layoutDone. The next RingView.onDraw then calls updateGeometry here to place the slots and build
 * fanPath and anchorPath before drawSlots paints them. Taps are mapped from slot bounds back to
 * item ids for OnEventClickListener.
 */
package com.lordavia.musictracker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.noise.NoiseRepository;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.util.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RingFanView extends RingView implements Runnable {

    private Paint imagePaint;       // Ring slot image
    private Paint shadowPaint;      // Ring slots shadow

    /**
     * Items in slot order, so slot i shows mixItems.get(i); it stays null until setItems creates
     * it, so addItems and the single-item setters need setItems to have run first.
     */
    private List<MixItem> mixItems; // 合成的信息
    /**
     * The list is replaced whole on the UI thread by run(); once loaded it holds at least three
     * slots, the extra ones being empty placeholders.
     */
    private List<RingSlot> ringSlots; // Ring slot 的信息
    private Bitmap defaultThumbnail;

    private OnEventClickListener onClickListener; // 点击事件

    private int emptyColor = 0x8B2D2D2D; // Empty slot 的颜色

    private Drawable addIcon;               // 空的 slot 图标
    /**
     * True while run() builds slots, and drawSlots skips slot painting meanwhile; volatile because
     * the worker thread writes it and the UI thread reads it.
     */
    private volatile boolean loading = false; // 是否正在加载

    private float touchX = 0; // 点击位置
    private float touchY = 0;
    /**
     * -1 when no slot is pressed; set on ACTION_DOWN and cleared on ACTION_UP.
     */
    private int pressedIndex = -1;  // 当前点击的 item
    private float rotationOffset = 0; // 图标的布局朝向

    public RingFanView(Context context) { // New by code
        super(context);
    }

    public RingFanView(Context context, @Nullable AttributeSet attrs) { // New by layout xml
        super(context, attrs);
    }

    public RingFanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ring slot shape
     */
    private static final class RingSlot
    {
        /**
         * Square around the slot centre on the ring, in view coordinates, used both as the drawing
         * offset and for hit testing.
         */
        RectF bounds = new RectF();
        Path path = new Path();
        Shader shader;
        float radius;

        RingSlot(float radius) {
            this.radius = radius;
        }

        /**
         * Crops to a 2r by 2r square so the shader, whose origin sits at the slot's top-left
         * corner, fills the circle; a null thumbnail leaves shader null and the slot draws as
         * empty.
         */
        void setThumbnail(Bitmap thumbnail) {
            if (thumbnail != null) {
                Bitmap croppedThumbnail = BitmapUtils.cropCenter(thumbnail, (int) (this.radius * 2), (int) (this.radius * 2));
                shader = new BitmapShader(croppedThumbnail, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
        }
    }

    /**
     * 初始化组建
     */
    @Override
    protected void init() {
        // Runs from the RingView constructor, before this class's field initializers; a field
        // given a value here must not also have an initializer in RingFanView, or that initializer
        // would overwrite it once init returns.
        super.init();

        imagePaint = new Paint();
        imagePaint.setFilterBitmap(true);

        // Copies the base paint so the shadow keeps its anti-aliasing.
        shadowPaint = new Paint(paint);
        imagePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.noise_icon_background, getContext().getTheme()));
        shadowPaint.setShadowLayer(10, 0, 0, Color.BLACK & 0x80000000);

        fanPath = new Path();
        anchorPath = new Path();

        ringSlots = new ArrayList<>();
        addIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add, getContext().getTheme());

        // Shadow layers on shapes need software rendering under hardware acceleration on older
        // Android versions, so the view is drawn in a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);

        // The slots take the place of the base ring stroke.
        showRing = false;
    }

    /**
     * Linear search for the first list position whose getIndex() equals itemId, or -1 when none
     * does.
     */
    private int indexOfId(int itemId) {
        int index = -1;
        for (int i = 0; i < mixItems.size(); i++) {
            MixItem noise = mixItems.get(i);
            if (noise.getIndex() == itemId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * itemId must be present, because indexOfId returns -1 for an unknown id and List.remove(-1)
     * throws.
     */
    public void removeItem(int itemId) {
        int index = indexOfId(itemId);
        mixItems.remove(index);
        startLoading();
    }

    /**
     * Only the volume changes, so no reload is needed; clearing layoutDone makes the next draw
     * rebuild fanPath with the new vertex distance, and unknown ids are ignored.
     */
    public void setItemProgress(int itemId, float progress) {
        int index = indexOfId(itemId);
        if (index >= 0) {
            MixItem mixItem = mixItems.get(index);
            mixItem.setVolume(progress);
            layoutDone = false;
            invalidate();
        }
    }

    public void setItem(int itemId, MixItem mixItem)
    {
        // An id of -1 appends, up to six items, and further adds are silently dropped; otherwise
        // the item with that id is replaced, and an unknown id does nothing.
        if (itemId == -1) { // Add new item
            if (mixItems.size() < 6) {
                mixItems.add(mixItem);
                startLoading();
            }
        } else {
            int index = indexOfId(itemId);
            if (index >= 0) {
                mixItems.set(index, mixItem);
                startLoading();
            }
        }
    }

    /**
     * 设置项目,有变化返回 true
     */
    public boolean setItems(List<MixItem> mixItemList)
    {
        if (mixItems == null) {
            mixItems = new ArrayList<>();
        }

        boolean isChanged = false;

        // Reloads only when order, ids or volumes differ, so repeated calls with equal data start
        // no thread; the caller's list is copied element by element rather than kept.
        if (!sameItems(mixItems, mixItemList)) {
            isChanged = true;
            mixItems.clear();
            for (MixItem mixItem : mixItemList) {
                mixItems.add(mixItem);
            }
            startLoading();
        }
        return isChanged;
    }

    /**
     * Equal only when both lists have the same length and each position has the same getIndex()
     * and exactly equal getVolume(); a null second list counts as different.
     */
    private boolean sameItems(List<MixItem> mixItems0, List<MixItem> mixItems1) {
        boolean result = false;
        if (mixItems1 != null && mixItems1.size() == mixItems0.size()) {
            result = true;
            for (int i = 0; i < mixItems0.size(); i++) {
                MixItem mixItem0 = mixItems0.get(i);
                MixItem mixItem1 = mixItems1.get(i);
                if (mixItem0.getIndex() != mixItem1.getIndex() || mixItem0.getVolume() != mixItem1.getVolume()) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected void updateGeometry() {
        super.updateGeometry();

        fanPath.reset();
        anchorPath.reset();

        // Fan vertex distance is moreRadius*(1 + 4*volume): volume 0 gives radius/5, 0.5 gives 3/5
        // of the radius and 1 reaches the ring itself.
        float moreRadius = radius / 5; // Ring 外的半径
        // Degrees per slot, converted below: three slots give 120, six give 60.
        float sliceRadians = 360f / ringSlots.size();

        for (int i = 0; i < ringSlots.size(); i++) {

            // -90 puts slot 0 straight above the centre, since screen y grows downward; with four
            // slots the angles are -90, 0, 90 and 180, which is top, right, bottom, left.
            double rads = Math.toRadians(-90 + sliceRadians * i + rotationOffset);
            double cosValue = Math.cos(rads);
            double sinValue = Math.sin(rads);

            // Placeholder slots past the item list get a fixed volume of 0.1, which puts their
            // vertex at 1.4/5 of the radius.
            float volume = 0.1f;
            if (i < mixItems.size()) {
                volume = mixItems.get(i).getVolume();
            }

            float x1 = computeX(centerX, radius, cosValue);
            float y1 = computeY(centerY, radius, sinValue);

            RingSlot ringSlot = ringSlots.get(i);
            // Slot circles are centred on the ring line itself, with edgePadding as their radius,
            // as set in run().
            ringSlot.bounds.set(x1 - ringSlot.radius, y1 - ringSlot.radius, x1 + ringSlot.radius, y1 + ringSlot.radius);

            float x2 = computeX(centerX, moreRadius + moreRadius * 4 * volume, cosValue);
            float y2 = computeY(centerY, moreRadius + moreRadius * 4 * volume, sinValue);

            if (fanPath.isEmpty()) {
                fanPath.moveTo(x2, y2);
                anchorPath.moveTo(x1, y1);
            } else {
                fanPath.lineTo(x2, y2);
                anchorPath.lineTo(x1, y1);
            }
        }

        // A closed polygon needs three points; run() pads to three slots, so fewer only occur
        // before the first load completes.
        if (ringSlots.size() >= 3) {
            fanPath.close();
            anchorPath.close();
        }
    }

    private float computeX(float centerX, float radius, double xRate) {
        return (float) (centerX + radius * xRate);
    }

    private float computeY(float centerY, float radius, double yRate) {
        return (float) (centerY + radius * yRate);
    }


    /**
     * Add items
     */
    public void addItems(List<MixItem> mixItems) {
        // Stops at six items in total and drops the rest; one reload follows even when nothing was
        // added.
        for (MixItem mixItem : mixItems) {
            if (this.mixItems.size() >= 6) {
                break;
            }
            this.mixItems.add(mixItem);
        }
        startLoading();
    }

    public List<MixItem> getMixItems()
    {
        return mixItems;
    }

    /**
     * Joins "id#volume" pairs with commas, so ids 3 and 7 at volumes 0.5 and 1.0 give
     * "3#0.5,7#1.0"; with no items the result is an empty string.
     */
    public String getVolumeSource()
    {
        StringBuilder sb = new StringBuilder();
        if (mixItems != null) {
            for (int i = 0; i < mixItems.size(); i++) {
                MixItem mixItem = mixItems.get(i);
                if (i > 0 && i < mixItems.size()) {
                    sb.append(",");
                }
                sb.append(mixItem.getIndex() + "#" + mixItem.getVolume());
            }
        }
        return sb.toString();
    }

    /**
     * Each call starts its own thread running run(); whichever slot list is posted last is the one
     * shown.
     */
    private void startLoading() {
        new Thread(this).start();
    }

    private void drawFanOutline(Canvas canvas)
    {
        paint.setStyle(Paint.Style.FILL);
        // Both polygons share this translucent white fill, so where they overlap the colour builds
        // up.
        paint.setColor(0x1FFFFFFF);
        canvas.drawPath(anchorPath, paint);
        canvas.drawPath(fanPath, paint);
    }

    private void drawSlots(Canvas canvas)
    {
        // While a load is running only the fan outline is drawn.
        if (!loading) {

            for (int i = 0; i < ringSlots.size(); i++) {

                RingSlot ringSlot = ringSlots.get(i);
                canvas.save();
                // Translating to the slot's corner puts the circle at (r, r) and lines the
                // BitmapShader's origin up with the cropped thumbnail.
                canvas.translate(ringSlot.bounds.left, ringSlot.bounds.top);

                ringSlot.path.reset();
                ringSlot.path.addCircle(ringSlot.radius, ringSlot.radius, ringSlot.radius, Path.Direction.CCW);
                canvas.drawPath(ringSlot.path, shadowPaint);

                if (ringSlot.shader != null) {
                    // SRC replaces the shadow pixels under the circle with the thumbnail instead
                    // of blending over them.
                    imagePaint.setXfermode(xfermode);
                    imagePaint.setShader(ringSlot.shader);
                    canvas.drawPath(ringSlot.path, imagePaint);
                    imagePaint.setXfermode(null);
                }

                else if (addIcon != null) {
                    paint.setXfermode(xfermode);
                    paint.setColor(emptyColor);
                    canvas.drawPath(ringSlot.path, paint);

                    // Insets the icon by iconInset inside the 2r square: with r=50 and
                    // iconInset=28, width is 22*2+28=72, so the bounds run from 28 to 72, a
                    // 44-pixel square centred at 50.
                    int width = (int) (ringSlot.radius - iconInset) * 2 + iconInset;
                    addIcon.setBounds(iconInset, iconInset, width, width);
                    addIcon.draw(canvas);
                    paint.setXfermode(null);
                }

                canvas.restore();
            }

            // Clears the last slot's shader from imagePaint after the loop.
            imagePaint.setShader(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (ringSlots != null) {
            drawFanOutline(canvas);
            drawSlots(canvas);
        }
    }

    private void onTouchStart(MotionEvent event) {

        touchX = event.getX();
        touchY = event.getY();

        int i = 0;
        // The first slot whose bounding square holds the point wins, so the square's corners
        // outside the circle count as hits too.
        for (RingSlot ringSlot : ringSlots) {
            if (ringSlot.bounds.contains(touchX, touchY)) {
                pressedIndex = i;
                break;
            }
            i++;
        }
    }

    private void onTouchMove(MotionEvent event) {
    }

    private void onTouchUp(MotionEvent event) {

        if (pressedIndex >= 0) {
            if (onClickListener != null) {
                // Slots past the item list are placeholders and report -1, the same value setItem
                // takes to append an item.
                boolean done = pressedIndex < mixItems.size();
                onClickListener.onItemClicked(done ? mixItems.get(pressedIndex).getIndex() : -1);
            }
            pressedIndex = -1;
        }
    }

    private void onTouchEnd(MotionEvent event) {
    }

    /**
     * Returns true for every event so the view keeps receiving the gesture after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchStart(event);
                break;

            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                // Falls through: an up also ends the touch
            case MotionEvent.ACTION_CANCEL:
                onTouchEnd(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
        }
        return true;
    }

    /**
     * Decoded once on first use and cached for later loads.
     */
    private Bitmap getDefaultThumbnail()
    {
        if (defaultThumbnail == null) {
            defaultThumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_art);
        }
        return defaultThumbnail;
    }

    @Override
    public void run() {

        loading = true;
        final List<RingSlot> slots = new ArrayList<>();

        for (int i = 0; i < mixItems.size(); i++) {

            MixItem mixItem = mixItems.get(i);
            // A radius of edgePadding keeps each circle inside the padding RingView leaves around
            // the ring.
            RingSlot ringSlot = new RingSlot(edgePadding);

            if (mixItem != null) {
                Noise noise = NoiseRepository.getInstance().getNoise(getContext(), mixItem.getIndex());
                if (noise != null) {
                    Bitmap thumbnail = ImageLoader.getInstance().loadImageSync(noise.getArtwork());
                    if (!TextUtils.isEmpty(noise.getArtwork()) && noise.getArtwork().startsWith("assets://")) {
                        try {
                            InputStream in = getContext().getAssets().open(noise.getArtwork().substring("assets://".length()));
                            thumbnail = BitmapFactory.decodeStream(in);
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Artwork that fails to load falls back to the shared default picture; only a
                    // null item or an unknown noise leaves the slot empty.
                    if (thumbnail == null) {
                        thumbnail = getDefaultThumbnail();
                    }
                    ringSlot.setThumbnail(thumbnail);
                }
            }

            slots.add(ringSlot);
        }

        // Pads to three slots so the fan always forms a closed polygon; padding slots have no
        // shader and draw the add icon.
        if (slots.size() < 3) {
            for (int i = slots.size(); i < 3; i++) {
                slots.add(new RingSlot(edgePadding));
            }
        }

        // This is called off the UI thread, so the new slots replace the old ones on the UI
        // thread. Clearing layoutDone rebuilds the geometry for them on the next draw.
        loading = false;
        post(new Runnable() {
            @Override
            public void run() {
                ringSlots = slots;
                layoutDone = false;
                invalidate();
            }
        });
    }

    public void setOnEventClickListener(OnEventClickListener listener) {
        onClickListener = listener;
    }

    /**
     * Receives the tapped item's id, or -1 for an empty slot.
     */
    public interface OnEventClickListener {
        void onItemClicked(int itemId);
    }
}
