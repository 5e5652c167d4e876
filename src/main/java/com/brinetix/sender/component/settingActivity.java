/*
 * Shows a settings screen with three radio groups, backed by the SettingsStore singleton: hw acc
 * enabled or disabled, prop scale always or auto, and an f-level from 0 to 3. onCreate inflates
 * the layout and calls initViews, which reads each stored value, attaches a listener to each group
 * and checks the matching button. After that, every selection change is written straight to the
 * store, with no separate save step. The return button ends the whole process.
 */
package com.brinetix.sender.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppConstants;
import app.settings.SettingsStore;

public class settingActivity extends AppCompatActivity {

    public RadioGroup hwAccGroup;
    public RadioButton hwAccEnabledButton;
    public RadioButton hwAccDisabledButton;
    public RadioGroup propScaleGroup;
    public RadioButton propAlwaysButton;
    public RadioButton propAutoButton;
    public RadioGroup fLevelGroup;
    public RadioButton fLevel0Button;
    public RadioButton fLevel1Button;
    public RadioButton fLevel2Button;
    public RadioButton fLevel3Button;

    /**
     * FLAG_ACTIVITY_NEW_TASK, set in createIntent, is what lets this be called with a non-Activity
     * context such as an application context.
     */
    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, settingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }


    /**
     * Must run after setContentView, because every findViewById here depends on activity_setting
     * containing these ids. Each listener is attached before its button is checked, so the
     * setChecked calls below already fire the listeners and write the just-read values back to the
     * store.
     */
    public final void initViews() {
        boolean enable = SettingsStore.getInstance().isHwAccEnabled();
        hwAccGroup = (RadioGroup) findViewById(AppResources.Id.radio_settings_enable_hw_acc);
        hwAccGroup.setOnCheckedChangeListener(new HwAccCheckListener());
        hwAccEnabledButton = (RadioButton) findViewById(AppResources.Id.radio_settings_hw_acc_enabled);
        hwAccDisabledButton = (RadioButton) findViewById(AppResources.Id.radio_settings_hw_acc_disabled);
        if (enable) {
            hwAccEnabledButton.setChecked(true);
        } else {
            hwAccDisabledButton.setChecked(true);
        }

        boolean always = SettingsStore.getInstance().isPropScale();
        propScaleGroup = (RadioGroup) findViewById(AppResources.Id.radio_settings_prop_scale);
        propScaleGroup.setOnCheckedChangeListener(new PropScaleCheckListener());
        propAlwaysButton = (RadioButton) findViewById(AppResources.Id.radio_settings_prop_always);
        propAutoButton = (RadioButton) findViewById(AppResources.Id.radio_settings_prop_auto);
        if (always) {
            propAlwaysButton.setChecked(true);
        } else {
            propAutoButton.setChecked(true);
        }

        int level = SettingsStore.getInstance().getFLevel();
        fLevelGroup = (RadioGroup) findViewById(AppResources.Id.radio_f_level);
        fLevelGroup.setOnCheckedChangeListener(new FLevelCheckListener());
        fLevel0Button = (RadioButton) findViewById(AppResources.Id.radio_f_level_0);
        fLevel1Button = (RadioButton) findViewById(AppResources.Id.radio_f_level_1);
        fLevel2Button = (RadioButton) findViewById(AppResources.Id.radio_f_level_2);
        fLevel3Button = (RadioButton) findViewById(AppResources.Id.radio_f_level_3);
        // A stored level outside 0 to 3 matches no case, leaving the group with no button checked
        // and nothing written back.
        switch (level) {
            case 0:
                fLevel0Button.setChecked(true);
                break;
            case 1:
                fLevel1Button.setChecked(true);
                break;
            case 2:
                fLevel2Button.setChecked(true);
                break;
            case 3:
                fLevel3Button.setChecked(true);
                break;
        }


        Button returnButton = (Button)findViewById(AppResources.Id.return_button);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAllTracked must come first, because System.exit ends the process and
                // nothing after it runs; 0 is the exit status.
                AppConstants.finishAllTracked();
                System.exit(0);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_setting);
        initViews();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Reads the group's checked id rather than the second parameter. The ids are compared with if
     * chains because AppResources fields are not final and so cannot be switch case labels. A
     * cleared group returns -1, which matches neither branch, so nothing is stored.
     */
    public class HwAccCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            int id = hwAccGroup.getCheckedRadioButtonId();
            if (AppResources.Id.radio_settings_hw_acc_enabled == id) {
                SettingsStore.getInstance().setHwAccEnabled(true);
            } else if (AppResources.Id.radio_settings_hw_acc_disabled == id) {
                SettingsStore.getInstance().setHwAccEnabled(false);
            }
        }
    }

    public class PropScaleCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Overwrites the id parameter with the group's current selection, so the value passed
            // in is never used.
            id = propScaleGroup.getCheckedRadioButtonId();
            if (AppResources.Id.radio_settings_prop_always == id) {
                SettingsStore.getInstance().setPropScale(true);
            } else if (AppResources.Id.radio_settings_prop_auto == id) {
                SettingsStore.getInstance().setPropScale(false);
            }
        }
    }

    public class FLevelCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Example: checking radio_f_level_2, 2131296704, fails the first two tests, matches
            // the third and stores level 2.
            id = fLevelGroup.getCheckedRadioButtonId();
            if (AppResources.Id.radio_f_level_0 == id) {
                SettingsStore.getInstance().setFLevel(0);
            } else if (AppResources.Id.radio_f_level_1 == id) {
                SettingsStore.getInstance().setFLevel(1);
            } else if (AppResources.Id.radio_f_level_2 == id) {
                SettingsStore.getInstance().setFLevel(2);
            } else if (AppResources.Id.radio_f_level_3 == id) {
                SettingsStore.getInstance().setFLevel(3);
            }
        }
    }

}
