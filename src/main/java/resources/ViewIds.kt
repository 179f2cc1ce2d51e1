package resources

import com.nanjg.nfgy.R

object ViewIds {
    @JvmField val photoView = R.id.preview_image
    @JvmField val playButton = R.id.iv_play_video
    @JvmField val titleText = R.id.tv_audio_name
    @JvmField val currentTimeText = R.id.tv_current_time
    @JvmField val durationText = R.id.tv_total_duration
    @JvmField val seekBar = R.id.music_seek_bar
    @JvmField val rewindButton = R.id.iv_play_back
    @JvmField val forwardButton = R.id.iv_play_fast
}
