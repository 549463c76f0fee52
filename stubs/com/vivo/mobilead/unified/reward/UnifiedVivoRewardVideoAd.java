/*
 * Stand-in for the vivo ad SDK (an ad service, not rebuilt here): only the members that the SDK
 * calls. Its answers come later on the main looper, never inside the call.
 */
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoRewardVideoAd {

    /** How long a load takes, as over a network. */
    public static final long LOAD_MILLIS = 2000;
    /** How long the video plays. */
    public static final long VIDEO_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdParams adParams;
    public final UnifiedVivoRewardVideoAdListener listener;
    public MediaListener mediaListener;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams adParams, UnifiedVivoRewardVideoAdListener listener) {
        this.adParams = adParams;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * Ready after LOAD_MILLIS, or failed when the position id is empty.
     */
    public void loadAd() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adParams.getPositionId().isEmpty()) {
                    listener.onAdFailed(new VivoAdError(VivoAdError.NO_POSITION_ID, "position id is empty"));
                } else {
                    listener.onAdReady();
                }
            }
        }, LOAD_MILLIS);
    }

    /**
     * Plays the whole ad: shown and started at once, completed, rewarded and closed after
     * VIDEO_MILLIS.
     */
    public void showAd(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                mediaListener.onVideoStart();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaListener.onVideoCompletion();
                listener.onRewardVerify();
                listener.onAdClose();
            }
        }, VIDEO_MILLIS);
    }
}
