// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.GSYVideoType (not served here): the
// global show (scaling) type and render view type. Nothing renders here, so they are only kept.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    /** Render through a TextureView. */
    public static final int TEXTURE = 0;

    private static int showType;
    private static final int renderType = TEXTURE;

    public static void setShowType(int type) {
        showType = type;
    }

    public static int getRenderType() {
        return renderType;
    }
}
