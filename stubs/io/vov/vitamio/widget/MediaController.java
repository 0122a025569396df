package io.vov.vitamio.widget;

import android.content.Context;

/**
 * Stand-in for Vitamio's playback controller (Vitamio is a native player engine that no registry
 * serves): the framework's android.widget.MediaController.
 */
public class MediaController extends android.widget.MediaController {
    public MediaController(Context context) {
        super(context);
    }
}
