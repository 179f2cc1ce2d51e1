package res

import com.nanjg.nfgy.R

/** View ids the code reads through this holder, each the R.id of its name. */
object ResIds {
    @JvmField val ivRankTitle = R.id.ivRankTitle
    @JvmField val viewPagerRank = R.id.viewPagerRank
    @JvmField val magicIndicator = R.id.magicIndicator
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
