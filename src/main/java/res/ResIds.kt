package res

import com.nanjg.nfgy.R

/** View ids the code reads through this holder. */
object ResIds {
    @JvmField val ivRankTitle = R.id.ivRankTitle
    @JvmField val viewPagerRank = R.id.viewPagerRank
    @JvmField val magicIndicator = R.id.magicIndicator
}
