/*
 * Maps a noble level from 1 to 5 onto one of two sets of string resources: a title and a longer
 * description. Both lookups use the same id range.
 */
package live.tips

import app.util.ResourceStrings
import com.nanjg.nfgy.R

object NobleTitles {

    /**
     * 根据贵族等级获取贵族名称
     * @param nobleId 贵族ID (1-5)
     * @return 贵族名称
     */
    fun getNobleTitle(nobleId: Int): String {
        // Any id outside 1 to 5, such as 0 or 6, returns an empty string rather than throwing.
        return when (nobleId) {
            1 -> ResourceStrings.getString(R.string.noble_11)
            2 -> ResourceStrings.getString(R.string.noble_22)
            3 -> ResourceStrings.getString(R.string.noble_33)
            4 -> ResourceStrings.getString(R.string.noble_44)
            5 -> ResourceStrings.getString(R.string.noble_55)
            else -> ""

        }
    }

    /**
     * 根据贵族等级获取爵位描述文本
     * @param nobleId 贵族ID (1-5)
     * @return 爵位描述文本
     */
    fun getNobleDescription(nobleId: Int): String {

        // Uses the single-digit resource keys, while getNobleTitle uses the doubled ones. Ids
        // correspond across the two methods.
        return when (nobleId) {
            1 -> ResourceStrings.getString(R.string.noble_1)
            2 -> ResourceStrings.getString(R.string.noble_2)
            3 -> ResourceStrings.getString(R.string.noble_3)
            4 -> ResourceStrings.getString(R.string.noble_4)
            5 -> ResourceStrings.getString(R.string.noble_5)
            else -> ""
        }
    }

}
