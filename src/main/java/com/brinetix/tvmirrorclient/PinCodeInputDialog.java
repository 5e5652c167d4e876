/*
 * Builds an AlertDialog around an on-screen numeric keypad for entering a PIN of up to maxLength
 * digits. Each constructor applies the layout. show() creates the dialog and sizes its window, and
 * resetDialog then looks up the keypad views, makes this object their click listener and clears
 * the code, so the view fields stay null until show() runs. Each key press goes through onClick to
 * appendDigit, deleteLast or submit, which update the code and mirror it into the text field and
 * PinCodeLayout. updateOkState is then re-run to decide whether OK is enabled.
 */
package com.brinetix.tvmirrorclient;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.brinetix.tvmirrorclient.utils.PinCodeLayout;

import utils.DisplayUtils;

public class PinCodeInputDialog extends AlertDialog.Builder implements View.OnClickListener {
    /**
     * Set by show(); it stays null before that, and bindViews and submit both read it.
     */
    public AlertDialog dialog;
    public int maxLength = 4;
    /**
     * Digits entered so far; appendDigit keeps it at most maxLength long, and resetDialog empties
     * it on each show.
     */
    public String code;
    public PinCodeListener listener;
    public Context context;

    public interface PinCodeListener {
        /**
         * Called on an OK press with the shown dialog and the entered digits.
         */
        boolean onSubmit(AlertDialog dialog, String code);
    }

    public AppCompatEditText pinCodeValue;
    public ImageButton backspaceButton;
    public Button nineButton;
    public Button eightButton;
    public Button sevenButton;
    public Button sixButton;
    public Button fiveButton;
    public Button fourButton;
    public Button threeButton;
    public Button twoButton;
    public Button oneButton;
    public Button zeroButton;
    public Button okButton;
    public TextView hintText;

    public PinCodeLayout pinCodeLayout;

    public final void applyLayout() {
        // Only the layout resource id is passed here; the views exist only after the dialog is
        // created, which is why lookups wait for show().
        super.setView(TvMirrorResourceIds.LayoutResourceIds.tvc_dialog_input_pin_code);
    }

