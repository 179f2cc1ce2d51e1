// Stand-in for GSYVideoPlayer exo2's tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager (not served
// here): the ExoPlayer cache back end, named to CacheFactory; it caches nothing.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.cache.ICacheManager;

public class ExoPlayerCacheManager implements ICacheManager {
}
