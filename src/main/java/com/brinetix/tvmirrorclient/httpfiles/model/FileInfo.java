/*
 * Carries one file's name, path, size and time between components as a Parcelable, for example
 * inside the argument list FolderDataFragment reads.
 */
package com.brinetix.tvmirrorclient.httpfiles.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local file offered for upload: name, path, size in bytes and modification time in ms.
 */
public class FileInfo implements Parcelable {
    public String name;
    public String path;
    public long size;
    public long time;

    public FileInfo(String name, String path, long size, long time) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order, two strings then two longs, must match the read order in
        // createFromParcel, or the fields come back swapped.
        out.writeString(name);
        out.writeString(path);
        out.writeLong(size);
        out.writeLong(time);
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads run in the write order above.
            return new FileInfo(in.readString(), in.readString(), in.readLong(), in.readLong());
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
