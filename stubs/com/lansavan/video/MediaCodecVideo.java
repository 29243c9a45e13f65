// Stand-in for the maker's video encoder com.lansavan.video.MediaCodecVideo (its library is not
// available): a renderer that encodes nothing and tells the listener it could not.
package com.lansavan.video;

import android.app.Activity;

public class MediaCodecVideo {

    public interface IMuxerListener {
        void OnFinish(int pErr, String pInfo);

        void OnProgress(float progress);
    }

    private static MediaCodecVideo sInstance;

    public static MediaCodecVideo GetInstance() {
        if (sInstance == null) {
            sInstance = new MediaCodecVideo();
        }
        return sInstance;
    }

    /** Would render the frames of pCfgPath/pCdResPath at pGifFPS into pVideoPath; reports error 1. */
    public void d(Activity activity, String pCfgPath, String pCdResPath, int pGifFPS, String pVideoPath, IMuxerListener listener) {
        if (listener != null) {
            listener.OnFinish(1, "no video encoder in this build: " + pVideoPath + " not written");
        }
    }
}
