/*
 * Abstract custom view that draws a row of entity thumbnails joined by a smoothed curve and turns
 * touches into value changes reported to listeners. Subclasses supply measuring, drawing and touch
 * handling through the abstract hooks, while this base class sets up paints, density-scaled sizes
 * and two menu items, extracts measure sizes and routes touch actions. Every entity mutation goes
 * through reloadThumbnails. It resizes points to placeholders plus two, calls prepareLayout, and
 * then starts a worker thread that runs run(). That thread loads one bitmap per entity and posts
 * the finished list back to the UI thread, where it replaces thumbnails and triggers relayout and
 * redraw.
 */
package com.lordavia.musictracker.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.util.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseSliderView extends View implements Runnable {
    /**
     * Number of curve slots used when autoPlaceholders is false; when it is true, getPlaceholders
     * follows entities.size() instead.
     */
    protected int defaultPlaceholders = 6;

    protected Path curvePath;
    protected PointF[] points;
    protected Paint linePaint;

    /**
     * Starting values only: initPaints, run from every constructor, overwrites these four colors
     * with resource colors resolved against the theme.
     */
    protected int pausedColor = Color.RED;
    protected int barColor = 0xE62885BA;
    protected int barColorNoFill = 0x96000000;
    protected int thumbnailColor = Color.DKGRAY;
    protected Paint shadowPaint;

    protected float baseDensity = 0f;
    protected float density;
    /**
     * Static, so the value that initPaints computes from one view's density is shared by every
     * instance.
     */
    protected static int baseMargin = 10;

    protected int innerPadding;
    protected List<SliderEntity> entities;
    protected int spacing;
    protected int thumbPadding;
    protected int lineSpacing;
    protected int thumbnailSize;
    protected int handleSize;
    protected OnEventClickListener eventClickListener;

    protected Rect textBounds = new Rect();

    protected boolean pressed = false;
    protected boolean autoPlaceholders = false;

    /**
     * Replaced as a whole by the list the loader posts, and not mutated in place by this class;
     * after loading, index i matches entities index i.
     */
    protected List<Bitmap> thumbnails = new ArrayList<>();
    private Bitmap defaultThumbnail = null;
    protected int offset = 0;
    protected float value;
    protected int labelPadding;
    protected float dragOffset = 0f;

    /**
     * Decodes and center-crops the fallback art on first use, at the thumbnailSize current then,
     * and reuses it afterwards; run() calls it from the worker thread.
     */
    private Bitmap getDefaultThumbnail() {
        if (defaultThumbnail == null) {
            defaultThumbnail = BitmapUtils.cropCenter(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_art), thumbnailSize, thumbnailSize);
        }
        return defaultThumbnail;
    }

    protected boolean dragging = false;


    /**
     * onTouchUp maps this to an entity through selectedIndex - 1, so point slot 1 corresponds to
     * the first entity.
     */
    protected int selectedIndex;
    protected SliderEntity selectedEntity;
    protected OnValueChangedListener valueChangedListener;

    protected float lastValue = 0f;
    protected Path overflowPath;

    protected DashPathEffect dashEffect;
    protected Paint overlayPaint;
    /**
     * When false, buildCurve skips the first and last points, so the curve starts and ends at the
     * inner slots.
     */
    protected boolean includeEdges = true;
    protected PointF touchPoint;

    /**
     * Adds 0.5 before truncating to round to the nearest int; e.g. density 2.625 × 6 = 15.75, plus
     * 0.5 is 16.25, which gives 16. Callers here pass positive values.
     */
    protected int roundedProduct(float m, float n) {
        return (int) (m * n + .5f);
    }


    /**
     * Runs from each constructor before any measure or draw, so paints, paths and sizes exist
     * before onMeasure or buildCurve need them. Sizes are dp values times the display density,
     * e.g. handleSize 34 at density 3 is 102 px.
     */
    protected void initPaints() {



        pausedColor = ResourcesCompat.getColor(getResources(), R.color.play_button_paused, getContext().getTheme());
        barColor = ResourcesCompat.getColor(getResources(), R.color.volume_bar_color, getContext().getTheme());
        barColorNoFill = ResourcesCompat.getColor(getResources(), R.color.volume_bar_color_no_fill, getContext().getTheme());
        thumbnailColor = ResourcesCompat.getColor(getResources(), R.color.volume_thumbnail_color, getContext().getTheme());


        density = getContext().getResources().getDisplayMetrics().density;
        baseDensity = density;
        baseMargin = roundedProduct(density, 6);
        thumbPadding = roundedProduct(density, 6);
        lineSpacing = roundedProduct(density, 2);
        spacing = roundedProduct(density, 10);
        offset = 0;
        labelPadding = roundedProduct(density, 6);
        handleSize = roundedProduct(density, 34);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setTextSize(roundedProduct(density, 14));
        linePaint.setTextAlign(Paint.Align.LEFT);
        // Leaves textBounds holding the extent of a two-digit label at the 14 dp text size.
        linePaint.getTextBounds("00", 0, 2, textBounds);
        curvePath = new Path();
        overflowPath = new Path();
        dashEffect = new DashPathEffect(new float[]{5, 10, 15}, 0);
        // Copies linePaint's stroke and text settings, then adds a half-transparent black shadow
        // offset 2 px right and down.
        shadowPaint = new Paint(linePaint);
        shadowPaint.setShadowLayer(4f, 2f, 2f, 0x80000000);
        overlayPaint = new Paint();
        overlayPaint.setAlpha(125);

        // Fixed order: index 0 is remove and index 1 is add; their size stays 0 until
        // updateMenuItemSize runs.
        menuItems = new ArrayList<>();
        Drawable cancel = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel, getContext().getTheme());
        MenuItem item = new MenuItem("remove", cancel);
        menuItems.add(item);
        Drawable add = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add, getContext().getTheme());
        item = new MenuItem("add", add);
        menuItems.add(item);


        // Software rendering for the whole view, so shadowPaint's shadow layer is drawn on shapes
        // as well as on text.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);
    }

    /**
     * onMeasure calls this after super.onMeasure, passing the sizes it extracted from the two
     * specs.
     */
    protected abstract void layoutContent(int widthMeasureSpec, int heightMeasureSpec);

    protected List<MenuItem> menuItems;


    protected abstract void drawContent(Canvas canvas);


    protected abstract void drawMarker(Canvas canvas, int width);

    protected abstract void drawEntity(Canvas canvas, SliderEntity entity);

    protected abstract void onTouchDown(MotionEvent event);


    public void setOnValueChangedListener(OnValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    /**
     * Called right after points is reallocated with every slot null; buildCurve reads every slot
     * it walks, so the implementation fills them.
     */
    protected abstract void prepareLayout();

    /**
     * Gives each menu item the current thumbnailSize; w and h are not used.
     */
    protected void updateMenuItemSize(int w, int h) {
        if (menuItems != null) {
            for (MenuItem item : menuItems) {
                item.size = thumbnailSize;
            }
        }
    }

    protected abstract void drawOverlay(Canvas canvas);

    protected abstract void drawSelection(Canvas canvas, int width);

    protected abstract void onTouchMove(MotionEvent event);

    public BaseSliderView(Context context) {
        super(context);
        initPaints();
    }

    // Builds a smooth curve through the points; segments beyond the entities go to overflowPath.
    protected void buildCurve() {
        curvePath.reset();
        overflowPath.reset();
        // With edges, all points are walked; without them, indices 1 to length - 2.
        int startIndex = includeEdges ? 0 : 1;
        int endIndex = includeEdges ? points.length : points.length - 1;
        // lastCX and lastCY carry the previous tangent, scaled by tension, so one segment's
        // outgoing control point lines up with the next segment's incoming tangent and the curve
        // stays smooth at each point.
        float lastCX = 0, lastCY = 0;
        for (int i = startIndex; i < endIndex; i++) {
            if (curvePath.isEmpty()) {
                curvePath.moveTo(points[i].x, points[i].y);
            } else {
                PointF curr = points[i];
                PointF prev = points[i - 1];
                // dx is this segment's chord length and scales both control-point offsets.
                float dx = (float) Math.sqrt(Math.pow(curr.x - prev.x, 2) + Math.pow(curr.y - prev.y, 2));
                // The clamp keeps the first control point at or left of the chord midpoint's x,
                // and currX below keeps the second at or right of it, so the segment cannot loop
                // back horizontally.
                float prevX = Math.min(prev.x + (dx * lastCX), (prev.x + curr.x) / 2f);
                float prevY = prev.y + (dx * lastCY);

                // At the last walked point, next falls back to curr, so the tangent runs from prev
                // to curr.
                PointF next = points[i + 1 < endIndex ? i + 1 : i];
                float nextDx = (float) Math.sqrt(Math.pow(next.x - prev.x, 2) + Math.pow(next.y - prev.y, 2));
                float tension = 0.2f;
                // Example: prev (0,0), curr (100,0), next (200,0) gives nextDx 200, lastCX 0.2 and
                // lastCY 0; with dx 100, currX = max(100 - 20, 50) = 80.
                lastCX = (tension * ((next.x - prev.x) / nextDx));
                lastCY = (tension * ((next.y - prev.y) / nextDx));
                float currX = Math.max(curr.x - (dx * lastCX), (prev.x + curr.x) / 2f);
                float currY = curr.y - (dx * lastCY);
                // A segment goes on curvePath while its start index i - 1 is at most
                // entities.size(). E.g. with 3 entities and edges included, segments ending at
                // points 1 to 4 are drawn on curvePath, and those from 5 on go to overflowPath.
                if (i - 1 <= entities.size()) {
                    curvePath.cubicTo(prevX, prevY, currX, currY, curr.x, curr.y);
                } else {
                    if (overflowPath.isEmpty()) {
                        // overflowPath starts where the last curve segment ended, so the two paths
                        // join.
                        overflowPath.moveTo(points[i - 1].x, points[i - 1].y);
                    }
                    overflowPath.cubicTo(prevX, prevY, currX, currY, curr.x, curr.y);
                }
            }
        }
    }

    protected abstract void drawIndicator(Canvas canvas, int width);

    /**
     * Reports only when a drag was in progress, clearing the flag first so it reports once; the
     * position comes from the entity at selectedIndex - 1 and the value from selectedEntity.
     */
    protected void onTouchUp(MotionEvent event) {
        if (dragging) {
            dragging = false;
            if (valueChangedListener != null) {
                int index = selectedIndex - 1;
                if (entities != null && index < entities.size()) {
                    valueChangedListener.onValueChangeFinished(entities.get(index).position, selectedEntity.value);
                }
            }
        }
    }

    public final static class MenuItem {
        int size;
        String label;
        Drawable icon;

        MenuItem(String label, Drawable icon) {
            this.label = label;
            this.icon = icon;
        }
    }

    public BaseSliderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BaseSliderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    public interface OnEventClickListener {
        void onEvent(String name, int index);
    }


    /**
     * Like setEntity and addEntities, this needs setEntities to have run first, because entities
     * is created only there. Each call starts a new loader thread; when several run at once, the
     * list posted last is the one kept.
     */
    public void removeEntity(int index) {
        entities.remove(index);
        reloadThumbnails();
    }

    /**
     * One slot per entity with autoPlaceholders, otherwise defaultPlaceholders (6 unless changed);
     * points gets two more slots than this.
     */
    protected int getPlaceholders() {
        return autoPlaceholders ? entities.size() : defaultPlaceholders;
    }

    /**
     * Order: resize points, let the subclass lay them out, then load bitmaps off the UI thread;
     * thumbnails keeps its old list until the loader posts.
     */
    private void reloadThumbnails() {
        points = new PointF[getPlaceholders() + 2];
        prepareLayout();
        Thread thread = new Thread(this);
        thread.start();

    }

    public void setEntity(int index, SliderEntity playlistItem) {
        entities.set(index, playlistItem);
        reloadThumbnails();
    }

    public void addEntities(List<SliderEntity> newEntities) {
        entities.addAll(newEntities);
        reloadThumbnails();
    }

    public SliderEntity getEntity(int index) {
        return entities.get(index);
    }

    /**
     * Joins entities in list order as comma-separated position#value pairs, e.g. positions 3 and 7
     * with values 0.5 and 1.0 give "3#0.5,7#1.0"; an empty list gives an empty string.
     */
    public String getVolumeSource() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (SliderEntity entity : entities) {
            if (i > 0) {
                sb.append(",");
            }

            sb.append(entity.position + "#" + entity.getValue());
            i++;
        }
        return sb.toString();
    }


    /**
     * For AT_MOST and EXACTLY the spec size is used; for UNSPECIFIED the raw spec value is passed
     * through to layoutContent.
     */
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
        layoutContent(widthSize, heightSize);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so the later MOVE and UP events of a gesture keep coming
        // here; CANCEL is handled like UP, so an interrupted drag still ends and reports.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);

                break;
        }

        return true;
    }

    /**
     * Runs on the worker thread. Thumbnails are added in entity order, so thumbnails.get(i)
     * matches entities.get(i). The new list replaces the old one on the UI thread.
     */
    @Override
    public void run() {

        final List<Bitmap> loaded = new ArrayList<>();
        for (SliderEntity entity : entities) {

            // Blocking call; this method runs on the worker thread that reloadThumbnails starts.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(entity.imageUrl);

            if (bitmap != null) {
                // Bitmaps from the loader are center-cropped to thumbnailSize squares; asset
                // bitmaps below are kept at their decoded size.
                bitmap = BitmapUtils.cropCenter(bitmap, thumbnailSize, thumbnailSize);
            } else {
                if (entity.imageUrl.startsWith("assets://")) {

                    try {
                        InputStream in = getContext().getAssets().open(entity.imageUrl.substring("assets://".length()));
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Any bitmap still null becomes the shared default art, so loaded gets one entry
                // per entity and indices stay aligned.
                if (bitmap == null)
                    bitmap = getDefaultThumbnail();
            }

            loaded.add(bitmap);
        }
        // Posting keeps the field write, the layout request and the redraw on the UI thread, where
        // drawing reads thumbnails.
        this.post(new Runnable() {
            @Override
            public void run() {
                thumbnails = loaded;
                requestLayout();
                invalidate();
            }
        });

    }

    /**
     * Copies the given items into this view's own list, so later changes to the caller's list do
     * not reach it. Loader threads iterate a snapshot of that list while it changes.
     */
    public void setEntities(List<SliderEntity> playlistItems) {
        // Created on the first call; later calls clear and refill the same list.
        if (entities == null) entities = new CopyOnWriteArrayList<SliderEntity>();
        entities.clear();
        entities.addAll(playlistItems);
        reloadThumbnails();
    }

    public void setOnEventClickListener(OnEventClickListener listener) {
        this.eventClickListener = listener;
    }
}
