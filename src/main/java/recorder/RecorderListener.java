package recorder;

/**
 * Told when the receiver turns the cast audio on or off.
 */
public interface RecorderListener {
    /**
     * ServiceHandler calls resumeAudio on box code 21 and suspendAudio on code 22.
     */
    void resumeAudio();

    void detach();

    void suspendAudio();
}
