/* Stand-in for libVLC's org.videolan.libvlc.LibVLC (the native VLC library instance). */
package org.videolan.libvlc;

import android.content.Context;

/** The stand-in's players need no shared native state, so the instance holds nothing. */
public class LibVLC {
    /**
     * Unlike libVLC's, this constructor loads no native library.
     */
    public LibVLC(Context context) {
    }

    public void release() {
    }
}
