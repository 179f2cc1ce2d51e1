/*
 * Fills a user profile's about section: signature, emotion status, constellation, job, three level
 * badges, a two-part gift wall and the top fans' avatars. bindUserInfo is the entry point: it
 * stores the user, fills the text and badges, then starts loadGiftWall and, when the fans row is
 * visible, loadFansRankList, whose callbacks write into views found through findCachedView.
 * initView must have run before a gift wall response arrives, since it creates the two lateinit
 * grid adapters. onClick expands or collapses a gift grid by switching its frame height, and
 * onDestroyView clears the view cache.
 */
package com.live.voice_room.bussness.user.userInfo.fragment

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import com.privador.library.widget.shape.widget.HFrameLayout
import com.privador.library.widget.shape.widget.HImageView
import com.live.voice_room.bussness.user.userInfo.activity.FansRankListActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.FansRankListResult
import com.live.voice_room.bussness.user.userInfo.data.bean.GiftWall
import com.live.voice_room.bussness.user.userInfo.data.bean.HaverGiftResult
import com.live.voice_room.bussness.user.userInfo.data.bean.NoHaverGiftResult
import com.live.voice_room.bussness.user.userInfo.data.bean.NobleDynamicVo
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.dialog.GiftRankDialog
import com.nanjg.nfgy.R
import app.image.ImageLoader
import io.reactivex.disposables.Disposable
import level.CharmLevelHelper
import level.PlatformLevelHelper
import level.WealthLevelHelper
import app.link.DeepLinkHandler
import app.link.NumberUtils
import app.link.UserSession
import net.ApiObserver
import app.util.DensityUtil
import app.util.FormatUtil
import app.util.ToastUtil

/**
 * 用户主页信息
 */
