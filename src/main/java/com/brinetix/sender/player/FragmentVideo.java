/*
 * Lists device videos in a grid with title, duration or size, resolution and a thumbnail, and
 * opens VlcVideoActivity for a tapped cell. onCreateView queues a one-shot idle handler that asks
 * MediaRepository for videos. Its callback wraps the result in a VideoAdapter and sets it on the
 * grid. onItemClick reads from that adapter field and passes only the chosen item on.
 */
package com.brinetix.sender.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinetix.sender.component.AppResources;

import medialoader.MediaRepository;
import callback.LoadCallback;
import mediamodel.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import textformat.MediaFormatter;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FragmentVideo extends Fragment implements AdapterView.OnItemClickListener {
    public GridView gridView;
    public VideoAdapter adapter;

    public FragmentVideo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.fragment_video_file, container, false);
        gridView = (GridView) view.findViewById(AppResources.Id.video_grid);
        gridView.setOnItemClickListener(this);
        MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {

                MediaRepository.getInstance().loadVideo(new LoadCallback<List<VideoItem>>() {
                    @Override
                    public void onLoaded(List<VideoItem> data) {
                        // Each load replaces the adapter with one holding a copy of the list; a
                        // null result gives an empty grid.
                        adapter = new VideoAdapter(getActivity(), data);
                        gridView.setAdapter(adapter);
                    }
                });
                // Returning false drops the handler after its first run, so the query runs once
                // per created view.
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(idleHandler);
        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        VideoItem m = adapter.getItem(position);
        Intent video = new Intent(getActivity(), VlcVideoActivity.class);
        // VlcVideoActivity casts this extra back to VideoItem under the same key.
        video.putExtra("videoModel", m);
        startActivity(video);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Row ids are positions, and each cell is filled from items again on every getView call.
     */
    public class VideoAdapter extends BaseAdapter {
        public ArrayList<VideoItem> items = new ArrayList<VideoItem>();
        public LayoutInflater inflater = null;

        public VideoAdapter(Context context, List<VideoItem> datas) {
            if (datas != null) {
                items.addAll(datas);
            }
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public VideoItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VideoItem videoItem = getItem(position);
            // A recycled cell keeps its old views; the title, subtitle and resolution text are all
            // overwritten below.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().
                        inflate(AppResources.Layout.fragment_video_file_item, null);
            }
            TextView title = (TextView) convertView.findViewById(AppResources.Id.ml_item_title);
            title.setText(videoItem.title);
            String infos;
            // A duration of zero is treated as unknown, so the file size is shown instead; for
            // example, an item with duration 0 shows the text MediaFormatter.formatSize gives for
            // its fileSize.
            if (videoItem.duration != 0) {
                infos = MediaFormatter.formatDuration(videoItem.duration);
            } else {
                infos = MediaFormatter.formatSize(videoItem.fileSize);
            }
            TextView subtitle = (TextView) convertView.findViewById(AppResources.Id.ml_item_subtitle);
            subtitle.setText(infos);
            ImageView thumbnail = (ImageView) convertView.findViewById(AppResources.Id.thumbnail);
            // Resolution is shown only when width and height are both non-zero. When one is zero,
            // ml_item_subtitle_ex is cleared, so a recycled row drops the text of the row it last
            // showed.
            String resolution = "";
            if (videoItem.width * videoItem.height != 0) {
                // For a width of 1920 and a height of 1080 the text is four spaces followed by
                // 1920x1080.
                resolution = "    " + videoItem.width + "x" + videoItem.height;
            }
            TextView sub = (TextView) convertView.findViewById(AppResources.Id.ml_item_subtitle_ex);
            sub.setText(resolution);

            RequestOptions myOptions = new RequestOptions()
                    .placeholder(AppResources.Mipmap.default_thumbnail). //占位
                    error(AppResources.Mipmap.error_thumbnail). //错误
                    diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // Glide decodes the thumbnail from the video file at path. The default thumbnail shows
            // while loading and the error thumbnail shows if decoding fails. The decoded result,
            // not the file, is cached on disk.
            Glide.with(getActivity()).
                    load(Uri.fromFile(new File(videoItem.path))).
                    apply(myOptions).
                    into(thumbnail);

            return convertView;
        }
    }

}
