/* Stand-in for libVLC's org.videolan.libvlc.Media: names the file a MediaPlayer plays. */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** The player that took this media keeps its own copy of the path. */
    public void release() {
    }
}
