/*
 * Shows the installed version on an about screen and uses the version label as a hidden entry to
 * settingActivity.
 */
package com.brinetix.sender;

import res.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.brinetix.sender.component.settingActivity;

import app.settings.AppConstants;

import statusbar.StatusBarHelper;

/**
 * 关于我们
 */
public class AboutActivity extends FragmentActivity {

    public Context context;

    /**
     * Counts taps with no time limit and is only reset when it reaches five.
     */
    public int clickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView tv = (TextView) findViewById(R.id.tv_version_text);

        // Kept so the anonymous click listener can hand this activity to settingActivity.start.
        context = this;

        StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.head_color), 0);

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            StringBuilder builder = new StringBuilder();
            // For a versionName such as 1.2, the label reads V1.2, or V1.2_sw when hardwareMode is
            // false.
            builder.append("V").append(pi.versionName);
            if (!AppConstants.hardwareMode)
                builder.append("_sw");
            tv.setText(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Five taps on the version text open the settings screen
        findViewById(R.id.tv_version_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount++;
                // On the fifth tap the count is reset, settings open and this screen finishes, so
                // Back does not return to it.
                if(clickCount >= 5){
                    clickCount = 0;
                    settingActivity.start(context);
                    finish();
                }
            }
        });
    }

}
