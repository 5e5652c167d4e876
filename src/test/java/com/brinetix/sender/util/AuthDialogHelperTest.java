/*
 * Shows the auth dialog several times on one activity and checks three things: only a complete
 * six-digit code is stored in AppConstants.verificationCode, the positive button calls the
 * listener only for such a code, and the negative button clears the stored code. confirmed counts
 * the listener calls.
 */
package com.brinetix.sender.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.brinetix.sender.component.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.settings.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class AuthDialogHelperTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    int confirmed;

    InputCodeLayout show() {
        AuthDialogHelper.getInstance().showAuthDialog(activity, () -> confirmed++);
        // The dialog just shown is the latest one, and its code input is looked up by id.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(AppResources.Id.inputCodeLayout);
    }

    void click(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        // Idling runs whatever the click posted to the main looper before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCompleteCodeIsStoredConfirmCallsTheListenerExitClearsIt() {
        AppConstants.verificationCode = null;
        InputCodeLayout codes = show();
        codes.input.setText("12");
        assertNull(AppConstants.verificationCode);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, confirmed);

        show().input.setText("482913");
        assertEquals("482913", AppConstants.verificationCode);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, confirmed);
        show().input.setText("77"); // a new dialog: the last code is not confirmed again
        click(DialogInterface.BUTTON_POSITIVE);
        codes = show();
        codes.input.setText("135790");
        // Deleting the last character leaves five digits, so confirming does nothing.
        codes.input.getText().delete(5, 6); // backspace
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, confirmed);

        show();
        click(DialogInterface.BUTTON_NEGATIVE);
        // The exit button clears the stored code without calling the listener.
        assertNull(AppConstants.verificationCode);
        assertEquals(1, confirmed);
    }
}
