package mediamodel;

import java.io.Serializable;

/** One music file of the device's MediaStore, passed to VlcAudioActivity as "musicModel". */
public class AudioItem implements Serializable {
    /**
     * Serializable so an Intent can carry it as an extra; any added field must be serializable
     * too.
     */
    public String title;
    public String artist;
    /** Milliseconds. */
    public long duration;
    public long albumId;
    public String path;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }
}
