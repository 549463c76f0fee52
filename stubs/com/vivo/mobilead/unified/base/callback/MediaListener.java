/*
 * Stand-in for the vivo ad SDK (an ad service, not rebuilt here): only the members that the SDK
 * calls. Its answers come later on the main looper, never inside the call.
 */
package com.vivo.mobilead.unified.base.callback;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface MediaListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoPlay();

    void onVideoError(VivoAdError vivoAdError);

    void onVideoCached();

    void onVideoCompletion();
}
