/*
 * Shows a bottom sheet that previews the signed-in user's profile card over each backdrop
 * animation, one pager page per tab. show stores the starting number and the backdrop list on a
 * new instance before showing it, and onViewCreated reads both. onViewCreated then builds the four
 * tab titles, the indicator and the ViewPager2 pages in that order. Every page uses the same card
 * layout. Only the backdrop animation changes with position, while the avatar, names, levels and
 * details all come from UserSession. The starting page is chosen last, after the adapter and
 * indicator are attached.
 */
package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import picture.select.MagicIndicatorBinder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.language.SupportLanguageUtil
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.nanjg.nfgy.R
import app.util.DensityUtil
import app.image.ImageLoader
import kotlinx.android.synthetic.main.user_dialog_noble_dynamic_bg_preview.*
import level.CharmLevelHelper
import level.PlatformLevelHelper
import level.WealthLevelHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import app.link.NumberUtils
import app.link.UserSession

class NobleDynamicBgPreviewDialog : BaseDialogFragment() {

    /**
     * Raw number passed to show. onViewCreated subtracts 2 to get the starting page, so only
     * values 3 to 5 open a page other than the first.
     */
    private var initialIndex: Int = 0
    /**
     * Filled with four strings in onViewCreated. Its size sets the page count, the indicator title
     * count and the offscreen limit.
     */
    private val tabTitles = mutableListOf<String>()
    /**
     * Backdrop animations indexed by page position. The list may be shorter than the page count,
     * and pages without an entry play no animation.
     */
    private var backdropList = mutableListOf<UserInfo.BackdropAnimationVo>()

