// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.OrientationUtils (not served here):
// the fullscreen rotation helper. Nothing rotates the screen here: no delay, no listener.
package com.shuyu.gsyvideoplayer.utils;

public class OrientationUtils {

    /** Turns the screen back to portrait; returns the delay (ms) before the normal layout returns. */
    public int backToProtVideo() {
        return 0;
    }

    public void setEnable(boolean enable) {
    }

    public void releaseListener() {
    }
}
