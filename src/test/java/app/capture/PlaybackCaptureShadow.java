package app.capture;

import android.media.AudioManager;
import android.media.audiopolicy.AudioPolicy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The system's side of playback capture, which Robolectric lacks: the audio policy a capture
 * registers is accepted. Named in robolectric.properties, so that every test shares one sandbox
 * (the JNI libraries load in one class loader only).
 */
@Implements(AudioManager.class)
public class PlaybackCaptureShadow extends ShadowAudioManager {
    @Implementation
    protected static int registerAudioPolicyStatic(AudioPolicy policy) {
        // Gives the policy a registration so it counts as registered; SUCCESS lets the capture go
        // on as it would on a device.
        policy.setRegistration("playback-capture");
        return AudioManager.SUCCESS;
    }
}
