/*
 * Stand-in for ExoPlayer 2.6 (not served at that API): only the members that the app calls. See
 * stubs/README.md.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
