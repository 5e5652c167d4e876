/*
 * Shows a modal dialog where the user types a code into an InputCodeLayout, and reports
 * confirmation through an OnConfirmListener. The layout's completion callback stores the finished
 * code in the shared static AppConstants.verificationCode. The positive button calls the listener
 * only when every box holds a character, and the negative button clears the shared value. Both
 * buttons then hide the soft keyboard. One shared instance is created lazily by getInstance.
 */
package com.brinetix.sender.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import callback.OnConfirmListener;

import com.brinetix.sender.component.AppResources;

import app.settings.AppConstants;

public class AuthDialogHelper {
  public static AuthDialogHelper instance = null;
  public String tag = AuthDialogHelper.class.getSimpleName();

  /**
   * Creates the instance on the first call; later calls return that same object.
   */
  public static AuthDialogHelper getInstance() {
    if (instance == null) instance = new AuthDialogHelper();
    return instance;
  }

  /**
   * Asks the view's input method service to hide the soft keyboard for the view's window, and does
   * nothing when the service is unavailable.
   */
  public void hideKeyboard(View view) {
    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public void showAuthDialog(Context context, final OnConfirmListener listener) {
    View layout = LayoutInflater.from(context).inflate(
            AppResources.Layout.authentication_check_code,
            null);
    // The layout is inflated without a parent, so it reaches the dialog only through setView
    // below.
    final InputCodeLayout inputCodeLayout = layout.findViewById(AppResources.Id.inputCodeLayout);
    inputCodeLayout.setOnInputCompleteListener(new InputCodeLayout.InputCompleteListener() {
      @Override
      public void onInputComplete(String code) {
        // onConfirmed passes no code, so the finished value is available only through this shared
        // static field.
        AppConstants.verificationCode = code;
      }
    });
    AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(context.getResources().getString(AppResources.Strings.get_verfication_code))
            .setView(layout)
            .setPositiveButton(context.getResources().getString(AppResources.Strings.complete), new
                    DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // Unless the boxes hold a complete code, the button does nothing here,
                        // though the dialog still closes as positive buttons do by default.
                        if (inputCodeLayout.input.length() < inputCodeLayout.boxes.length) return;
                        listener.onConfirmed();
                        hideKeyboard(inputCodeLayout);
                      }
                    }).setNegativeButton(context.getResources().getString(AppResources.Strings.exit), new
                    DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // Clearing the field on exit means a code completed earlier is not left
                        // behind as the current one.
                        AppConstants.verificationCode = null;
                        hideKeyboard(inputCodeLayout);
                      }
                    }).setCancelable(false);
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
    // getButton returns the dialog's buttons only once the dialog has been created, so recoloring
    // must come after show().
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, AppResources.Color.head_color));
    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, AppResources.Color.head_color));
  }
}
