/*
 * Lists device audio as rows of title, artist, duration and album art, and opens VlcAudioActivity
 * for a tapped row. onCreateView inflates the list and queues a one-shot idle handler. When the
 * main queue next goes idle, the handler asks MediaRepository for audio, and the callback builds
 * an AudioAdapter from the result and attaches it. onItemClick then reads its item from that
 * shared adapter field. formatDuration turns each item's millisecond duration into the text its
 * row shows.
 */
package com.brinetix.sender.player;

import android.content.ContentUris;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinetix.sender.component.AppResources;

import medialoader.MediaRepository;
import callback.LoadCallback;
import mediamodel.AudioItem;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FragmentAduio extends Fragment implements AdapterView.OnItemClickListener {
    public ListView audioList;
    public String tag = "FragmentAduio";
    public AudioAdapter adapter;
    public FragmentAduio() {
    }


    /**
     * Formats milliseconds as minutes and seconds, padding minutes to two digits. Seconds come
     * from the remainder under a minute, left-padded with zeros to five digits, and only the first
     * two digits are kept, so fractions of a second are dropped. Example: 125000 gives 2 minutes
     * and remainder 5000, padded to "05000", so the result is "02:05". 45000 gives "00:45", and
     * 500 gives "00:00". Minutes of three or more digits are kept whole.
     */
    public static String formatDuration(long duration) {
        long time = duration / 1000 / 60;// 分钟
        String minutes = "";// 分钟
        String seconds = "";// 秒

        String minuteText = time + "";
        String second = (duration % 60000) + "";

        if (minuteText.length() < 2) {
            minutes = "0" + time;
        } else {
            minutes = "" + time;
        }
        // The remainder is below 60000, so it has at most five digits; the final else is the
        // five-digit case, used as is.
        if (second.length() == 4) {
            seconds = "0" + duration % 60000;
        } else if (second.length() == 3) {
            seconds = "00" + duration % 60000;
        } else if (second.length() == 2) {
            seconds = "000" + duration % 60000;
        } else if (second.length() == 1) {
            seconds = "0000" + duration % 60000;
        } else {
            seconds = second;
        }
        return minutes + ":" + seconds.trim().substring(0, 2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.fragment_audio_file, container, false);
        audioList = (ListView) view.findViewById(AppResources.Id.audio_list);
        audioList.setOnItemClickListener(this);
        MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() { //当视图全部闲置下来（稳定后调用）
                MediaRepository.getInstance().loadAudio(new LoadCallback<List<AudioItem>>() {
                    @Override
                    public void onLoaded(List<AudioItem> data) {
                        // A new adapter is built on each load and copies the returned list; a null
                        // list gives an empty one.
                        adapter = new AudioAdapter(getActivity(), data);
                        audioList.setAdapter(adapter);
                    }
                });
                // Returning false removes the handler after one run, so the library is queried
                // once per onCreateView.
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(idleHandler);

        return view;

    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        AudioItem m = adapter.getItem(position);
        Intent audio = new Intent(getActivity(), VlcAudioActivity.class);
        // VlcAudioActivity reads both extras back under the same keys, with position defaulting to
        // 0 there.
        audio.putExtra("musicModel", m);
        audio.putExtra("position", position);
        startActivity(audio);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Backs the list with its own copy of the loaded items and uses each row's position as its id.
     */
    public class AudioAdapter extends BaseAdapter {
        public ArrayList<AudioItem> items = new ArrayList<>();
        public LayoutInflater inflater = null;

        public AudioAdapter(Context context, List<AudioItem> datas) {
            if (datas != null) {
                items.addAll(datas);
            }
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public AudioItem getItem(int position) {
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
            AudioItem music = getItem(position);
            // Recycled rows are reused as they are; each text field is set again below, so no text
            // from a previous item stays.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().
                        inflate(AppResources.Layout.fragment_audio_file_item, null);
            }
            TextView nameTextView = (TextView) convertView.findViewById(AppResources.Id.music_title);
            nameTextView.setText(music.getTitle());
            TextView artistTextView = (TextView) convertView.findViewById(AppResources.Id.music_Artist);
            artistTextView.setText(music.getArtist());
            TextView durationTextView = (TextView) convertView.findViewById(AppResources.Id.music_duration);
            durationTextView.setText(formatDuration(music.getDuration()));


            // Album art is addressed by appending the item's albumId to the MediaStore album-art
            // content URI. The default album image is the placeholder while loading and is also
            // shown when loading fails.
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(artworkUri, music.albumId);
            RequestOptions myOptions = new RequestOptions().placeholder(AppResources.Mipmap.default_music_album).
                    error(AppResources.Mipmap.default_music_album).
                    diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(getActivity()).
                    load(uri).apply(myOptions).
                    into((ImageView) convertView.findViewById(AppResources.Id.albumImage));
            return convertView;
        }
    }


}
