/*
 * Shows a settings screen with three switches that mirror boolean preferences kept by AppSettings:
 * app lock, new video and last video. Each switch takes its stored value when the screen opens.
 * Every later toggle is written straight back through the matching AppSettings setter, so the
 * screen has no separate save step.
 */
package com.brivanix.video.play.videoplayproject.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.brivanix.v3.videoplay.R;

import app.common.AppSettings;

public class SetActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation button only closes the screen. Nothing needs flushing, because each
        // switch has already stored its value at the moment it was toggled.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SwitchCompat appLockSwitch = (SwitchCompat) findViewById(R.id.SwitchCompat);

        boolean isAppLockEnabled = AppSettings.isAppLockEnabled(SetActivity.this);
        // setChecked runs before the listener is attached, so restoring the stored state fires no
        // callback and causes no redundant write to AppSettings.
        appLockSwitch.setChecked(isAppLockEnabled);

        appLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setAppLockEnabled(SetActivity.this,isChecked);
            }
        });

        // The new-video and last-video switches repeat the same read, set, then listen order as
        // the app-lock switch.
        SwitchCompat newVideoSwitch = (SwitchCompat) findViewById(R.id.new_video_switch);
        boolean isNewVideoEnabled = AppSettings.isNewVideoEnabled(SetActivity.this);
        newVideoSwitch.setChecked(isNewVideoEnabled);
        newVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setNewVideoEnabled(SetActivity.this,isChecked);
            }
        });

        SwitchCompat lastVideoSwitch = (SwitchCompat) findViewById(R.id.last_video_switch);
        boolean isLastVideoEnabled = AppSettings.isLastVideoEnabled(SetActivity.this);
        lastVideoSwitch.setChecked(isLastVideoEnabled);
        lastVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setLastVideoEnabled(SetActivity.this,isChecked);
            }
        });
    }
}
