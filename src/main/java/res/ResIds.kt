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
}
