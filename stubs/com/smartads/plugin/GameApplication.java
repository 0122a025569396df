package com.smartads.plugin;

import android.app.Application;

/**
 * Stand-in for the smartads ad plug-in's Application base class, which no registry serves. It
 * sets nothing up: the plug-in serves no ads here.
 */
public class GameApplication extends Application {
}
