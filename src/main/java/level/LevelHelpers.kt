/*
 * Turns a level number into what is shown for it. LevelTable picks one of three rows by the
 * level's tier and wraps that row's resource ids, plus the level number as text, into a LevelInfo.
 * The wealth, charm and platform helpers are such tables, differing only in their resources, and
 * the platform one adds the badge name.
 */
package level

import com.nanjg.nfgy.R

/** How one level shows: its number, its tier's label and images. */
class LevelInfo(
    val level: Int,
    val levelName: String,
    val textRes: Int,
    val backgroundRes: Int,
    val iconRes: Int,
    val medalRes: Int,
    val signRes: Int
)

/**
 * Levels fall into three tiers: 0-9, 10-29 and 30 up (below 0 counts as 0). Each row of a table
 * holds one tier's label, background, icon, medal and sign.
 */
abstract class LevelTable(private val tiers: Array<IntArray>) {
    fun levelOf(level: Int): LevelInfo {
        // Negative levels are shown as level 0, so levelOf(-3) has level 0 and levelName "0".
        val lv = level.coerceAtLeast(0)
        // Level 9 falls in row 0, levels 10 and 29 in row 1, and 30 or more in row 2, so each
        // table needs at least three rows.
        val t = tiers[if (lv < 10) 0 else if (lv < 30) 1 else 2]
        // Columns are read by position as label, background, icon, medal and sign, so every row
        // needs five ids in that order.
        return LevelInfo(lv, lv.toString(), t[0], t[1], t[2], t[3], t[4])
    }
}

object WealthLevelHelper : LevelTable(arrayOf(
    intArrayOf(R.string.wealth_level_1, R.drawable.level_wealth_bg_1, R.mipmap.level_wealth_icon_1, R.mipmap.level_wealth_medal_1, R.mipmap.level_wealth_sign_1),
    intArrayOf(R.string.wealth_level_2, R.drawable.level_wealth_bg_2, R.mipmap.level_wealth_icon_2, R.mipmap.level_wealth_medal_2, R.mipmap.level_wealth_sign_2),
    intArrayOf(R.string.wealth_level_3, R.drawable.level_wealth_bg_3, R.mipmap.level_wealth_icon_3, R.mipmap.level_wealth_medal_3, R.mipmap.level_wealth_sign_3)))

object CharmLevelHelper : LevelTable(arrayOf(
    intArrayOf(R.string.charm_level_1, R.drawable.level_charm_bg_1, R.mipmap.level_charm_icon_1, R.mipmap.level_charm_medal_1, R.mipmap.level_charm_sign_1),
    intArrayOf(R.string.charm_level_2, R.drawable.level_charm_bg_2, R.mipmap.level_charm_icon_2, R.mipmap.level_charm_medal_2, R.mipmap.level_charm_sign_2),
    intArrayOf(R.string.charm_level_3, R.drawable.level_charm_bg_3, R.mipmap.level_charm_icon_3, R.mipmap.level_charm_medal_3, R.mipmap.level_charm_sign_3)))

/**
 * The name uses the clamped level, so nameOf(-1) gives "PT.0".
 */
object PlatformLevelHelper : LevelTable(arrayOf(
    intArrayOf(R.string.platform_level_1, R.drawable.level_platform_bg_1, R.mipmap.level_platform_icon_1, R.mipmap.level_platform_medal_1, R.mipmap.level_platform_sign_1),
    intArrayOf(R.string.platform_level_2, R.drawable.level_platform_bg_2, R.mipmap.level_platform_icon_2, R.mipmap.level_platform_medal_2, R.mipmap.level_platform_sign_2),
    intArrayOf(R.string.platform_level_3, R.drawable.level_platform_bg_3, R.mipmap.level_platform_icon_3, R.mipmap.level_platform_medal_3, R.mipmap.level_platform_sign_3))) {

    /** The platform level as shown on badges, e.g. "PT.4". */
    fun nameOf(level: Int): String = "PT." + levelOf(level).levelName
}
