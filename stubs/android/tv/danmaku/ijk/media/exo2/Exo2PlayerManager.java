// Stand-in for GSYVideoPlayer exo2's tv.danmaku.ijk.media.exo2.Exo2PlayerManager (not served here):
// the ExoPlayer decoder back end, named to PlayerFactory; it decodes nothing.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
}