    /**
     * Looks views up on the shown dialog, so it needs show() to have set dialog first.
     */
    public final void bindViews() {
        this.pinCodeValue = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_value);
        this.backspaceButton = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_backspace);
        this.nineButton = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_9);
        this.eightButton = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_8);
        this.sevenButton = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_7);
        this.sixButton = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_6);
        this.fiveButton = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_5);
        this.fourButton = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_4);
        this.threeButton = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_3);
        this.twoButton = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_2);
        this.oneButton = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_1);
        this.zeroButton = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_0);
        this.okButton = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.pin_code_ok);
        pinCodeLayout = dialog.findViewById(TvMirrorResourceIds.ViewResourceIds.inputCodeLayout);
    }

    public final void bindListeners() {
        this.backspaceButton.setOnClickListener(this);
        this.nineButton.setOnClickListener(this);
        this.eightButton.setOnClickListener(this);
        this.sevenButton.setOnClickListener(this);
        this.sixButton.setOnClickListener(this);
        this.fiveButton.setOnClickListener(this);
        this.fourButton.setOnClickListener(this);
        this.threeButton.setOnClickListener(this);
        this.twoButton.setOnClickListener(this);
        this.oneButton.setOnClickListener(this);
        this.zeroButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        // Sets the initial OK state: disabled unless the code already has exactly maxLength
        // characters.
        this.updateOkState();
    }

    @Override
    public AlertDialog show() {
        this.dialog = super.show();

        // The width is fixed at 320 dp, converted by DisplayUtils.dpToPx with the stored context,
        // and the height wraps the content.
        this.dialog.getWindow().setLayout(
                DisplayUtils.dpToPx(context, 320),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Run on every show, so a reopened dialog rebinds its views and starts with an empty code.
        this.resetDialog();

        return dialog;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public final void resetDialog() {
        // The code is cleared first because both updateOkState in bindListeners and updateDisplay
        // read it.
        this.code = "";
        this.bindViews();
        this.bindListeners();
        this.updateDisplay("");
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Changes the append limit, which is also the length at which updateOkState enables OK.
     */
    public void setMaxLength(int maxLength) {
        // updateOkState is not re-run here, so the OK state follows the new limit only after the
        // next key press.
        this.maxLength = maxLength;
    }

    public void setListener(PinCodeListener listener) {
        this.listener = listener;
    }

    /**
     * The four constructors differ only in theme and listener; each stores the context that show()
     * uses for sizing and applies the layout.
     */
    public PinCodeInputDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        this.applyLayout();
    }

    public PinCodeInputDialog(@NonNull Context context, PinCodeListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        this.applyLayout();
    }

    public PinCodeInputDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.applyLayout();
    }

    public PinCodeInputDialog(@NonNull Context context, @StyleRes int themeResId, PinCodeListener listener) {
        super(context, themeResId);
        this.listener = listener;
        this.context = context;
        this.applyLayout();
    }

    public final void appendDigit(String digit) {
        // Digits past the limit are dropped. With maxLength 4 and code "1234", pressing 5 leaves
        // the code unchanged and only re-evaluates OK.
        if (this.code.length() < this.maxLength) {
            this.code += digit;
            // The text field gets the full code, but PinCodeLayout gets only the digit just added.
            updateDisplay(digit);
        }
        this.updateOkState();
    }

    /**
     * The appendZero to appendNine wrappers each pass a fixed digit; onClick calls appendDigit
     * directly instead.
     */
    public final void appendZero() {
        appendDigit("0");
    }

    public final void appendOne() {
        appendDigit("1");
    }

    public final void appendTwo() {
        appendDigit("2");
    }

    public final void appendThree() {
        appendDigit("3");
    }

    public final void appendFour() {
        appendDigit("4");
    }

    public final void appendFive() {
        appendDigit("5");
    }

    public final void appendSix() {
        appendDigit("6");
    }

    public final void appendSeven() {
        appendDigit("7");
    }

    public final void appendEight() {
        appendDigit("8");
    }

    public final void appendNine() {
        appendDigit("9");
    }

    // 更新ok按钮状态
    public final void updateOkState() {
        // OK is enabled only at exactly maxLength characters.
        if (this.code.length() != this.maxLength) {
            this.setOkEnabled(false);
        } else {
            this.setOkEnabled(true);
        }
    }

    public final void setOkEnabled(boolean enabled) {
        // Besides toggling clickability, the text switches between one fixed ARGB color for
        // enabled and another for disabled.
        this.okButton.setEnabled(enabled);
        if (enabled) {
            this.okButton.setTextColor(0xFF036EB8);
        } else {
            this.okButton.setTextColor(0x50000000);
        }
    }

    public final void deleteLast() {
        // Drops the last digit, for example "123" becomes "12", and an empty code stays empty;
        // pinCodeLayout.removeLast runs in both cases.
        String code = "";
        if (this.code.length() > 0) {
            code = this.code.substring(0, this.code.length() - 1);
        }
        this.code = code;
        pinCodeLayout.removeLast();
        // Passing "" refreshes the text field without adding a digit to PinCodeLayout.
        updateDisplay("");
        this.updateOkState();
    }

    // 点击提交按钮提交数据
    public final void submit() {
        try {
            if (this.listener != null) {
                this.listener.onSubmit(this.dialog, this.code);
            }
            // The dialog is dismissed after the listener call, and also when no listener is set.
            this.dialog.dismiss();
        } catch (Exception e) {
        }
    }

    public final void updateDisplay(String digit) {
        this.pinCodeValue.setText(this.code);
        pinCodeLayout.setCode(digit);
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view's id against each bound button. A view matching none of them
        // does nothing, and OK clicks reach submit only while updateOkState has it enabled.
        if (view.getId() == this.zeroButton.getId()) {
            this.appendDigit("0");
        } else if (view.getId() == this.oneButton.getId()) {
            this.appendDigit("1");
        } else if (view.getId() == this.twoButton.getId()) {
            this.appendDigit("2");
        } else if (view.getId() == this.threeButton.getId()) {
            this.appendDigit("3");
        } else if (view.getId() == this.fourButton.getId()) {
            this.appendDigit("4");
        } else if (view.getId() == this.fiveButton.getId()) {
            this.appendDigit("5");
        } else if (view.getId() == this.sixButton.getId()) {
            this.appendDigit("6");
        } else if (view.getId() == this.sevenButton.getId()) {
            this.appendDigit("7");
        } else if (view.getId() == this.eightButton.getId()) {
            this.appendDigit("8");
        } else if (view.getId() == this.nineButton.getId()) {
            this.appendDigit("9");
        } else if (view.getId() == this.okButton.getId()) {
            this.submit();
        } else if (view.getId() == this.backspaceButton.getId()) {
            this.deleteLast();
        }
    }

    public String getCode() {
        return code;
    }
}
