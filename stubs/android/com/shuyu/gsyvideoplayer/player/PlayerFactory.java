// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.player.PlayerFactory (not served here): keeps
// the chosen decoder back end; the stand-in players decode nothing, so none is created.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    private static Class<? extends IPlayerManager> playManager;

    public static void setPlayManager(Class<? extends IPlayerManager> manager) {
        playManager = manager;
    }
}