        override fun getLayoutId(): Int {
        return R.layout.user_dialog_noble_dynamic_bg_preview
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising

        // ============ 1. 初始化标题列表 ============
        tabTitles.add(getString(R.string.noble_2))
        tabTitles.add(getString(R.string.noble_3))
        tabTitles.add(getString(R.string.noble_4))
        tabTitles.add(getString(R.string.noble_5))

        // ============ 2. 配置 MagicIndicator ============
        val commonNavigator = CommonNavigator(context)
        // The count follows tabTitles, which is filled just above, so the navigator sees all four
        // titles.
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tabTitles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                // The unselected color is a translucent version of the selected color.
                // ColorTransitionPagerTitleView shifts between the two as pages change.
                titleView.normalColor = Color.parseColor("#99FFE199")
                titleView.selectedColor = Color.parseColor("#FFFFE199")
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                titleView.text = tabTitles[index]
                // A title click jumps the pager to that index. Page changes made by swiping reach
                // the indicator through the binder call below.
                titleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#FFFFE199"))
                indicator.lineHeight = DensityUtil.dp(2f).toFloat()
                indicator.lineWidth = DensityUtil.dp(56f).toFloat()
                // MODE_EXACTLY draws the line at the fixed 56dp lineWidth rather than at the
                // title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = DensityUtil.dp(8f).toFloat()
                return indicator
            }
        })
        commonNavigator.isAdjustMode = true
        indicator.navigator = commonNavigator

        // ============ 3. 配置 ViewPager2 ============
        val adapter = object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.user_view_noble_dynamicbg_user_preview) {
            override fun convert(holder: BaseViewHolder, item: Any) {
                val ivUserBg = holder.getView<AppCompatImageView>(R.id.iv_user_bg)
                val ivAvatar = holder.getView<AppCompatImageView>(R.id.iv_avatar)
                val tvNickname = holder.getView<RedNameTextView>(R.id.tv_nickname)
                val flSex = holder.getView<FrameLayout>(R.id.fl_sex)
                val ivSex = holder.getView<AppCompatImageView>(R.id.iv_sex)
                val tvId = holder.getView<RedNameTextView>(R.id.tv_id)
                val mp4 = holder.getView<Mp4AlphaPlayView>(R.id.mp4AlphaPlayView)
                // 财富等级
                val tvWealth = holder.getView<TextView>(R.id.tv_wealth)
                val ivWealth = holder.getView<ImageView>(R.id.iv_wealth)
                // 魅力等级
                val tvCharm = holder.getView<TextView>(R.id.tv_charm)
                val ivCharm = holder.getView<ImageView>(R.id.iv_charm)
                // Pt等级
                val tvPt = holder.getView<TextView>(R.id.tv_pt)
                val ivPt = holder.getView<ImageView>(R.id.iv_pt)
                // 签名
                val tvSign = holder.getView<TextView>(R.id.tv_my_sign)
                val tvData1 = holder.getView<TextView>(R.id.tv_my_data1)
                val tvData2 = holder.getView<TextView>(R.id.tv_my_data2)
                val tvData3 = holder.getView<TextView>(R.id.tv_my_data3)

                // The size check keeps a short backdrop list in range. For example, with two
                // backdrops, pages 2 and 3 get no animation.
                val position = holder.absoluteAdapterPosition
                if (backdropList.size > position) {
                    mp4.playAlphaMp4Anim(backdropList[position].backdropSnimation, Int.MAX_VALUE, false)
                }

                // 用户背景图
                val bgImgUrl = UserSession.headImgUrl
                ImageLoader.loadWithTransform(context, ivUserBg, bgImgUrl,
                    DensityUtil.dp(18f), R.drawable.img_loading_default_375_375, R.drawable.img_error_default_375_375)

                // 头像
                val imageUrl = UserSession.headImgUrl
                ImageLoader.loadImageWithPlaceholder(context, ivAvatar, imageUrl, R.mipmap.ic_default_round)

                // 用户信息（从 UserSession 获取）
                val userInfo = UserSession.getUserInfo() ?: return
                // 昵称
                if (TextUtils.isEmpty(userInfo.nickname) || userInfo.nickname == getString(R.string.visitor)) {
                    tvNickname.setRedName(getString(R.string.visitor), false)
                    tvId.setRedId(userInfo.id.toString(), "")
                } else {
                    tvNickname.setRedName(userInfo.nickname, userInfo.id != userInfo.numId)
                    tvId.setRedId("ID:" + userInfo.numId, userInfo.liangTypeIcon)
                }
                // 性别
                val isMale = userInfo.sex == 1
                flSex.setBackgroundResource(if (isMale) R.drawable.sq_man else R.drawable.sq_lady)
                ivSex.setImageResource(if (isMale) R.mipmap.sq_man else R.mipmap.sq_lady)

                // 财富等级
                val wealthLevel = WealthLevelHelper.levelOf(userInfo.wealthLevel)
                // In supported languages the text is "LV." followed by levelName. Otherwise it is
                // just the numeric level.
                val wealthLevelText = if (SupportLanguageUtil.isSupportedLanguage(context)) "LV.${wealthLevel.levelName}" else wealthLevel.level.toString()
                tvWealth.text = wealthLevelText
                tvWealth.setBackgroundResource(wealthLevel.backgroundRes)
                ivWealth.setImageResource(wealthLevel.iconRes)

                // 魅力等级
                val charmLevel = CharmLevelHelper.levelOf(userInfo.charmLevel)
                tvCharm.text = context.getString(charmLevel.textRes)
                tvCharm.setBackgroundResource(charmLevel.backgroundRes)
                ivCharm.setImageResource(charmLevel.iconRes)

                // Pt等级
                val platformLevel = PlatformLevelHelper.levelOf(userInfo.platformLevel)
                // The text comes from nameOf, while the background and icon come from levelOf,
                // both keyed by the same platformLevel.
                tvPt.text = PlatformLevelHelper.nameOf(userInfo.platformLevel)
                tvPt.setBackgroundResource(platformLevel.backgroundRes)
                ivPt.setImageResource(platformLevel.iconRes)

                // 个性签名
                val mySign = if (userInfo.personalSign?.trim { it <= ' ' }?.isNotEmpty() == true) userInfo.personalSign else getString(R.string.default_sign)
                tvSign.text = mySign

                // 情感状态
                val emotionStatusArray = arrayOf(getString(R.string.secrecy), getString(R.string.single), getString(R.string.in_love), getString(R.string.married), getString(R.string.gay))
                tvData1.text = emotionStatusArray[if (userInfo.emotionStatus > 0) userInfo.emotionStatus - 1 else 0]

                // 星座
                try {
                    // The parsed number is clamped to 1..constellationNames.size. So 0 shows the
                    // first name, and any value past the end of the table shows the last name.
                    var constellationNum: Int = userInfo.constellation.toInt()
                    if (constellationNum < 1) constellationNum = 1
                    val cons = NumberUtils.constellationNames
                    if (constellationNum > cons.size) constellationNum = cons.size
                    tvData2.text = if (userInfo.constellation == null) "" else getString(cons[constellationNum - 1])
                } catch (e: Exception) {
                    e.printStackTrace()
                    tvData2.text = if (userInfo.constellation == null) "" else userInfo.constellation
                }

                // 职业
                val mJobs = if (userInfo.jobs?.isNotEmpty() == true) userInfo.jobs else getString(R.string.default_job)
                tvData3.text = mJobs
            }
        }

        // 初始化 Pager
        val pageIndices = IntArray(tabTitles.size) { it }.toList()
        adapter.setList(pageIndices)
        viewPager.adapter = adapter
        // A limit equal to the page count keeps all four pages created, so each card binds and
        // starts its animation without waiting for a swipe.
        viewPager.offscreenPageLimit = tabTitles.size

        // ============ 4. MagicIndicator + ViewPager2 联动 ============
        MagicIndicatorBinder.bindIndicator(
            indicator,
            viewPager
        )

        // ============ 5. 设置初始页码 ============
        if (initialIndex > 2 && initialIndex - 2 < tabTitles.size) {
            viewPager.setCurrentItem(initialIndex - 2, false)
        }
    }

    override fun setDialogSize() {
        // Full width with a fixed height of 549dp.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(549f))
    }

    companion object {
        private val TAG: String = NobleDynamicBgPreviewDialog::class.java.simpleName
        /**
         * Returns TAG. show uses it as the fragment tag.
         */
        val tagName: String
            get() {
                return TAG
            }

        fun show(fragmentManager: FragmentManager, initDialogNumber: Int, list: MutableList<UserInfo.BackdropAnimationVo>?) {
            // A null or empty list returns early, so the dialog never appears without at least one
            // backdrop.
            if (list == null || list.isEmpty()) {
                return
            }
            
            var mDialog = NobleDynamicBgPreviewDialog()
            // Both values are set on the instance before show is called, so they are already in
            // place when onViewCreated reads them.
            mDialog.initialIndex = initDialogNumber
            mDialog.backdropList = list
            mDialog.show(fragmentManager, tagName)
        }
    }
}
