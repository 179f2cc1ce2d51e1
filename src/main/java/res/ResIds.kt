package res

import com.nanjg.nfgy.R

/** View ids the code names through this holder; each field is the R.id entry of the same name. */
object ResIds {
    @JvmField val headerLL = R.id.headerLL
    @JvmField val dayTv = R.id.dayTv
    @JvmField val weekTv = R.id.weekTv
    @JvmField val monthTv = R.id.monthTv
    @JvmField val filterLL = R.id.filterLL
    @JvmField val dateTv = R.id.dateTv
    @JvmField val filterDownIv = R.id.filterDownIv
    @JvmField val searchViewPager2 = R.id.searchViewPager2
    @JvmField val indicator = R.id.indicator
    @JvmField val rootLayout = R.id.rootLayout
    @JvmField val backIv = R.id.backIv
    @JvmField val voiceIv = R.id.voiceIv
    @JvmField val imageIv = R.id.imageIv
    @JvmField val videoIv = R.id.videoIv
    @JvmField val publishIv = R.id.publishIv
    @JvmField val paidLayout = R.id.paidLayout
    @JvmField val paidCheckBox = R.id.paidCheckBox
    @JvmField val paidTv = R.id.paidTv
    @JvmField val addTopicTv = R.id.addTopicTv
    @JvmField val topicRecyclerView = R.id.topicRecyclerView
    @JvmField val publishEditView = R.id.publishEditView
    @JvmField val mediaControlView = R.id.mediaControlView
    @JvmField val bottomToolLayout = R.id.bottomToolLayout
}
