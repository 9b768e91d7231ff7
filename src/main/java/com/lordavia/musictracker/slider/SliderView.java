/*
 * Lays out and draws the columns from fields of its base class and turns touches into value
 * changes and menu events. layoutContent computes the vertical bands from the bottom up (menu row,
 * thumbnail row, then the track), and prepareLayout turns entity values into curve points. points
 * holds one point per slot plus two edge points, so slot i is points[i + 1]. A touch down either
 * arms a menu slot or starts a drag; moves rewrite the dragged entity's value and point and notify
 * the listener; touch up fires the armed menu item only when released over the same slot.
 */
package com.lordavia.musictracker.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The volume slider: one column per placeholder slot. A filled column rises to its entity's value
 * over the entity's thumbnail, the curve runs through the tops of the columns, and under each
 * column a menu item removes that entity or, in the first empty slot, adds one. Dragging a column
 * changes its entity's value.
 */
public class SliderView extends BaseSliderView {
    /**
     * Reused for every rectangle, its colour set just before each draw.
     */
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused bounds for menu icons, so drawing a frame allocates no Rect.
     */
    private final Rect iconBounds = new Rect();
    private int viewWidth;
    private int trackTop;
    private int trackBottom;
    private int thumbTop;
    private int menuTop;
    /**
     * At least 1, so the divisions in the touch handlers never divide by zero.
     */
    private int slotWidth;
    /**
     * The menu item pressed down on, as the index of its slot, or -1.
     */
    private int pressedMenuSlot = -1;

    public SliderView(Context context) {
        super(context);
        init();
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        entities = new ArrayList<>();
        // 40 scaled by the screen density; the thumbnail row and the menu row below the track are
        // both this tall.
        thumbnailSize = roundedProduct(density, 40);
        // Two extra points for the left and right ends of the curve.
        points = new PointF[getPlaceholders() + 2];
        // Called again with the real view size in layoutContent.
        updateMenuItemSize(0, 0);
    }

    @Override
    protected void layoutContent(int width, int height) {
        viewWidth = width;
        updateMenuItemSize(width, height);
        // Bands stack from the bottom: height 600, thumbPadding 10 and thumbnailSize 80 give
        // menuTop 510 and thumbTop 420.
        menuTop = height - thumbPadding - thumbnailSize;
        thumbTop = menuTop - thumbPadding - thumbnailSize;
        trackTop = labelPadding * 2 + textBounds.height();
        // Kept at least one pixel below trackTop, so the track height that yToValue divides by
        // never reaches zero.
        trackBottom = Math.max(trackTop + 1, thumbTop - spacing);
        prepareLayout();
    }

    /**
     * Puts a point at the top of each column, and one at each edge at the bottom of the track.
     */
    @Override
    protected void prepareLayout() {
        int slots = points.length - 2;
        // Width 1000 and 6 slots give slotWidth 166, leaving a 4 pixel strip at the right.
        slotWidth = Math.max(1, viewWidth / slots);
        points[0] = new PointF(0, trackBottom);
        for (int i = 0; i < slots; i++) {
            // Empty slots sit at value 0, on the bottom of the track.
            float value = i < entities.size() ? entities.get(i).getValue() : 0f;
            // Column centres: with slotWidth 166, slot 0 is at 83 and slot 1 at 249.
            points[i + 1] = new PointF(slotWidth * i + slotWidth / 2f, valueToY(value));
        }
        points[slots + 1] = new PointF(viewWidth, trackBottom);
        buildCurve();
    }

    private float valueToY(float value) {
        // Maps 0 to trackBottom and 1 to trackTop; trackTop 100, trackBottom 400 and value 0.5
        // give 250.
        return trackBottom - value * (trackBottom - trackTop);
    }

