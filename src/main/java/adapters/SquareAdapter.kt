package adapters

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.datetime.DateFormatter
import app.image.ImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.util.player.MyVideoPlayer
import com.nanjg.nfgy.R
import com.shuyu.gsyvideoplayer.GSYVideoManager

/**
 * The square feed's rows: 1 (and 0) a post with text and its first picture, 2 a video post with
 * its player, 3 the footer. playPosition is the row whose video plays, -1 for none.
 */
class SquareAdapter(private val listView: RecyclerView) : BaseMultiItemQuickAdapter<SquareItem, BaseViewHolder>() {

    var playPosition = -1
        private set
    private var enabled = true
    /** False once the server had no more posts. */
    var hasMore = true
        private set

    init {
        addItemType(0, R.layout.square_item_post)
        addItemType(1, R.layout.square_item_post)
        addItemType(2, R.layout.square_item_video)
        addItemType(3, R.layout.square_item_footer)
    }

    override fun convert(holder: BaseViewHolder, item: SquareItem) {
        val square = item as? Square ?: return
        holder.setText(R.id.nicknameTv, square.nickname)
        holder.setText(R.id.contentTv, if (square.labelName.isEmpty()) square.content else "#${square.labelName} ${square.content}")
        holder.setText(R.id.timeTv, DateFormatter.formatRelativeTime(square.createTime, System.currentTimeMillis()))
        if (item.itemType == 2) {
            val player = holder.getView<MyVideoPlayer>(R.id.videoPlayer)
            player.setUp(square.url, true, "")
            // The tag and position tell SquareView which row plays once it scrolls out of sight; the position is the
            // row's own when it plays, as a post put above it moves the row without binding it again.
            player.playTag = square.url
            player.playPosition = holder.layoutPosition
            player.setVideoTime(DateFormatter.formatMinutesSeconds(square.duration))
            player.loadCoverImage(square.coverUrl)
            player.isEnabled = enabled
            player.listener = MyVideoPlayer.PlayerListener {
                player.playPosition = holder.layoutPosition
                GSYVideoManager.instance().playPosition = holder.layoutPosition
                setPlayPosition(holder.layoutPosition)
            }
        } else {
            val image = holder.getView<ImageView>(R.id.imageIv)
            if (square.images.isEmpty()) image.setImageDrawable(null) else ImageLoader.loadImage(context, image, square.images[0])
        }
    }

    fun setPlayPosition(position: Int) {
        playPosition = position
    }

    fun setCurrentPlayPosition(position: Int) {
        setPlayPosition(position)
        listView.scrollToPosition(position)
    }

    fun pauseVideo() {
        GSYVideoManager.onPause()
    }

    fun stopVideo() {
        GSYVideoManager.releaseAllVideos()
        playPosition = -1
    }

    /** Plays the video row at playPosition again. */
    fun startVideo() {
        if (playPosition < 0) return
        (listView.findViewHolderForAdapterPosition(playPosition) as? BaseViewHolder)
            ?.getViewOrNull<MyVideoPlayer>(R.id.videoPlayer)?.clickStartIcon()
    }

    fun setEnabledFlag(flag: Boolean) {
        enabled = flag
        notifyDataSetChanged()
    }

    fun finishLoadMore() {
        hasMore = false
    }

    fun resetLoadMore() {
        hasMore = true
    }
}
