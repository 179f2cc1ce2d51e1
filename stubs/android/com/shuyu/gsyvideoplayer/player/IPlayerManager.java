// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.player.IPlayerManager (not served here):
// the type of a decoder back end. The stand-in players decode nothing.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
