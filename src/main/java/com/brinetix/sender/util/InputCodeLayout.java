package com.brinetix.sender.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import res.R;

/**
 * A row of icl_number boxes over a hidden EditText: typed digits fill the boxes, the next box
 * shows the focus background, and a full row is handed to the InputCompleteListener.
 * Subclasses with another attribute set (the same eight attributes under other names) pass
 * their styleable and its indexes to the protected constructor.
 */
public class InputCodeLayout extends RelativeLayout {
    /** Order of the indexes the protected constructor takes. */
    public static final int NUMBER = 0;
    public static final int WIDTH = 1;
    public static final int HEIGHT = 2;
    public static final int DIVIDE_WIDTH = 3;
    public static final int TEXT_COLOR = 4;
    public static final int TEXT_SIZE = 5;
    public static final int FOCUS_BG = 6;
    public static final int UNFOCUS_BG = 7;
    public static final int GRAVITY = 8;

    public EditText input;
    public TextView[] boxes;
    public int focusBackground;
    public int unFocusBackground;
    public InputCompleteListener listener;

    public interface InputCompleteListener {
        void onInputComplete(String code);
    }

    public InputCodeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.styleable.InputCodeLayout, new int[]{R.styleable.InputCodeLayout_icl_number,
                R.styleable.InputCodeLayout_icl_width, R.styleable.InputCodeLayout_icl_height,
                R.styleable.InputCodeLayout_icl_divideWidth, R.styleable.InputCodeLayout_icl_textColor,
                R.styleable.InputCodeLayout_icl_textSize, R.styleable.InputCodeLayout_icl_focusBackground,
                R.styleable.InputCodeLayout_icl_unFocusBackground, R.styleable.InputCodeLayout_android_gravity});
    }

    protected InputCodeLayout(Context context, AttributeSet attrs, int[] styleable, int[] index) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, styleable);
        int number = a.getInt(index[NUMBER], 4);
        int width = a.getDimensionPixelSize(index[WIDTH], (int) (40 * dp));
        int height = a.getDimensionPixelSize(index[HEIGHT], (int) (40 * dp));
        int divide = a.getDimensionPixelSize(index[DIVIDE_WIDTH], (int) (8 * dp));
        int textColor = a.getColor(index[TEXT_COLOR], Color.BLACK);
        float textSize = a.getDimension(index[TEXT_SIZE], 18 * dp);
        focusBackground = a.getResourceId(index[FOCUS_BG], 0);
        unFocusBackground = a.getResourceId(index[UNFOCUS_BG], 0);
        int gravity = a.getInt(index[GRAVITY], Gravity.CENTER);
        a.recycle();

        LinearLayout row = new LinearLayout(context);
        row.setGravity(gravity);
        boxes = new TextView[number];
        for (int i = 0; i < number; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(textColor);
            box.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            if (i > 0) lp.leftMargin = divide;
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setBackground(null);
        input.setTextColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(number)});
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCode(s.toString());
            }
        });
        addView(input, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        showCode("");
    }

    public void setOnInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    protected void showCode(String code) {
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i >= code.length() ? "" : code.substring(i, i + 1));
            boxes[i].setBackgroundResource(i == code.length() ? focusBackground : unFocusBackground);
        }
        if (code.length() == boxes.length && listener != null) listener.onInputComplete(code);
    }
}
