package org.videolan.libvlc;

/**
 * Indicate that the method should be called on the main thread.
 */
public @interface MainThread {
}
