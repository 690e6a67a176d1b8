// Stand-in for the lqr audio library (com.lqr.audio.IAudioPlayListener). Java, so that Kotlin callers may
// override with Uri or Uri? as they do.
package com.lqr.audio;

import android.net.Uri;

public interface IAudioPlayListener {
    void onStart(Uri uri);

    void onStop(Uri uri);

    void onComplete(Uri uri);
}
