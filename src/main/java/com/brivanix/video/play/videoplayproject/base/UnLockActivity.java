package com.brivanix.video.play.videoplayproject.base;

import android.support.v7.app.AppCompatActivity;

/** Base of the screens that need no unlocking. */
public class UnLockActivity extends AppCompatActivity {
}
