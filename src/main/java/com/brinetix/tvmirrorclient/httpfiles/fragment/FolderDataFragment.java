/*
 * Shows a list of local files handed in through fragment arguments and reports a tapped row to an
 * outside listener. onCreateView reads the FileInfo list and the image flag once, picks one row
 * layout for every row from that flag, and builds an inline RecyclerView adapter over the list.
 * Image rows show the file itself as a thumbnail through Glide; other rows show its size and
 * modification time. The listener field is read at tap time and may be null.
 */
package com.brinetix.tvmirrorclient.httpfiles.fragment;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinetix.tvmirrorclient.TvMirrorResourceIds;
import com.brinetix.tvmirrorclient.httpfiles.model.FileInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One tab of MediaStoreActivity: the files of the "file_data" argument, as thumbnails when
 * "is_image" is set; a tap hands the file to fileSelectListener.
 */
public class FolderDataFragment extends Fragment {
    /**
     * Set by the host; it is read on every tap, so it may be set or replaced after the view is
     * built, and while it is null taps do nothing.
     */
    public FileSelectListener fileSelectListener;

    public interface FileSelectListener {
        void onFileSelected(String name, String path, long size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(TvMirrorResourceIds.LayoutResourceIds.tvc_fragment_doc, container, false);
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments; the list is captured once by the adapter below and never read again.
        final ArrayList<FileInfo> files = requireArguments().getParcelableArrayList("file_data");
        final boolean image = requireArguments().getBoolean("is_image");
        // Chosen once, so every row of this tab uses the same layout and onCreateViewHolder can
        // ignore viewType.
        final int row = image ? TvMirrorResourceIds.LayoutResourceIds.tvc_adapter_image_rv_item
                : TvMirrorResourceIds.LayoutResourceIds.tvc_adapter_folder_data_rv_item;
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; child
                // views are found again with findViewById on every bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(row, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final FileInfo info = files.get(position);
                View view = holder.itemView;
                ((TextView) view.findViewById(TvMirrorResourceIds.ViewResourceIds.tv_content)).setText(info.name);
                if (image) {
                    // Glide.with(fragment) ties the request to this fragment's lifecycle, and a
                    // new load into the same ImageView replaces the one a recycled row started
                    // earlier.
                    Glide.with(FolderDataFragment.this).load(new File(info.path))
                            .into((ImageView) view.findViewById(TvMirrorResourceIds.ViewResourceIds.iv_cover));
                } else {
                    ((TextView) view.findViewById(TvMirrorResourceIds.ViewResourceIds.tv_size))
                            .setText(Formatter.formatFileSize(view.getContext(), info.size));
                    ((TextView) view.findViewById(TvMirrorResourceIds.ViewResourceIds.tv_time))
                            .setText(DateFormat.getDateTimeInstance().format(new Date(info.time)));
                }
                // A new listener on each bind captures this position's FileInfo, so a recycled row
                // reports the file it shows now.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fileSelectListener != null) fileSelectListener.onFileSelected(info.name, info.path, info.size);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        });
        return list;
    }
}
