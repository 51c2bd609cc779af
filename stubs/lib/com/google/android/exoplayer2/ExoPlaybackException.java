/*
 * Stand-in for ExoPlayer 2.6 (not served at that API): only the members that the app calls. See
 * stubs/README.md.
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
