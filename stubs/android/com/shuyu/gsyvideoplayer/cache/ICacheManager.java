// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.cache.ICacheManager (not served here): the
// type of a play-while-caching back end.
package com.shuyu.gsyvideoplayer.cache;

public interface ICacheManager {
}
