/*
 * Hosts the video and audio fragments in a two-page ViewPager, with a pair of radio buttons acting
 * as tabs. Tapping a button moves the pager, and the page listener checks the matching button and
 * recolors both. This keeps the two controls in step whichever one the user touches. The activity
 * registers itself with AppConstants on create, and on destroy calls
 * AppConstants.finishActivitiesOf for its own class.
 */
package com.brinetix.sender.player;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brinetix.sender.component.AppResources;

import app.settings.AppConstants;

import statusbar.StatusBarHelper;

public class MediaLibraryActivity extends FragmentActivity implements View.OnClickListener {
    public RadioButton videoRadio;
    public RadioButton audioRadio;
    public ViewPager viewPager;
    /**
     * Any position other than 1 yields the video page, so page 0 is video and page 1 is audio. A
     * new fragment is created on each getItem call, and currentFragment only holds the last one
     * made.
     */
    public FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        public Fragment currentFragment = null;

        @Override
        public Fragment getItem(int position) {
            if (position != 1) {
                currentFragment = new FragmentVideo();
            } else {
                currentFragment = new FragmentAduio();
            }
            return currentFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    };

    /**
     * 页面滑动事件
     */
    public ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            // Only pages 0 and 1 exist, so default never runs with this adapter. Checking a button
            // here does not call back into onClick, which listens for clicks rather than check
            // changes.
            switch (i) {
                case 0:
                    videoRadio.setChecked(true);
                    videoRadio.setTextColor(getResources().getColor(AppResources.Color.tab_check));
                    audioRadio.setTextColor(getResources().getColor(AppResources.Color.tab_normal));
                    break;
                case 1:
                    audioRadio.setChecked(true);
                    videoRadio.setTextColor(getResources().getColor(AppResources.Color.tab_normal));
                    audioRadio.setTextColor(getResources().getColor(AppResources.Color.tab_check));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        // Button ids map to the same page numbers as getItem: video to 0 and music to 1. When the
        // page actually changes, setCurrentItem triggers onPageSelected, which updates the
        // buttons.
        if (v.getId() == AppResources.Id.radio_video_file) {
            viewPager.setCurrentItem(0);
        } else if (v.getId() == AppResources.Id.radio_music_file) {
            viewPager.setCurrentItem(1);
        }
    }

    public MediaLibraryActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.Layout.fragment_pager);
        StatusBarHelper.setColor(this, ContextCompat.getColor(this, AppResources.Color.head_color), 0);
        viewPager = (ViewPager) findViewById(AppResources.Id.pager);
        videoRadio = (RadioButton) findViewById(AppResources.Id.radio_video_file);
        audioRadio = (RadioButton) findViewById(AppResources.Id.radio_music_file);
        videoRadio.setOnClickListener(this);
        audioRadio.setOnClickListener(this);
        // Setting the adapter does not report page 0 as selected, so the buttons keep their layout
        // state until the first page change.
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        AppConstants.registerActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConstants.finishActivitiesOf(MediaLibraryActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
