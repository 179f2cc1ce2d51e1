package res

import com.nanjg.nfgy.R

/** View ids the code names through this holder; each field is the R.id entry of the same name. */
object ResIds {
    @JvmField val ivRankTitle = R.id.ivRankTitle
    @JvmField val viewPagerRank = R.id.viewPagerRank
    @JvmField val magicIndicator = R.id.magicIndicator
    @JvmField val headerLL = R.id.headerLL
    @JvmField val dayTv = R.id.dayTv
    @JvmField val weekTv = R.id.weekTv
    @JvmField val monthTv = R.id.monthTv
    @JvmField val filterLL = R.id.filterLL
    @JvmField val dateTv = R.id.dateTv
    @JvmField val filterDownIv = R.id.filterDownIv
    @JvmField val searchViewPager2 = R.id.searchViewPager2
    @JvmField val indicator = R.id.indicator
    @JvmField val scrollView = R.id.scrollView
    @JvmField val topAnchorText = R.id.topAnchorText
    @JvmField val signText = R.id.signText
    @JvmField val emotionText = R.id.emotionText
    @JvmField val constellationText = R.id.constellationText
    @JvmField val jobText = R.id.jobText
    @JvmField val fansRankLayout = R.id.fansRankLayout
    @JvmField val fansAvatar1 = R.id.fansAvatar1
    @JvmField val fansAvatar2 = R.id.fansAvatar2
    @JvmField val fansAvatar3 = R.id.fansAvatar3
    @JvmField val haverGiftCount = R.id.haverGiftCount
    @JvmField val noHaverGiftCount = R.id.noHaverGiftCount
    @JvmField val haverGiftEmpty = R.id.haverGiftEmpty
    @JvmField val noHaverGiftEmpty = R.id.noHaverGiftEmpty
    @JvmField val haverGiftList = R.id.haverGiftList
    @JvmField val noHaverGiftList = R.id.noHaverGiftList
    @JvmField val contentLayout = R.id.contentLayout
    @JvmField val haverGiftInfoCard = R.id.haverGiftInfoCard
    @JvmField val noHaverGiftInfoCard = R.id.noHaverGiftInfoCard
    @JvmField val haverGiftInfoIcon = R.id.haverGiftInfoIcon
    @JvmField val noHaverGiftInfoIcon = R.id.noHaverGiftInfoIcon
    @JvmField val haverGiftFrame = R.id.haverGiftFrame
    @JvmField val noHaverGiftFrame = R.id.noHaverGiftFrame
    // The profile's gift "more" controls carry the ids its click handler matches.
    @JvmField val haverGiftMoreText = R.id.tv_more
    @JvmField val haverGiftMoreIcon = R.id.more_icon
    @JvmField val noHaverGiftMoreText = R.id.tv_more2
    @JvmField val noHaverGiftMoreIcon = R.id.more_icon2
}