class UserMainAboutFragment : HFragment<HMvpPresenter<*>>(),
    View.OnClickListener {
    /**
     * Set only by bindUserInfo. The loaders, the gift dialogs and the fans row click read it with
     * !!, so they throw if they run before a user is bound.
     */
    private var userInfo: UserInfo? = null
    /**
     * Computed in bindUserInfo. For the current account it is true when roomStatus is "1"; for
     * anyone else it is true when userFollowTag is positive.
     */
    private var followed = false
    private lateinit var haverGiftAdapter: BaseQuickAdapter<HaverGiftResult, BaseViewHolder>
    private lateinit var noHaverGiftAdapter: BaseQuickAdapter<NoHaverGiftResult, BaseViewHolder>
    /**
     * Expansion state of the received-gift grid, flipped by onClick. False means the frame is held
     * at 268dp.
     */
    private var haverGiftExpanded = false
    /**
     * Same as haverGiftExpanded, for the not-yet-received grid.
     */
    private var noHaverGiftExpanded = false
    /**
     * Last non-empty fans rank result, tagged with the user id it was fetched for. onError
     * compares that id to decide whether the avatars on screen still belong to the bound user.
     */
    private var fansRankList: FansRankListResult? = null
    /**
     * Released by disposeRequest when the fragment is destroyed.
     */
    private var requestDisposable: Disposable? = null
    private var nobleList = ArrayList<NobleDynamicVo>()
    private var selectedGiftIndex = -1
    /**
     * onHiddenChanged keeps this equal to the negation of the hidden flag.
     */
    private var isFragmentVisible = true

    override fun onPause() {
        super.onPause()
    }

    /**
     * Returns without doing anything when the scroll view is not found, such as before the view
     * exists.
     */
    fun scrollToTop() {
        val s = findCachedView(R.id.scrollView) as NestedScrollView? ?: return
        s.scrollTo(0, 0)
    }

    /**
     * Sets the top margin of topAnchorText to 135dp when isLiving is true and 74dp otherwise.
     * clone copies the parent layout's current constraints, so applyTo changes only this margin
     * and leaves every other constraint as it was.
     */
    fun adjustHeaderHeight(isLiving: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone((findCachedView(R.id.topAnchorText) as AppCompatTextView).parent as ConstraintLayout)
        constraintSet.setMargin(
            (findCachedView(R.id.topAnchorText) as AppCompatTextView).id,
            ConstraintSet.TOP,
            DensityUtil.dp2px(if (isLiving) 135f else 74f)
        )
        constraintSet.applyTo((findCachedView(R.id.topAnchorText) as AppCompatTextView).parent as ConstraintLayout)
    }

    /**
     * Must be called after the view exists, because every view here is looked up by id and cast
     * without a null check.
     */
    fun bindUserInfo(userInfo: UserInfo, isCurrentAccount: Boolean = true) {
        this.userInfo = userInfo
        // Which rule applies depends on whether the bound user is the signed-in one.
        followed = if (userInfo.id == UserSession.userId) {
            userInfo.roomStatus != null && userInfo.roomStatus == "1"
        } else {
            userInfo.userFollowTag > 0
        }
        val tv = findCachedView(R.id.signText) as AppCompatTextView
        // trim with it <= ' ' drops spaces and control characters from both ends, so a signature
        // made only of whitespace falls back to the default text.
        tv.text = if (userInfo.personalSign != null && userInfo.personalSign.trim { it <= ' ' } != "") userInfo.personalSign else getString(R.string.default_sign)
        val arrays = arrayOf(getString(R.string.secrecy), getString(R.string.single), getString(R.string.in_love), getString(R.string.married), getString(R.string.gay))
        val emotionStatusTv = findCachedView(R.id.emotionText) as AppCompatTextView
        // emotionStatus is one-based: 1 maps to index 0 (secrecy), 3 to index 2 (in love), and 5
        // to index 4. Zero or a negative value also shows index 0.
        emotionStatusTv.text = arrays[if (userInfo.emotionStatus > 0) userInfo.emotionStatus - 1 else 0]
        try {
            // Parses the stored constellation and clamps it into 1..n, where n is the number of
            // constellation names, then shows the name at that position. For example, 0 becomes 1
            // and shows the first name, 5 shows the fifth, and any value above n shows the last.
            // If parsing throws, the catch shows the raw stored text, or empty text when it is
            // null.
            val constellation = userInfo.constellation.toInt()
            val realConstellation = if (constellation < 1) 1 else constellation
            var realIndex = NumberUtils.constellationNames.size
            if (realConstellation <= realIndex) {
                realIndex = realConstellation
            }
            (findCachedView(R.id.constellationText) as AppCompatTextView).text = if (userInfo.constellation == null) "" else getString(
                NumberUtils.constellationNames[realIndex - 1]
            )
        } catch (e: Exception) {
            e.printStackTrace()
            (findCachedView(R.id.constellationText) as AppCompatTextView).text = if (userInfo.constellation == null) "" else userInfo.constellation
        }
        (findCachedView(R.id.jobText) as AppCompatTextView).text = if (userInfo.jobs == null || userInfo.jobs == "") getString(R.string.default_job) else userInfo.jobs
        // The three badge blocks share child ids (iv_medal, iv_sign, tv_level, tv_value), so each
        // child is looked up inside its own block, found from the root view. The id cache in
        // findCachedView keeps one view per id and could not tell the blocks apart.
        val value1: View = mView.findViewById<View>(R.id.value1)
        val medalImage1 = value1.findViewById<View>(R.id.iv_medal) as ImageView
        val signImage1 = value1.findViewById<View>(R.id.iv_sign) as ImageView
        val levelTv1 = value1.findViewById<View>(R.id.tv_level) as TextView
        (value1.findViewById<View>(R.id.tv_value) as TextView).text = getString(R.string.charm_value)
        val value2: View = mView.findViewById<View>(R.id.value2)
        val medalImage2 = value2.findViewById<View>(R.id.iv_medal) as ImageView
        val signImage2 = value2.findViewById<View>(R.id.iv_sign) as ImageView
        val levelTv2 = value2.findViewById<View>(R.id.tv_level) as TextView
        (value2.findViewById<View>(R.id.tv_value) as TextView).text = getString(R.string.rich_value)
        val value3: View = mView.findViewById<View>(R.id.value3)
        val medalImage3 = value3.findViewById<View>(R.id.iv_medal) as ImageView
        val signImage3 = value3.findViewById<View>(R.id.iv_sign) as ImageView
        val levelTv3 = value3.findViewById<View>(R.id.tv_level) as TextView
        (value3.findViewById<View>(R.id.tv_value) as TextView).text = getString(R.string.exp_value)
        // Each helper maps a level number to medal and sign images. The label is the raw number
        // after "lV.", so charm level 12 reads "lV.12". The last argument of openLevel picks the
        // level kind: 1 charm, 2 wealth, 3 platform.
        val charmLevel = CharmLevelHelper.levelOf(userInfo.charmLevel)
        medalImage1.setImageResource(charmLevel.medalRes)
        signImage1.setImageResource(charmLevel.signRes)
        levelTv1.text = "lV." + userInfo.charmLevel
        medalImage1.setOnClickListener { DeepLinkHandler.openLevel(attachedContext, userInfo.id, 1) }
        val wealthLevel = WealthLevelHelper.levelOf(userInfo.wealthLevel)
        medalImage2.setImageResource(wealthLevel.medalRes)
        signImage2.setImageResource(wealthLevel.signRes)
        levelTv2.text = "lV." + userInfo.wealthLevel
        medalImage2.setOnClickListener { DeepLinkHandler.openLevel(attachedContext, userInfo.id, 2) }
        val platformLevel = PlatformLevelHelper.levelOf(userInfo.platformLevel)
        medalImage3.setImageResource(platformLevel.medalRes)
        signImage3.setImageResource(platformLevel.signRes)
        levelTv3.text = "lV." + userInfo.platformLevel
        medalImage3.setOnClickListener { DeepLinkHandler.openLevel(attachedContext, userInfo.id, 3) }
        // Runs after userInfo is stored, because loadGiftWall reads its id.
        loadGiftWall()
        // The fans rank is fetched only while its row is visible. The !! throws if the layout has
        // no fansRankLayout.
        if (findCachedView(R.id.fansRankLayout)!!.visibility == View.VISIBLE) {
            loadFansRankList()
        }
    }

    /**
     * Fetches the bound user's fans ranking and draws up to three avatars. autoDisposeFor ties the
     * subscription to this fragment.
     */
    private fun loadFansRankList() {
        UserApi.instance.getFansRankList(userInfo!!.id, 0, 1, 3)
            .`as`(RxTransformers.autoDisposeFor(this))
            .subscribe(object : ApiObserver<FansRankListResult?>() {
                public override fun onSuccess(itemData: FansRankListResult?) {
                    // A null body leaves the avatars and fansRankList unchanged.
                    itemData ?: return
                    // An empty ranking clears all three slots but does not replace fansRankList.
                    if (itemData.result.isNotEmpty()) {
                        itemData.userId = userInfo!!.id
                        fansRankList = itemData
                        // Slots past the end of the list are cleared with resource 0. With two
                        // entries, slot 3 is cleared while slots 2 and 1 are loaded.
                        if (itemData.result.size > 2) {
                            // mysteryFlag 2 shows the fixed mystery avatar in place of the fan's
                            // own picture.
                            if (itemData.result[2].mysteryFlag == 2) {
                                (findCachedView(R.id.fansAvatar3) as HImageView).setImageResource(R.mipmap.ic_mystery_man_avatar)
                            } else {
                                ImageLoader.loadImage(
                                    attachedContext,
                                    findCachedView(R.id.fansAvatar3) as HImageView,
                                    NumberUtils.getImageUrl(itemData.result[2].headImg)
                                )
                            }
                        } else {
                            (findCachedView(R.id.fansAvatar3) as HImageView).setImageResource(0)
                        }
                        if (itemData.result.size > 1) {
                            if (itemData.result[1].mysteryFlag == 2) {
                                (findCachedView(R.id.fansAvatar2) as HImageView).setImageResource(R.mipmap.ic_mystery_man_avatar)
                            } else {
                                ImageLoader.loadImage(
                                    attachedContext,
                                    findCachedView(R.id.fansAvatar2) as HImageView,
                                    NumberUtils.getImageUrl(itemData.result[1].headImg)
                                )
                            }
                        } else {
                            (findCachedView(R.id.fansAvatar2) as HImageView).setImageResource(0)
                        }
                        // Index 0 is always present here, because the list was checked to be
                        // non-empty.
                        if (itemData.result[0].mysteryFlag == 2) {
                            (findCachedView(R.id.fansAvatar1) as HImageView).setImageResource(R.mipmap.ic_mystery_man_avatar)
                        } else {
                            ImageLoader.loadImage(
                                attachedContext,
                                findCachedView(R.id.fansAvatar1) as HImageView,
                                NumberUtils.getImageUrl(itemData.result[0].headImg)
                            )
                        }
                    } else {
                        (findCachedView(R.id.fansAvatar1) as HImageView).setImageResource(0)
                        (findCachedView(R.id.fansAvatar2) as HImageView).setImageResource(0)
                        (findCachedView(R.id.fansAvatar3) as HImageView).setImageResource(0)
                    }
                }

                // The avatars are kept only when the cached ranking belongs to the bound user. If
                // there is none, or it was fetched for another user, the slots are cleared so no
                // other user's fans stay on screen.
                public override fun onError(e: HttpErrorException) {
                    if (fansRankList == null || !(fansRankList!!.userId == userInfo!!.id)) {
                        (findCachedView(R.id.fansAvatar1) as HImageView).setImageResource(0)
                        (findCachedView(R.id.fansAvatar2) as HImageView).setImageResource(0)
                        (findCachedView(R.id.fansAvatar3) as HImageView).setImageResource(0)
                    }
                }
            })
    }

    /**
     * Returns the first entry of the comma-separated headimgUrl: "a.jpg,b.jpg" gives "a.jpg". It
     * returns "" when no user is bound or the field is null or empty. The gift rank dialog
     * receives this as the owner's picture.
     */
    private val firstHeadImg: String
        get() {
            if (userInfo == null) return ""
            val headImgList: MutableList<String> = ArrayList()
            val headimgUrl = userInfo!!.headimgUrl
            if (headimgUrl != null && headimgUrl.isNotEmpty()) headImgList.addAll(
                headimgUrl.split(","))
            if (headImgList.size <= 0) {
                return ""
            }
            return headImgList[0]
        }

    /**
     * Builds the grid adapter for gifts the user has received. Each cell shows the gift, its
     * optional label and the giver's avatar.
     */
    private fun createHaverGiftAdapter(): BaseQuickAdapter<HaverGiftResult, BaseViewHolder> {
        return object : BaseQuickAdapter<HaverGiftResult, BaseViewHolder>(R.layout.user_item_main_gift) {
            public override fun convert(helper: BaseViewHolder, item: HaverGiftResult) {
                ImageLoader.loadWithPlaceholder(
                    attachedContext,
                    helper.getView<ImageView>(R.id.iv_gift),
                    item.giftImgUrl,
                    R.color.color_f2f2f2
                )
                helper.setText(R.id.tv_gift_name, item.giftName)
                // The label chip is hidden when lableName is null or empty and shown with the
                // label otherwise. Both branches set visibility because cells are recycled.
                if (TextUtils.isEmpty(item.lableName)) {
                    helper.getView<View>(R.id.tv_sign).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.tv_sign).visibility = View.VISIBLE
                    helper.setText(R.id.tv_sign, item.lableName)
                }

                // An empty giveUserId or "0" counts as no giver: the placeholder text shows and
                // the giver row hides.
                if (TextUtils.isEmpty(item.giveUserId) || item.giveUserId == "0") {
                    helper.getView<View>(R.id.tv_no_person).visibility = View.VISIBLE
                    helper.getView<View>(R.id.ll_user).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.tv_no_person).visibility = View.GONE
                    helper.getView<View>(R.id.ll_user).visibility = View.VISIBLE
                    // mysteryFlag 2 shows the fixed mystery avatar in place of the giver's own
                    // picture.
                    if (item.mysteryFlag == 2) {
                        ImageLoader.loadResource(
                            attachedContext,
                            helper.getView<ImageView>(R.id.iv_head),
                            R.mipmap.ic_mystery_man_avatar
                        )
                    } else {
                        ImageLoader.loadImage(
                            attachedContext,
                            helper.getView<ImageView>(R.id.iv_head),
                            NumberUtils.getImageUrl(item.headimgUrl)
                        )
                    }
                }

                // While the received-gift info card is showing, a tap on a cell only hides the
                // card. Otherwise it opens the ranking dialog for this gift with the profile
                // owner's id, nickname and first head image. The listener is set again on each
                // bind, so it captures the current item.
                helper.getView<View>(R.id.fl_gift_rank).setOnClickListener {
                    if ((findCachedView(R.id.haverGiftInfoCard) as CardView).isShown) {
                        (findCachedView(R.id.haverGiftInfoCard) as CardView).visibility = View.GONE
                    } else {
                        GiftRankDialog.showDialog(
                            attachedContext,
                            userInfo!!.id.toString(), item.giftId, item.giftName,
                            item.giftImgUrl,
                            nickname,
                            firstHeadImg
                        )
                    }
                }
            }
        }
    }

    /**
     * Empty string when no user is bound or the nickname is null.
     */
    private val nickname: String?
        get() = if (userInfo == null || userInfo!!.nickname == null) "" else userInfo?.nickname

    /**
     * Builds the grid adapter for gifts not yet received. Cells show the gift and its label but no
     * giver, and the image URL goes through getImageUrl.
     */
    private fun createNoHaverGiftAdapter(): BaseQuickAdapter<NoHaverGiftResult, BaseViewHolder> {
        return object : BaseQuickAdapter<NoHaverGiftResult, BaseViewHolder>(R.layout.user_item_main_gift2) {
            public override fun convert(helper: BaseViewHolder, item: NoHaverGiftResult) {
                ImageLoader.loadWithPlaceholder(
                    attachedContext,
                    helper.getView<ImageView>(R.id.iv_gift),
                    NumberUtils.getImageUrl(item.giftImgUrl),
                    R.color.color_f2f2f2
                )
                helper.setText(R.id.tv_gift_name, item.giftName)
                if (TextUtils.isEmpty(item.lableName)) {
                    helper.getView<View>(R.id.tv_sign).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.tv_sign).visibility = View.VISIBLE
                    helper.setText(R.id.tv_sign, item.lableName)
                }

                // Same tap rule as the received grid, checked against the not-yet-received info
                // card.
                helper.getView<View>(R.id.fl_gift_rank).setOnClickListener {
                    if ((findCachedView(R.id.noHaverGiftInfoCard) as CardView).isShown) {
                        (findCachedView(R.id.noHaverGiftInfoCard) as CardView).visibility = View.GONE
                    } else {
                        GiftRankDialog.showDialog(
                            attachedContext,
                            userInfo!!.id.toString(), item.giftId, item.giftName,
                            item.giftImgUrl,
                            nickname,
                            firstHeadImg
                        )
                    }
                }
            }
        }
    }

    /**
     * Fetches the gift wall and fills the received section, then the not-yet-received section. The
     * subscription uses autoDisposeCurrent rather than the fragment-bound transformer used for the
     * fans ranking.
     */
    private fun loadGiftWall() {
        UserApi.instance.getGift(userInfo!!.id)
            .`as`(RxTransformers.autoDisposeCurrent())
            .subscribe(object : ApiObserver<GiftWall?>() {
                public override fun onError(e: HttpErrorException) {
                    // Error code 1 is not toasted; every other code shows its message.
                    if (e.code != 1) {
                        ToastUtil.show(e.message)
                    }
                }

                public override fun onSuccess(itemData: GiftWall?) {
                    if (itemData != null) {
                        // The labelled run block lets return@haver skip the empty-hint code once
                        // the received list has items, while still going on to the second section.
                        run haver@{
                            val haverGifts = itemData.haverGiftResultMap
                            if (haverGifts != null) {
                                (findCachedView(R.id.haverGiftCount) as AppCompatTextView).text = haverGifts.total.toString()
                                // setList is called before the size check, so the grid matches the
                                // response even when the list is empty.
                                haverGiftAdapter.setList(haverGifts.haverGiftResult)
                                val haverList = haverGifts.haverGiftResult
                                if (haverList != null && haverList.size > 0) {
                                    (findCachedView(R.id.haverGiftEmpty) as TextView).visibility = View.GONE
                                    // More than 8 gifts means more than two rows in the
                                    // four-column grid, so the more controls are shown and wired
                                    // to onClick. Otherwise they are hidden and their listeners
                                    // removed.
                                    if (haverList.size > 8) {
                                        // The text half of the more control stays hidden in
                                        // right-to-left languages; the icon shows either way.
                                        if (!FormatUtil.isRtlLanguage()) (findCachedView(R.id.tv_more) as AppCompatTextView).visibility = View.VISIBLE
                                        (findCachedView(R.id.more_icon) as AppCompatImageView).visibility = View.VISIBLE
                                        (findCachedView(R.id.more_icon) as AppCompatImageView).setOnClickListener(this@UserMainAboutFragment)
                                        (findCachedView(R.id.tv_more) as AppCompatTextView).setOnClickListener(this@UserMainAboutFragment)
                                    } else {
                                        (findCachedView(R.id.tv_more) as AppCompatTextView).visibility = View.GONE
                                        (findCachedView(R.id.more_icon) as AppCompatImageView).visibility = View.GONE
                                        (findCachedView(R.id.more_icon) as AppCompatImageView).setOnClickListener(null)
                                        (findCachedView(R.id.tv_more) as AppCompatTextView).setOnClickListener(null)
                                    }
                                    return@haver
                                }
                            }
                            // No received gifts: show the empty hint
                            (findCachedView(R.id.tv_more) as AppCompatTextView).visibility = View.GONE
                            (findCachedView(R.id.more_icon) as AppCompatImageView).visibility = View.GONE
                            (findCachedView(R.id.haverGiftEmpty) as TextView).visibility = View.VISIBLE
                            (findCachedView(R.id.more_icon) as AppCompatImageView).setOnClickListener(null)
                            (findCachedView(R.id.tv_more) as AppCompatTextView).setOnClickListener(null)
                        }
                        // The do-while(false) block groups the second section. Its plain return
                        // leaves onSuccess entirely and skips the empty-hint lines after it, so
                        // any code added after those lines would also be skipped whenever the list
                        // has items.
                        do {
                            val noHaverGifts = itemData.noHaverGiftResultMap
                            if (noHaverGifts != null) {
                                (findCachedView(R.id.noHaverGiftCount) as AppCompatTextView).text = noHaverGifts.total.toString()
                                noHaverGiftAdapter.setList(noHaverGifts.noHaverGiftResult)
                                val noHaverList = noHaverGifts.noHaverGiftResult
                                if (noHaverList != null && noHaverList.size > 0) {
                                    (findCachedView(R.id.noHaverGiftEmpty) as TextView).visibility = View.GONE
                                    if (noHaverList.size > 8) {
                                        if (!FormatUtil.isRtlLanguage()) (findCachedView(R.id.tv_more2) as AppCompatTextView).visibility = View.VISIBLE
                                        (findCachedView(R.id.more_icon2) as AppCompatImageView).visibility = View.VISIBLE
                                        (findCachedView(R.id.tv_more2) as AppCompatTextView).setOnClickListener(this@UserMainAboutFragment)
                                        (findCachedView(R.id.more_icon2) as AppCompatImageView).setOnClickListener(this@UserMainAboutFragment)
                                    } else {
                                        (findCachedView(R.id.tv_more2) as AppCompatTextView).visibility = View.GONE
                                        (findCachedView(R.id.more_icon2) as AppCompatImageView).visibility = View.GONE
                                        (findCachedView(R.id.tv_more2) as AppCompatTextView).setOnClickListener(null)
                                        (findCachedView(R.id.more_icon2) as AppCompatImageView).setOnClickListener(null)
                                    }
                                    return
                                }
                            }
                        } while (false)
                        (findCachedView(R.id.tv_more2) as AppCompatTextView).visibility = View.GONE
                        (findCachedView(R.id.more_icon2) as AppCompatImageView).visibility = View.GONE
                        (findCachedView(R.id.noHaverGiftEmpty) as TextView).visibility = View.VISIBLE
                        (findCachedView(R.id.tv_more2) as AppCompatTextView).setOnClickListener(null)
                        (findCachedView(R.id.more_icon2) as AppCompatImageView).setOnClickListener(null)
                    }
                }
            })
    }

    /**
     * Sets up both gift grids with four columns and creates the lateinit adapters. Gift wall
     * responses call setList on them, so this must run before one arrives. A tap on the content
     * area hides both info cards.
     */
    override fun initView(view: View?) {
        val haverRecyclerView = findCachedView(R.id.haverGiftList) as RecyclerView
        haverRecyclerView.layoutManager = GridLayoutManager(attachedContext, 4)
        haverGiftAdapter = createHaverGiftAdapter()
        haverRecyclerView.adapter = haverGiftAdapter
        val noHaverRecyclerView = findCachedView(R.id.noHaverGiftList) as RecyclerView
        noHaverRecyclerView.layoutManager = GridLayoutManager(attachedContext, 4)
        noHaverGiftAdapter = createNoHaverGiftAdapter()
        noHaverRecyclerView.adapter = noHaverGiftAdapter
        (findCachedView(R.id.contentLayout) as ConstraintLayout).setOnClickListener {
            (findCachedView(R.id.haverGiftInfoCard) as CardView).visibility = View.GONE
            (findCachedView(R.id.noHaverGiftInfoCard) as CardView).visibility = View.GONE
        }
        (findCachedView(R.id.haverGiftInfoIcon) as AppCompatImageView).setOnClickListener {
            // isShown is true only when the card and all its ancestors are visible, so the icon
            // toggles the card according to what is actually on screen.
            if ((findCachedView(R.id.haverGiftInfoCard) as CardView).isShown) {
                (findCachedView(R.id.haverGiftInfoCard) as CardView).visibility = View.GONE
            } else {
                (findCachedView(R.id.haverGiftInfoCard) as CardView).visibility = View.VISIBLE
            }
        }
        (findCachedView(R.id.noHaverGiftInfoIcon) as AppCompatImageView).setOnClickListener {
            // Same toggle for the not-yet-received info card.
            if ((findCachedView(R.id.noHaverGiftInfoCard) as CardView).isShown) {
                (findCachedView(R.id.noHaverGiftInfoCard) as CardView).visibility = View.GONE
            } else {
                (findCachedView(R.id.noHaverGiftInfoCard) as CardView).visibility = View.VISIBLE
            }
        }
        // Opens the full fans list for the bound user. A tap before bindUserInfo throws on
        // userInfo!!.
        findCachedView(R.id.fansRankLayout)!!.setOnClickListener {
            FansRankListActivity.start(attachedContext, userInfo!!.id)
        }
    }

    override fun initData() {}

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Stores visible as the opposite of hidden.
        isFragmentVisible = !hidden
    }

    /**
     * Disposes the request only if one is held and still live, then drops the reference. A second
     * call does nothing.
     */
    private fun disposeRequest() {
        if (requestDisposable != null && !requestDisposable!!.isDisposed) {
            requestDisposable?.dispose()
            requestDisposable = null
        }
    }

    override fun getLayoutId(): Int =
        R.layout.user_fragment_main_about_new

    override fun onResume() {
        super.onResume()
    }

    /**
     * Drops every cached view. This is needed once the view hierarchy is gone, because the cached
     * views belong to it.
     */
    fun clearFindViewCache() {
        viewCache.clear()
    }

    /**
     * A tap on either the text or the icon of a more control flips its grid. An expanded frame
     * wraps its content and shows "up"; a collapsed one goes back to 268dp and shows "down". v!!
     * assumes a non-null view.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_more, R.id.more_icon -> {
                if (!haverGiftExpanded) {
                    haverGiftExpanded = true
                    (findCachedView(R.id.tv_more) as AppCompatTextView).text = getString(R.string.up)
                    (findCachedView(R.id.more_icon) as AppCompatImageView).setImageResource(R.mipmap.gift_more_up)
                    // WRAP_CONTENT lets the frame grow to fit the full grid.
                    setFrameHeight(R.id.haverGiftFrame, ViewGroup.LayoutParams.WRAP_CONTENT)
                } else {
                    haverGiftExpanded = false
                    (findCachedView(R.id.tv_more) as AppCompatTextView).text = getString(R.string.down)
                    (findCachedView(R.id.more_icon) as AppCompatImageView).setImageResource(R.mipmap.gift_more_down)
                    setFrameHeight(R.id.haverGiftFrame, DensityUtil.dp2px(268f))
                }
            }

            R.id.tv_more2, R.id.more_icon2 -> {
                if (!noHaverGiftExpanded) {
                    noHaverGiftExpanded = true
                    (findCachedView(R.id.tv_more2) as AppCompatTextView).text = getString(R.string.up)
                    (findCachedView(R.id.more_icon2) as AppCompatImageView).setImageResource(R.mipmap.gift_more_up)
                    setFrameHeight(R.id.noHaverGiftFrame, ViewGroup.LayoutParams.WRAP_CONTENT)
                } else {
                    noHaverGiftExpanded = false
                    (findCachedView(R.id.tv_more2) as AppCompatTextView).text = getString(R.string.down)
                    (findCachedView(R.id.more_icon2) as AppCompatImageView).setImageResource(R.mipmap.gift_more_down)
                    setFrameHeight(R.id.noHaverGiftFrame, DensityUtil.dp2px(268f))
                }
            }
            else -> {}
        }
    }

    /**
     * The frame must be an HFrameLayout inside a ConstraintLayout, or the casts throw. Assigning
     * the params back makes the view lay itself out again with the new height.
     */
    private fun setFrameHeight(resId: Int, height: Int) {
        val layoutParams = (findCachedView(resId) as HFrameLayout).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = height
        (findCachedView(resId) as HFrameLayout).layoutParams = layoutParams
    }

    /** Looks up a view in the fragment's root by id, caching every hit. */
    fun findCachedView(resId: Int): View? {
        // Only hits are cached, so a miss is looked up again on the next call.
        var view: View? = viewCache[resId]
        if (view != null) {
            return view
        }
        // Null before the view is created or after it is destroyed.
        val root = this.view ?: return null
        view = root.findViewById(resId)
        if (view != null) {
            viewCache[resId] = view
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the held request when the fragment is destroyed.
        disposeRequest()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the cache so a recreated view never returns views from the old hierarchy.
        clearFindViewCache()
    }
}
