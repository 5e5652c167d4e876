/*
 * Checks the static rules of AppConstants: each known app name maps to its brand, empty or null
 * setters keep the previous value, and a null field reads back as an empty string.
 */
package common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.settings.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void brandAndSenderNameRules() {
        String[][] brands = {{"YOMISender", "YOMIPAPA"}, {"Eshow", "ESHOW"}, {"Q-Share", "BJB"}, {"eshow", "eshow"}};
        for (String[] brand : brands) {
            AppConstants.setAppName(brand[0]);
            assertEquals(brand[1], AppConstants.getAppBrand());
        }
        AppConstants.setAppName("");
        AppConstants.setAppName(null);
        // The value is still "eshow" from the last brand pair, because the empty and null calls
        // changed nothing.
        assertEquals("eshow", AppConstants.appName);
        AppConstants.appName = null;
        assertEquals("", AppConstants.getAppBrand());

        AppConstants.setSender("Phone");
        AppConstants.setSender("");
        AppConstants.setSender(null);
        assertEquals("Phone", AppConstants.getSender());
        AppConstants.senderName = null;
        assertEquals("", AppConstants.getSender());
        // These fields are static and outlive the test, so they are left at fixed values rather
        // than null.
        AppConstants.appName = "ESHOW";
        AppConstants.senderName = "sender";
    }
}
