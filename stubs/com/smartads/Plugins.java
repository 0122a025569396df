package com.smartads;

import android.content.Context;
import android.util.Log;

import app.common.AdListener;

/**
 * Stand-in for the smartads ad plug-in, an ad service that is not rebuilt here. It logs what it is
 * told and serves no ads, so no ad ever loads and the listener is never called.
 */
public class Plugins {
    private static final String TAG = "Plugins";

    public static void adNgs(String place, int id) {
        Log.d(TAG, "adNgs " + place + " " + id);
    }

    public static void onEnter(String place, Context context) {
        Log.d(TAG, "onEnter " + place);
    }

    public static void onResume(String place, Context context) {
        Log.d(TAG, "onResume " + place);
    }

    public static void onPause(String place, Context context) {
        Log.d(TAG, "onPause " + place);
    }

    public static void onDestroy(String place) {
        Log.d(TAG, "onDestroy " + place);
    }

    public static void initNgsAd(String place) {
        Log.d(TAG, "initNgsAd " + place);
    }

    public static void loadNewNgsAd(String place) {
        Log.d(TAG, "loadNewNgsAd " + place);
    }

    public static void setPluginAdListener(AdListener listener) {
        Log.d(TAG, "setPluginAdListener");
    }
}
