package com.brivanix.video.play.videoplayproject.base;

import android.support.v7.app.AppCompatActivity;

/** Base of the screens kept behind the pattern lock. */
public class LockActivity extends AppCompatActivity {
}
