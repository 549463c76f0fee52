/*
 * Stand-in for the vivo ad SDK (an ad service, not rebuilt here): only the members that the SDK
 * calls. Its answers come later on the main looper, never inside the call.
 */
package com.vivo.mobilead.unified.base;

public class VivoAdError {

    public static final int NO_MEDIA_ID = 1;
    public static final int NO_POSITION_ID = 2;

    private final int code;
    private final String msg;

    public VivoAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "VivoAdError{code=" + code + ", msg=" + msg + "}";
    }
}
