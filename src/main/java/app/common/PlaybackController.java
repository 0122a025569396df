/*
 * Extends the Vitamio media controller and wires its two step listeners to the hosting
 * VideoActivity, so moving between videos is done by the activity's playNext and playPrevious.
 */
package app.common;

import android.view.View;

import com.brivanix.video.play.videoplayproject.activity.VideoActivity;

import io.vov.vitamio.widget.MediaController;

/** The player's controller; its previous and next buttons step through the activity's list. */
public class PlaybackController extends MediaController {
    public PlaybackController(final VideoActivity activity) {
        super(activity);
        setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playNext();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playPrevious();
            }
        });
    }
}
