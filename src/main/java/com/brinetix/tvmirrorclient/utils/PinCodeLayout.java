package com.brinetix.tvmirrorclient.utils;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.brinetix.sender.util.InputCodeLayout;

import res.R;

/**
 * InputCodeLayout under the pcl_ attributes (read through aapt's res.R.styleable, as attr ids
 * cannot keep fixed numbers), filled by PinCodeInputDialog's keypad one digit at a time.
 */
public class PinCodeLayout extends InputCodeLayout {

    public PinCodeLayout(Context context, AttributeSet attrs) {
        // The index array is passed by position. Keep its order when adding or removing an
        // attribute.
        super(context, attrs, R.styleable.PinCodeLayout, new int[]{R.styleable.PinCodeLayout_pcl_number,
                R.styleable.PinCodeLayout_pcl_width, R.styleable.PinCodeLayout_pcl_height,
                R.styleable.PinCodeLayout_pcl_divideWidth, R.styleable.PinCodeLayout_pcl_textColor,
                R.styleable.PinCodeLayout_pcl_textSize, R.styleable.PinCodeLayout_pcl_focusBackground,
                R.styleable.PinCodeLayout_pcl_unFocusBackground, R.styleable.PinCodeLayout_android_gravity});
        // With focus off, input only changes through setCode and removeLast.
        input.setFocusable(false); // the dialog's keypad types, not the soft keyboard
    }

    /** Shows one more digit; an empty string or a full row changes nothing. */
    public void setCode(String digit) {
        input.append(digit);
    }

    /**
     * Acts as a backspace: drops the last character, and leaves an empty code as it is.
     */
    public void removeLast() {
        Editable code = input.getText();
        if (code.length() > 0) code.delete(code.length() - 1, code.length());
    }
}
