/*
 * Stand-in for ExoPlayer 2.6 (not served at that API): only the members that the app calls. See
 * stubs/README.md.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
