/*
 * Freehand drawing view that builds one Path from touch events and draws it in onDraw with a
 * shared Paint. In remote mode, which initPaint turns on, each down event first sends the pen
 * width, color and eraser flag to TvRemoteActivity.current(). Down, move and up events are then
 * forwarded there as well. A stroke begins on ACTION_DOWN, grows by quadratic segments on moves,
 * and on ACTION_UP is drawn into an offscreen bitmap. In remote mode the path is then cleared, at
 * once for the eraser or by a ClearPathTask posted 1.5 s later.
 */
package com.brinetix.tvmirrorclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawing surface that, in remote mode, forwards pen style and touch events to the open TvRemoteActivity
 * and fades each stroke shortly after it ends.
 */
public class SyncPaintView extends View {
    public Paint paint;
    public Path path;
    /**
     * Width of the normal pen; the eraser uses a fixed 40, and setEraser(false) restores this
     * value.
     */
    public int strokeWidth = 4;
    /**
     * Time of the last ACTION_UP in remote mode, which ClearPathTask compares against.
     */
    public long lastTouchTime;
    public int penColor = 0xFFFF00FF;
    public boolean drawing;
    public float lastX;
    public float lastY;

    /**
     * Starts at 1 because Bitmap.createBitmap rejects zero sizes; onSizeChanged replaces it with
     * the real size.
     */
    public int width = 1;
    public int height = 1;
    public Canvas canvas;

    public Bitmap bitmap;
    public boolean remoteMode;
    public boolean eraser = false;

    public SyncPaintView(Context context) {
        super(context);
        initPaint(context);
    }

    public SyncPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public SyncPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public final void initPaint(Context context) {
        // An existing Paint is reused and only has its settings reapplied.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        remoteMode = true;
        paint.setColor(penColor);
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        // Built at 1x1 here because the view size is not known yet; recreateBitmap resizes it in
        // onSizeChanged.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        path = new Path();
    }

    public void setPenSize(int pixel) {
        strokeWidth = pixel;
        paint.setStrokeWidth(pixel);
    }

    public void setPenColor(int color) {
        penColor = color;
        paint.setColor(color);
    }

    public void setAlpha(int alpha) {
        // Only the alpha changes; a later setPenColor replaces it with the new color's own alpha.
        paint.setAlpha(alpha);
    }

    public void clearCanvas() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
        }
        if (path != null) {
            path.reset();
            path.addCircle(0, 0, 0, Path.Direction.CCW);
        }
        invalidate();
    }

    public void recreateBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        path.reset();
        invalidate();
    }

    public void clearPath() {
        path.reset();
        path.addCircle(0, 0, 0, Path.Direction.CCW);
        invalidate();
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
        if (eraser) {
            // CLEAR wipes the pixels it covers, and the eraser draws at a fixed 40 px; any pending
            // stroke path is dropped at once.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(40);
            clearPath();
        } else {
            paint.setXfermode(null);
            paint.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        recreateBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (remoteMode) {
            // Style is sent once per stroke, on down, ahead of that down event itself being
            // forwarded.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                TvRemoteActivity.current().sendPenStyle(strokeWidth, penColor, eraser);
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent
                .ACTION_UP
                || event.getAction() == MotionEvent.ACTION_MOVE)
                TvRemoteActivity.current().sendTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // With three pointers in remote mode, moves are still forwarded above but are not
                // drawn locally.
                if (remoteMode && event.getPointerCount() == 3) return true;
                moveStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endStroke(x, y);
                if (remoteMode) {
                    lastTouchTime = System.currentTimeMillis();
                    drawing = false;
                    // The delayed task clears the path only if no stroke is in progress and more
                    // than 1000 ms have passed since the last up. For example, with ups at t and
                    // t+1200 ms, the first task fires at t+1500, only 300 ms after the newer up,
                    // so it does nothing.
                    if (eraser) clearPath();
                    else postDelayed(new ClearPathTask(this), 1500L);
                } else invalidate();
                break;
        }
        return true;
    }

    public final void startStroke(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    public final void moveStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves of 4 px or less on both axes are ignored. The curve uses the last accepted point
        // as its control point and the midpoint to the new point as its end.
        if (dx > 4 || dy > 4) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    public final void endStroke(float x, float y) {
        path.lineTo(x, y);
        // The finished stroke is drawn into the offscreen bitmap, while onDraw draws only the
        // path.
        canvas.drawPath(path, paint);
        if (remoteMode) {
            invalidate();
            lastX = 0;
            lastY = 0;
        }
    }

    // Clears the stroke once no new stroke has started for a while
    public class ClearPathTask implements Runnable {
        public SyncPaintView view;

        public ClearPathTask(SyncPaintView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Reads drawing, lastTouchTime and path from the enclosing view, since this is an
            // inner class, and uses the stored view only to invalidate.
            if (!drawing && System.currentTimeMillis() - lastTouchTime > 1000L) {
                path.reset();
                path.addCircle(0, 0, 0, Path.Direction.CCW);
                view.invalidate();
            }
        }
    }
}
