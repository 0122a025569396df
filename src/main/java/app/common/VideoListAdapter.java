/*
 * Binds a list of video entities to rows inflated from the given layout, which must contain
 * video_name, video_info and move_btn. Tapping a row's button passes that row's entity to the
 * VideoItemListener set by the owner. Nothing happens while no listener is set.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.entity.VideoEntity;

import java.util.List;

/** Rows of videos: name, size and duration, and a button that asks for the video to be moved. */
public class VideoListAdapter extends BaseAdapter {

    public interface VideoItemListener {
        void moveVideo(VideoEntity entity);
    }

    private final Context context;
    private final List<VideoEntity> videos;
    private final int layoutId;
    private VideoItemListener listener;

    public VideoListAdapter(Context context, List<VideoEntity> videos, int layoutId) {
        this.context = context;
        this.videos = videos;
        this.layoutId = layoutId;
    }

    public void setVideoItemListener(VideoItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows as no rows.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public VideoEntity getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position, not the video, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. Every field and the listener are set again
        // below, so nothing from the row's earlier video remains.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        final VideoEntity entity = getItem(position);
        ((TextView) view.findViewById(R.id.video_name)).setText(entity.getName());
        ((TextView) view.findViewById(R.id.video_info)).setText(entity.getTotalSize() + "  " + entity.getTotalDuration());
        // The listener captures this position's entity, and rebinding replaces it, so a recycled
        // row never moves its previous video.
        view.findViewById(R.id.move_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.moveVideo(entity);
                }
            }
        });
        return view;
    }
}
