package com.brinetix.tvmirrorclient.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.R;

/**
 * A row of pcl_number boxes showing the code typed so far, one character per box; the box for the
 * next character has the focus background. pcl_showMode "password" shows dots instead of digits.
 * The attributes are read through aapt's res.R.styleable, as attr ids cannot keep fixed numbers.
 */
public class PinCodeLayout extends LinearLayout {
    public int count;
    public boolean password;
    public int focusBackground;
    public int unFocusBackground;

    public PinCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinCodeLayout);
        int number = a.getInt(R.styleable.PinCodeLayout_pcl_number, 4);
        int width = a.getDimensionPixelSize(R.styleable.PinCodeLayout_pcl_width, LayoutParams.WRAP_CONTENT);
        int height = a.getDimensionPixelSize(R.styleable.PinCodeLayout_pcl_height, LayoutParams.WRAP_CONTENT);
        int divide = a.getDimensionPixelSize(R.styleable.PinCodeLayout_pcl_divideWidth, 0);
        float textSize = a.getDimension(R.styleable.PinCodeLayout_pcl_textSize, 0);
        int textColor = a.getColor(R.styleable.PinCodeLayout_pcl_textColor, Color.BLACK);
        focusBackground = a.getResourceId(R.styleable.PinCodeLayout_pcl_focusBackground, 0);
        unFocusBackground = a.getResourceId(R.styleable.PinCodeLayout_pcl_unFocusBackground, 0);
        password = a.getInt(R.styleable.PinCodeLayout_pcl_showMode, 0) == 1;
        a.recycle();
        for (int i = 0; i < number; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(textColor);
            if (textSize > 0) box.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            LayoutParams params = new LayoutParams(width, height);
            if (i > 0) params.leftMargin = divide;
            addView(box, params);
        }
        updateFocus();
    }

    /** Shows one more character; an empty string or a full row changes nothing. */
    public void setCode(String digit) {
        if (digit.isEmpty() || count == getChildCount()) return;
        ((TextView) getChildAt(count++)).setText(password ? "\u25CF" : digit);
        updateFocus();
    }

    public void removeLast() {
        if (count == 0) return;
        ((TextView) getChildAt(--count)).setText("");
        updateFocus();
    }

    public void updateFocus() {
        for (int i = 0; i < getChildCount(); i++) {
            int background = i == count ? focusBackground : unFocusBackground;
            if (background != 0) getChildAt(i).setBackgroundResource(background);
        }
    }
}
