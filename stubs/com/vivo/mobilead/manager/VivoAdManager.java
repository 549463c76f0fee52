/*
 * Stand-in for the vivo ad SDK (an ad service, not rebuilt here): only the members that the SDK
 * calls. Its answers come later on the main looper, never inside the call.
 */
package com.vivo.mobilead.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdManager {

    public interface InitCallback {
        void onSuccess();

        void onFailed(VivoAdError vivoAdError);
    }

    private static final VivoAdManager instance = new VivoAdManager();

    public static VivoAdManager getInstance() {
        return instance;
    }

    /**
     * Succeeds when a media id is given, fails when it is empty.
     */
    public void init(Context context, final String mediaId, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mediaId.isEmpty()) {
                    callback.onFailed(new VivoAdError(VivoAdError.NO_MEDIA_ID, "media id is empty"));
                } else {
                    callback.onSuccess();
                }
            }
        });
    }
}
