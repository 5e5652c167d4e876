package com.brinetix.sender.pullfresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The circle in RefreshableLayout's header. While pulling (states 1-3) the arc grows with the
 * distance pulled past arcOffset, closing after one circumference; while refreshing (4-6) a
 * 270-degree arc turns once per 2πr of distance.
 */
public class CircleHintView extends View {
    public float radius;
    public float arcOffset;
    public int status;
    public float animatorDistance;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF oval = new RectF();

    public CircleHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(120, 120, 120));
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setStatusAndAnimatorDistance(int status, float animatorDistance) {
        this.status = status;
        this.animatorDistance = animatorDistance;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        radius = Math.min(w, h) / 2f - paint.getStrokeWidth();
        arcOffset = radius;
        oval.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (status == 0 || radius <= 0) return;
        float degrees = (float) Math.toDegrees(animatorDistance / radius);
        if (status >= 4) canvas.drawArc(oval, degrees, 270, false, paint);
        else canvas.drawArc(oval, -90, Math.max(0, Math.min(360, (float) Math.toDegrees((animatorDistance - arcOffset) / radius))), false, paint);
    }
}