    private float yToValue(float y) {
        // Inverse of valueToY, clamped to 0..1 so dragging past either end pins the value; with
        // the numbers above, y 250 gives 0.5 and y 50 gives 1.
        return Math.max(0f, Math.min(1f, (trackBottom - y) / (trackBottom - trackTop)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawOverlay(canvas);
        drawSelection(canvas, slotWidth);
        // Filled slots draw their entity; empty ones draw a bare column, and only the first empty
        // slot gets the add item, menuItems.get(1).
        for (int i = 0; i < points.length - 2; i++) {
            if (i < entities.size()) {
                drawEntity(canvas, entities.get(i));
            } else {
                barPaint.setColor(barColorNoFill);
                canvas.drawRect(slotWidth * i + thumbPadding, trackTop, slotWidth * (i + 1) - thumbPadding, trackBottom, barPaint);
                if (i == entities.size()) {
                    drawMenuItem(canvas, menuItems.get(1), i);
                }
            }
        }
        // The paths are drawn after the columns so the curve lies over them.
        canvas.drawPath(curvePath, shadowPaint);
        // The dash effect is set for this path only and then cleared, since linePaint also draws
        // the percentage labels.
        linePaint.setPathEffect(dashEffect);
        canvas.drawPath(overflowPath, linePaint);
        linePaint.setPathEffect(null);
        drawMarker(canvas, slotWidth);
        drawIndicator(canvas, slotWidth);
    }

    /**
     * The column up to the value, the value as a percentage above it, the thumbnail below it and
     * the remove item under that.
     */
    @Override
    protected void drawEntity(Canvas canvas, SliderEntity entity) {
        // indexOf finds the slot by equality, and points[i + 1] is that slot's curve point.
        int i = entities.indexOf(entity);
        int left = slotWidth * i + thumbPadding;
        int right = slotWidth * (i + 1) - thumbPadding;
        barPaint.setColor(barColorNoFill);
        canvas.drawRect(left, trackTop, right, trackBottom, barPaint);
        // The dragged column takes the paused colour to mark it.
        barPaint.setColor(dragging && selectedEntity == entity ? pausedColor : barColor);
        canvas.drawRect(left, points[i + 1].y, right, trackBottom, barPaint);
        // Value 0.456 prints 46, drawn from the column's left edge, labelPadding above its top.
        canvas.drawText(Integer.toString(Math.round(entity.getValue() * 100)), left, points[i + 1].y - labelPadding, linePaint);

        // Centres the thumbnail in the slot; it starts left of the slot when slotWidth is less
        // than thumbnailSize.
        int thumbLeft = slotWidth * i + (slotWidth - thumbnailSize) / 2;
        // A slot without a bitmap gets a plain square in thumbnailColor.
        Bitmap thumbnail = i < thumbnails.size() ? thumbnails.get(i) : null;
        if (thumbnail != null) {
            canvas.drawBitmap(thumbnail, thumbLeft, thumbTop, null);
        } else {
            barPaint.setColor(thumbnailColor);
            canvas.drawRect(thumbLeft, thumbTop, thumbLeft + thumbnailSize, thumbTop + thumbnailSize, barPaint);
        }
        drawMenuItem(canvas, menuItems.get(0), i);
    }

    private void drawMenuItem(Canvas canvas, MenuItem item, int slot) {
        // The icon is inset a fifth of the item size on each side; size 60 gives a 36 pixel icon.
        int inset = item.size / 5;
        int left = slotWidth * slot + (slotWidth - item.size) / 2;
        iconBounds.set(left + inset, menuTop + inset, left + item.size - inset, menuTop + item.size - inset);
        item.icon.setBounds(iconBounds);
        item.icon.draw(canvas);
    }

    /**
     * Dims the track behind the columns.
     */
    @Override
    protected void drawOverlay(Canvas canvas) {
        overlayPaint.setColor(0x40000000);
        canvas.drawRect(0, trackTop, viewWidth, trackBottom, overlayPaint);
    }

    /**
     * Lights the column being dragged.
     */
    @Override
    protected void drawSelection(Canvas canvas, int width) {
        // selectedIndex counts from 1 like points, so slot selectedIndex - 1 is lit, from the top
        // of the view down to the menu row.
        if (dragging && selectedIndex > 0) {
            overlayPaint.setColor(0x30FFFFFF);
            canvas.drawRect(width * (selectedIndex - 1), 0, width * selectedIndex, menuTop, overlayPaint);
        }
    }

    /**
     * A dashed line across the track at the dragged value.
     */
    @Override
    protected void drawMarker(Canvas canvas, int width) {
        if (dragging && selectedIndex > 0) {
            linePaint.setPathEffect(dashEffect);
            // Uses the dragged point's y, which onTouchMove keeps current.
            float y = points[selectedIndex].y;
            canvas.drawLine(0, y, viewWidth, y, linePaint);
            linePaint.setPathEffect(null);
        }
    }

    /**
     * The handle on the top of the dragged column.
     */
    @Override
    protected void drawIndicator(Canvas canvas, int width) {
        if (dragging && selectedIndex > 0) {
            PointF point = points[selectedIndex];
            // A circle a quarter of handleSize in radius, centred on the column top.
            canvas.drawCircle(point.x, point.y, handleSize / 4f, shadowPaint);
        }
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        touchPoint = new PointF(event.getX(), event.getY());
        // Clamped to the last slot index, points.length - 3, so a touch in the strip past the last
        // column counts as that slot.
        int slot = Math.min((int) (event.getX() / slotWidth), points.length - 3);
        pressedMenuSlot = -1;
        if (event.getY() >= menuTop) {
            // Remove items sit under filled slots and the add item under the first empty one, so a
            // slot equal to entities.size() is still a menu slot.
            if (slot <= entities.size()) {
                pressedMenuSlot = slot;
            }
        } else if (slot < entities.size()) {
            // One is added so the index matches points.
            selectedIndex = slot + 1;
            selectedEntity = entities.get(slot);
            lastValue = selectedEntity.getValue();
            // The gap between finger and column top, so the column does not jump to the finger
            // when the drag starts.
            dragOffset = event.getY() - points[selectedIndex].y;
            dragging = true;
            pressed = true;
            invalidate();
        }
    }

    @Override
    protected void onTouchMove(MotionEvent event) {
        if (dragging) {
            // Subtracting the offset keeps the column top moving with the finger: a finger that
            // landed 20 pixels below the top keeps the top 20 pixels above it.
            value = yToValue(event.getY() - dragOffset);
            // The value is written into the entity, so the next prepareLayout keeps it.
            selectedEntity.value = value;
            points[selectedIndex].y = valueToY(value);
            buildCurve();
            invalidate();
            if (valueChangedListener != null) {
                // The listener gets the entity's position, not the slot index, and is called on
                // every move.
                valueChangedListener.onValueChanged(selectedEntity.position, value);
            }
        }
    }

    /**
     * Ends a drag, or fires the menu item that was pressed and released; a cancel fires none.
     */
    @Override
    protected void onTouchUp(MotionEvent event) {
        super.onTouchUp(event);
        pressed = false;
        int slot = Math.min((int) (event.getX() / slotWidth), points.length - 3);
        // All four conditions must hold: a real up rather than a cancel, a slot armed on down,
        // release over that same slot, and still inside the menu row.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && pressedMenuSlot >= 0 && slot == pressedMenuSlot && event.getY() >= menuTop && eventClickListener != null) {
            // Under a filled slot this reports the remove label, otherwise the add label, with the
            // slot.
            eventClickListener.onEvent(slot < entities.size() ? menuItems.get(0).label : menuItems.get(1).label, slot);
        }
        // Disarmed after every up, so a later up cannot fire a stale press.
        pressedMenuSlot = -1;
        invalidate();
    }
}
