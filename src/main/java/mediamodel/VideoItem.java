package mediamodel;

import java.io.Serializable;

/** One video of the device's MediaStore, passed to VlcVideoActivity as "videoModel". */
public class VideoItem implements Serializable {
    /**
     * Serializable so an Intent can carry it as an extra; added fields must be too.
     */
    public String title;
    public String path;
    /** Milliseconds; 0 when unknown. */
    public long duration;
    /** Bytes. */
    public long fileSize;
    public int width;
    public int height;
}
