/*
 * Shows one noble tier's page: a header for the tier, a two-column grid of seventeen privilege
 * tiles, a price or renewal block and an open button. initView reads the tier and purchase context
 * from the arguments bundle written by newInstance. It then draws the header, fills the tile list
 * with lock states taken from the tier number, and asks NobleCenterApi for the tier's data. When
 * that arrives, the server's per-feature flags replace the tier-based icons and several tile texts
 * are recomputed; updateStatus then picks a purchase, renewal or hidden price view by comparing
 * the session's noble level with the page's. The tile list is addressed by fixed index throughout,
 * so its order in buildItems is shared by the response handler, onItemClick and updateNoticeText.
 */
package com.live.voice_room.bussness.user.nobleCenter.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.user.anchorCenter.data.bean.NobleItemViewVo
import com.live.voice_room.bussness.user.anchorCenter.data.bean.NobleType
import com.live.voice_room.bussness.user.nobleCenter.data.NobleCenterApi
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleRecord
import com.live.voice_room.bussness.user.nobleCenter.dialog.MysteryMenDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleDynamicBgPreviewDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleFeaturePreviewDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleOpenNewDialog
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.nanjg.nfgy.R
import app.link.NumberUtils
import app.link.UserSession
import net.ApiObserver
import app.util.ClickGuard
import app.util.FormatUtil
import app.util.ToastUtil
import app.view.setSafeClickListener
import androidx.core.text.HtmlCompat

/**
 * A fragment with no real presenter. All state lives in the fields below, which are filled from
 * the arguments bundle in initView and from the server response in requestNobleData.
 */
class NobleNewFragment : HFragment<HMvpPresenter<*>>() {


    /**
     * Server data for the tier shown, or null until the request succeeds or when it returns null.
     * onItemClick reads backdropAnimations from it, and updateStatus and updateNoticeText return
     * early or fall back to empty text while it is null.
     */
    private var nobleType: NobleType? = null
    /**
     * An id of 0 (the default when the key is missing) makes onOpenClick open the purchase dialog
     * with only the tier. Any other value also passes the id, text and uri.
     */
    private var nobleId = 0L
    /**
     * The tier number from 1 to 5. It picks the header art, the server request and which tiles
     * start unlocked. A value outside 1..5 leaves the header untouched, and all tier-gated tiles
     * stay locked unless it is above 5.
     */
    private var type = 1
    private var record: NobleRecord? = null
    /**
     * Number of server-side features whose status marks them as enabled. It is reset to 0 on each
     * successful response so that repeated loads do not add up, and it is shown against items.size
     * in tv_noble_unlock.
     */
    private var featureCount = 0;
    /**
     * Passed to updateStatus and formatted with NumberUtils.formatTime as the due date in the
     * renewal view. It defaults to 0 when the argument is missing.
     */
    private var ext: Long = 0

    /**
     * Exactly seventeen entries after buildItems, at indexes 0..16. The response handler writes to
     * every index, so it must run only after buildItems has filled the list.
     */
    private var items: ArrayList<NobleItemViewVo> = ArrayList(16)
    /**
     * Created fresh in each buildItems call. It is null before the first one, which is why every
     * use goes through a safe call.
     */
    private var adapter: NobleItemAdapter? = null

    /**
     * Both strings are forwarded unchanged to NobleOpenNewDialog when nobleId is non-zero.
     */
    private var text: String? = ""
    private var uri: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_noble_new
    }

    /**
     * Order matters here: the fields must be read from the arguments before updateHeader and
     * buildItems use type. buildItems must fill the list before requestNobleData's callback
     * indexes it.
     */
    override fun initView(view: View?) {
        // Without arguments, every field keeps its default, so the page shows tier 1 with a zero
        // id and no due date.
        arguments?.let {
            type = it.getInt("key_type", 1)
            nobleId = it.getLong("key_id")
            text = it.getString("key_text")
            uri = it.getString("key_uri")
            // Anything that is not a NobleRecord, including a missing key, leaves record null
            // instead of failing a cast.
            val serializable = it.getSerializable("key_data")
            record = if (serializable is NobleRecord) {
                serializable
            } else {
                null
            }

            ext = it.getLong("key_ext", 0)
        }
        // The safe click listener lets the open button reach onOpenClick only through
        // setSafeClickListener's guard.
        val tvOpenBtn = requireView().findViewById<HTextView>(R.id.tv_open)
        tvOpenBtn.setSafeClickListener {
            onOpenClick(it)
        }
        // Sets the static tier art and button text first. updateStatus may overwrite the button
        // text later, after the server responds.
        updateHeader()


        buildItems()
        // The response is tied to this fragment's lifecycle through autoDisposeFor. A response
        // that arrives after disposal therefore does not reach the callbacks.
        requestNobleData()
    }

    override fun initData() {
    }


    /**
     * Pure tier-based decoration that needs no server data. Each branch sets the open-button label
     * as the noble_open2 prefix plus that tier's name, plus the tier's image.
     */
    private fun updateHeader() {
        val context = requireContext()
        val ivCar = requireView().findViewById<AppCompatImageView>(R.id.iv_car_bg)
        // The car background goes through FormatUtil.setMirroredImage instead of a plain
        // setImageResource, so its orientation can follow the layout direction.
        FormatUtil.setMirroredImage(context, ivCar, R.mipmap.noble_view_2)

        // Only tiers 4 and 5 change tv_noble_title, so tiers 1 to 3 keep whatever title the layout
        // defines. Any type outside 1..5 matches no branch and changes nothing.
        when (type) {
            1 -> {
                requireView().findViewById<HTextView>(R.id.tv_open)
                    .setText(getString(R.string.noble_open2) + getString(R.string.noble_1))
                requireView().findViewById<AppCompatImageView>(R.id.iv_noble_img)
                    .setImageResource(R.mipmap.noble_11)
            }

            2 -> {
                requireView().findViewById<HTextView>(R.id.tv_open)
                    .setText(getString(R.string.noble_open2) + getString(R.string.noble_2))
                requireView().findViewById<AppCompatImageView>(R.id.iv_noble_img)
                    .setImageResource(R.mipmap.noble_22)
            }

            3 -> {
                requireView().findViewById<HTextView>(R.id.tv_open)
                    .setText(getString(R.string.noble_open2) + getString(R.string.noble_3))
                requireView().findViewById<AppCompatImageView>(R.id.iv_noble_img)
                    .setImageResource(R.mipmap.noble_33)
            }

            4 -> {
                requireView().findViewById<HTextView>(R.id.tv_open)
                    .setText(getString(R.string.noble_open2) + getString(R.string.noble_4))
                requireView().findViewById<AppCompatImageView>(R.id.iv_noble_img)
                    .setImageResource(R.mipmap.noble_44)
                requireView().findViewById<AppCompatTextView>(R.id.tv_noble_title)
                    .setText(getString(R.string.noble_txt_4))
            }

            5 -> {
                requireView().findViewById<HTextView>(R.id.tv_open)
                    .setText(getString(R.string.noble_open2) + getString(R.string.noble_5))
                requireView().findViewById<AppCompatImageView>(R.id.iv_noble_img)
                    .setImageResource(R.mipmap.noble_55)
                requireView().findViewById<AppCompatTextView>(R.id.tv_noble_title)
                    .setText(getString(R.string.noble_txt_3))
            }

        }

    }

    /**
     * Each tile's first argument is its unlocked flag, and its icon is the n-prefixed resource
     * when unlocked or the nn-prefixed one when locked. Tiles 0..7 are open on every tier, 8..9
     * from tier 2, 10..13 from tier 3, and 14..16 from tier 4. For example, type 3 unlocks tiles 0
     * to 13 and locks the last three.
     */
    private fun buildItems() {
        // The pager can add this same instance again with a new view.
        items.clear()
        items.add(
            NobleItemViewVo(
                true, getString(R.string.noble_t_1),
                R.mipmap.n1, getString(R.string.noble_t_11)
            )
        )
        items.add(
            NobleItemViewVo(
                true, getString(R.string.noble_t_2),
                R.mipmap.n2, getString(R.string.noble_t_22)
            )
        )
        items.add(
            NobleItemViewVo(
                true, getString(R.string.noble_t_3),
                R.mipmap.n3, getString(R.string.noble_t_33)
            )
        )
        items.add(
            NobleItemViewVo(
                true, getString(R.string.noble_t_4),
                R.mipmap.n4, getString(R.string.noble_t_44)
            )
        )
        items.add(
            NobleItemViewVo(
                true, getString(R.string.noble_t_5),
                R.mipmap.n5, getString(R.string.noble_t_55)
            )
        )
        items.add(
            NobleItemViewVo(
                true, getString(R.string.noble_t_6),
                R.mipmap.n6, getString(R.string.noble_t_66)
            )
        )
        items.add(
            NobleItemViewVo(
                true, getString(R.string.noble_t_7),
                R.mipmap.n7, getString(R.string.noble_t_77)
            )
        )
        items.add(
            NobleItemViewVo(
                true, getString(R.string.noble_t_8),
                R.mipmap.n8, getString(R.string.noble_t_88)
            )
        )
        // Index 8 is the dynamic background tile. onItemClick opens NobleDynamicBgPreviewDialog
        // for it, and the response handler sets its icon from backdropStatus.
        items.add(
            NobleItemViewVo(
                type >= 2, getString(R.string.noble_t_16),
                if (type >= 2) {
                    R.mipmap.n16
                } else {
                    R.mipmap.nn16
                }, getString(R.string.noble_t_1616)
            )
        )
        items.add(
            NobleItemViewVo(
                type >= 2, getString(R.string.noble_t_9),
                if (type >= 2) {
                    R.mipmap.n9
                } else {
                    R.mipmap.nn9
                }, getString(R.string.noble_t_99)
            )
        )

        items.add(
            NobleItemViewVo(
                type >= 3, getString(R.string.noble_t_10),
                if (type >= 3) {
                    R.mipmap.n10
                } else {
                    R.mipmap.nn10
                }, getString(R.string.noble_t_1010)
            )
        )
        items.add(
            NobleItemViewVo(
                type >= 3, getString(R.string.noble_t_11_),
                if (type >= 3) {
                    R.mipmap.n11
                } else {
                    R.mipmap.nn11
                }, getString(R.string.noble_t_1111)
            )
        )
        items.add(
            NobleItemViewVo(
                type >= 3, getString(R.string.noble_t_12),
                if (type >= 3) {
                    R.mipmap.n12
                } else {
                    R.mipmap.nn12
                }, getString(R.string.noble_t_1212)
            )
        )

        // Index 13 carries a quantity in its description: 5, 10 or 20 for tiers 3, 4 and 5, and
        // the noble_t_1717_1 text otherwise. Once data arrives, the handler replaces this with the
        // server's quantity.
        items.add(
            NobleItemViewVo(
                type >= 3, getString(R.string.str_thousand_msg),
                if (type >= 3) {
                    R.mipmap.n17
                } else {
                    R.mipmap.nn17
                },
                when (type) {
                    3 -> {
                        getString(R.string.noble_t_1717_2, "5")
                    }

                    4 -> {
                        getString(R.string.noble_t_1717_2, "10")
                    }

                    5 -> {
                        getString(R.string.noble_t_1717_2, "20")
                    }

                    else -> {
                        getString(R.string.noble_t_1717_1)
                    }
                }
            )
        )

        // Index 14 opens MysteryMenDialog from onItemClick for tier 4 and above. Its icon is later
        // driven by mysteryManStatus.
        items.add(
            NobleItemViewVo(
                type >= 4, getString(R.string.str_hide_person),
                if (type >= 4) {
                    R.mipmap.n18
                } else {
                    R.mipmap.nn18
                }, getString(R.string.str_switch_low_mode)
            )
        )
        items.add(
            NobleItemViewVo(
                type >= 4, getString(R.string.noble_t_13),
                if (type >= 4) {
                    R.mipmap.n13
                } else {
                    R.mipmap.nn13
                }, getString(R.string.noble_t_1313)
            )
        )
        items.add(
            NobleItemViewVo(
                type >= 4, getString(R.string.noble_t_15),
                if (type >= 4) {
                    R.mipmap.n15
                } else {
                    R.mipmap.nn15
                }, getString(R.string.noble_t_1515)
            )
        )

        // The grid has two columns, so the 17 tiles fill 9 rows with the last row half empty.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_list)
        val layoutManager = GridLayoutManager(context, 2)
        recyclerView.layoutManager = layoutManager
        adapter = NobleItemAdapter()
        // A new adapter and listener are attached on every call, so a rebuilt view never keeps the
        // previous view's adapter.
        adapter?.setOnItemClickListener { adapter, view, position ->
            onItemClick(
                adapter, view, position
            )
        }
        recyclerView.adapter = adapter
        // Renders the tier-based defaults at once. The response handler later changes icons and
        // texts on the same objects and calls setList again.
        adapter?.setList(items)
    }

    /**
     * Only positions 4, 5, 6, 8, 9 and 14 react to taps; every other tile returns without doing
     * anything. Positions 8, 9 and 14 also return early when the page's tier is below the level
     * that unlocks them.
     */
    private fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Drops rapid repeat taps before anything is opened.
        if (ClickGuard.isFastClick()) {
            return
        }

        // Guards against a position past the end of the list if the adapter and items ever differ
        // in size.
        if (position >= items.size) {
            return
        }

        // Grid position -> page of the feature preview dialog
        val index = when (position) {
            4 -> 2
            5 -> {
                0
            }

            6 -> {
                3
            }

            // The mystery-person tile opens its own dialog and returns, so the feature preview
            // below is never shown for it.
            14 -> {
                if (type < 4) {
                    return
                }
                MysteryMenDialog.show(context)
                return
            }

            // The background preview receives nobleType?.backdropAnimations, which is null when
            // the request has not succeeded yet.
            8 -> {
                if (type < 2) {
                    return
                }
                NobleDynamicBgPreviewDialog.show(
                    childFragmentManager,
                    type, nobleType?.backdropAnimations
                )
                return
            }

            // The card tile opens preview page 1, but only from tier 2 upward.
            9 -> {
                if (type < 2) {
                    return
                }
                1
            }

            else -> return
        }


        // Reached only with index 0 to 3, from positions 5, 9, 4 and 6 in that order.
        showFeaturePreview(index)
    }

    /**
     * The purchase dialog gets the nobleId, text and uri only when an id was passed in arguments.
     * A zero id opens it with just the tier.
     */
    private fun onOpenClick(view: View?) {
        if (nobleId == 0L) {
            NobleOpenNewDialog.show(context, type)
        } else {
            NobleOpenNewDialog.show(context, type, nobleId, text, uri)
        }
    }

    /**
     * The dialog receives both the chosen preview page and the page's tier.
     */
    private fun showFeaturePreview(
        index: Int
    ) {
        NobleFeaturePreviewDialog.show(
            childFragmentManager,
            index, type
        )
    }


    /**
     * Requests the tier's data by type. The callback turns each status flag equal to 1 into an
     * unlocked icon and counts the unlocked features. It then rewrites the texts of tiles 3, 7 and
     * 13 and the notice text of tile 6, and finally updates the unlock summary and car area.
     */
    private fun requestNobleData() {
        NobleCenterApi.getInstance()
            .noble(type)
            .`as`(RxTransformers.autoDisposeFor(this))
            .subscribe(object : ApiObserver<NobleType?>() {
                // updateStatus runs before the null check, so it returns early on a null body, and
                // the icons and texts keep the tier-based values from buildItems. The car
                // container and unlock line below still update: the container is hidden and the
                // count reads 0.
                override fun onSuccess(nobleType: NobleType?) {
                    this@NobleNewFragment.nobleType = nobleType
                    // The reset must come before the increments below. Without it, a second
                    // success would add to the previous total.
                    this@NobleNewFragment.featureCount = 0
                    // updateStatus calls updateNoticeText, which writes tile 6's description into
                    // items. This happens before adapter?.setList(items) below, so that text
                    // survives the refresh.
                    updateStatus(ext)
                    if (nobleType != null) {
                        // The server flags override the icon chosen by tier in buildItems. A flag
                        // of 1 shows the unlocked art and any other value shows the locked art,
                        // whatever the page's tier.
                        items[0].icon =
                            if (nobleType.medalStatus == 1) R.mipmap.n1 else R.mipmap.nn1
                        items[1].icon =
                            if (nobleType.approachStatus == 1) R.mipmap.n2 else R.mipmap.nn2
                        items[2].icon = if (nobleType.vipStatus == 1) R.mipmap.n3 else R.mipmap.nn3
                        items[3].icon =
                            if (nobleType.empiricStatus == 1) R.mipmap.n4 else R.mipmap.nn4
                        items[4].icon =
                            if (nobleType.bubbleStatus == 1) R.mipmap.n5 else R.mipmap.nn5
                        items[5].icon =
                            if (nobleType.headimgStatus == 1) R.mipmap.n6 else R.mipmap.nn6
                        items[6].icon =
                            if (nobleType.promotionNoticeStatus == 1) R.mipmap.n7 else R.mipmap.nn7
                        items[7].icon =
                            if (nobleType.rebateStatus == 1) R.mipmap.n8 else R.mipmap.nn8
                        items[8].icon =
                            if (nobleType.backdropStatus == 1) R.mipmap.n16 else R.mipmap.nn16
                        items[9].icon = if (nobleType.cardStatus == 1) R.mipmap.n9 else R.mipmap.nn9
                        items[10].icon =
                            if (nobleType.defenseMuteStatus == 1) R.mipmap.n10 else R.mipmap.nn10
                        items[11].icon =
                            if (nobleType.defenseKickStatus == 1) R.mipmap.n11 else R.mipmap.nn11
                        items[12].icon =
                            if (nobleType.chatSpecialStatus == 1) R.mipmap.n12 else R.mipmap.nn12
                        // Tile 13 has no status flag; a quantity above 0 counts as unlocked.
                        items[13].icon =
                            if (nobleType.quantity > 0) R.mipmap.n17 else R.mipmap.nn17
                        items[14].icon =
                            if (nobleType.mysteryManStatus == 1) R.mipmap.n18 else R.mipmap.nn18
                        items[15].icon =
                            if (nobleType.carStatus == 1) R.mipmap.n13 else R.mipmap.nn13
                        items[16].icon =
                            if (nobleType.customizeLiangStatus == 1) R.mipmap.n15 else R.mipmap.nn15
                        // Seventeen checks, one per tile. For example, a response with only
                        // medalStatus at 1 and quantity 3 gives featureCount 2, shown as 2 against
                        // 17 tiles.
                        if (nobleType.medalStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.approachStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.vipStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.empiricStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.bubbleStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.headimgStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.backdropStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.promotionNoticeStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.rebateStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.cardStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.defenseMuteStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.defenseKickStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.chatSpecialStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.mysteryManStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.carStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        if (nobleType.customizeLiangStatus == 1) {
                            this@NobleNewFragment.featureCount++
                        }
                        // The description takes the server's quantity, converted to a string, in
                        // place of the tier-based 5, 10 or 20 from buildItems. With a quantity of
                        // 0 it falls back to the plain noble_t_1717_1 text.
                        if (nobleType.quantity > 0) {
                            this@NobleNewFragment.featureCount++
                            items[13].desc = getString(R.string.noble_t_1717_2, nobleType.quantity.toString())
                        } else {
                            items[13].desc = getString(R.string.noble_t_1717_1, )
                        }
                        // empiricRadio is multiplied by 100 before formatting. In RTL languages
                        // the format_hundred string goes before the number, after a space; in
                        // other languages it goes after the number.
                        items[3].desc = if (FormatUtil.isRtlLanguage()) {
                            getString(R.string.noble_t_44) + ' ' + getString(R.string.format_hundred) + NumberUtils.formatNumber(
                                nobleType.empiricRadio * 100
                            )
                        } else {
                            getString(R.string.noble_t_44) + NumberUtils.formatNumber(
                                nobleType.empiricRadio * 100
                            ) + getString(
                                R.string.format_hundred
                            )
                        }

                        // The animation plays only when the response has a non-empty carAnimation.
                        // The car_container visibility set after this block follows the same test.
                        if (!TextUtils.isEmpty(nobleType.carAnimation)) {
                            val mp4AlphaPlayView = view!!.findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayView)
                            mp4AlphaPlayView.playAlphaMp4Anim(
                                nobleType.carAnimation,
                                Int.MAX_VALUE, false
                            )
                        }

                        // The renewal price is put into noble_t_88 through String.format. The
                        // literal "100" and format_hundred are then joined in RTL or LTR order,
                        // the same way as tile 3 above.
                        items[7].desc = if (FormatUtil.isRtlLanguage()) {
                            var format: String =
                                getString(R.string.noble_t_88).format(
                                    NumberUtils.formatNumber(
                                        nobleType.renewPrice
                                    )
                                )
                            format + ' ' + getString(
                                R.string.format_hundred,
                            ) + "100"
                        } else {
                            var format: String =
                                getString(R.string.noble_t_88).format(
                                    NumberUtils.formatNumber(
                                        nobleType.renewPrice
                                    )
                                )
                            format + "100" + getString(
                                R.string.format_hundred
                            )
                        }

                        // Pushes all icon and text changes to the grid in one call.
                        adapter?.setList(items)
                    }
                    // This is outside the null check. A null nobleType makes isEmpty true and
                    // hides the container.
                    requireView().findViewById<ConstraintLayout>(R.id.car_container)
                        .setVisibility(
                            if (!TextUtils.isEmpty(nobleType?.carAnimation)) View.VISIBLE else View.GONE
                        )

                    // The total is items.size (17), not the number of tiles unlocked by tier.
                    requireView().findViewById<AppCompatTextView>(R.id.tv_noble_unlock)
                        .setText(getString(R.string.noble_txt_1, featureCount, items.size))
                }

                // A null error or error code 1 is ignored silently. Any other error shows its
                // message as a toast, and the page keeps its tier-based defaults.
                override fun onError(e: HttpErrorException?) {
                    if (e == null || e.code == 1) return
                    ToastUtil.show(e.message)
                }
            })
    }


    /**
     * Chooses one of three layouts. The purchase view applies when the session's level is below
     * the page's tier, or equal to it with nobleOpenType 3. The renewal view applies when the
     * levels are equal otherwise. The price block is hidden when the session's level is higher.
     * For example, a level-2 user sees prices on pages 3 to 5, a renewal on page 2, and no prices
     * on page 1.
     */
    private fun updateStatus(
        ext: Long
    ) {
        // Does nothing until server data exists, so the open button keeps its layout visibility
        // and the header text until then.
        val nobleType = nobleType ?: return
        // The comparison uses the page's tier from the response (nobleType.type), not the type
        // argument.
        val userNobleType: Int = UserSession.getNobleType()
        val pageNobleType = nobleType.type
        requireView().findViewById<HTextView>(R.id.tv_open)
            .setVisibility(View.VISIBLE)
        // Lower level than this page, or same level with open type 3: show the prices
        if (userNobleType < pageNobleType ||
            (userNobleType == pageNobleType && UserSession.nobleOpenType == 3)
        ) {
            requireView().findViewById<TextView>(R.id.tv_noble_des)
                .setTextColor(Color.WHITE)
            requireView().findViewById<TextView>(R.id.tv_noble_des)
                .setText(
                    HtmlCompat.fromHtml(
                        getString(
                            R.string.noble_tt_1,
                            NumberUtils.formatNumber(nobleType.moneyPrice),
                            nobleType.rebateDiamond,
                        ), 0
                    )
                )

            requireView().findViewById<TextView>(R.id.tv_renew_des)
                .setText(
                    HtmlCompat.fromHtml(
                        getString(
                            R.string.noble_tt_2,
                            NumberUtils.formatNumber(nobleType.renewPrice),
                            nobleType.renewRebateDiamond,
                        ), 0
                    )
                )
            // Sets the open-button label again from the response's tier. It matches updateHeader
            // when both tiers agree.
            when (pageNobleType) {
                1 -> {
                    requireView().findViewById<HTextView>(R.id.tv_open)
                        .setText(getString(R.string.noble_open2) + getString(R.string.noble_1))
                }

                2 -> {
                    requireView().findViewById<HTextView>(R.id.tv_open)
                        .setText(getString(R.string.noble_open2) + getString(R.string.noble_2))
                }

                3 -> {
                    requireView().findViewById<HTextView>(R.id.tv_open)
                        .setText(getString(R.string.noble_open2) + getString(R.string.noble_3))
                }

                4 -> {
                    requireView().findViewById<HTextView>(R.id.tv_open)
                        .setText(getString(R.string.noble_open2) + getString(R.string.noble_4))
                }

                5 -> {
                    requireView().findViewById<HTextView>(R.id.tv_open)
                        .setText(getString(R.string.noble_open2) + getString(R.string.noble_5))
                }
            }

            requireView().findViewById<AppCompatTextView>(R.id.tv_update)
                .setVisibility(View.GONE)
            requireView().findViewById<ConstraintLayout>(R.id.ll_price)
                .setVisibility(View.VISIBLE)
            updateNoticeText(false)
        } else if (userNobleType == pageNobleType) {

            // In the renewal branch, tv_noble_des gets a fixed colour and the i_am_noble text in
            // place of the price HTML.
            requireView().findViewById<TextView>(R.id.tv_noble_des)
                .setTextColor(Color.parseColor("#FFE8B881"))
            requireView().findViewById<TextView>(R.id.tv_noble_des)
                .setText(getString(R.string.i_am_noble))

            // The due date is built from the ext argument. Passing 0 still gets formatted by
            // NumberUtils.formatTime.
            requireView().findViewById<TextView>(R.id.tv_renew_des)
                .setText(
                    getString(
                        R.string.due_today,
                        NumberUtils.formatTime(ext, true)
                    )
                )

            // Same-level users see the renew label in place of the "open" label, and tv_update is
            // shown only in this branch.
            requireView().findViewById<HTextView>(R.id.tv_open)
                .setText(getString(R.string.noble_tab_renew))
            requireView().findViewById<AppCompatTextView>(R.id.tv_update)
                .setVisibility(View.VISIBLE)

            requireView().findViewById<ConstraintLayout>(R.id.ll_price)
                .setVisibility(View.VISIBLE)
            updateNoticeText(true)
        } else {
            // For a user above this tier, the price block and tv_update are hidden. The open
            // button was made visible at the top of this method and stays visible.
            requireView().findViewById<ConstraintLayout>(R.id.ll_price)
                .setVisibility(View.GONE)

            requireView().findViewById<AppCompatTextView>(R.id.tv_update)
                .setVisibility(View.GONE)
            updateNoticeText(false)
        }
    }


    /**
     * Picks the promotion notice text for tile 6. With isUpdate true it reads
     * promotionNoticeRenewType and uses the renew tips; otherwise it reads promotionNoticeType and
     * uses the open tips. Values 0 to 4 map to tip0..tip4, and null or any other value gives an
     * empty description.
     */
    private fun updateNoticeText(isUpdate: Boolean) {
        val text: String
        if (isUpdate) {
            // This local type shadows the fragment's type field inside the branch.
            val type = nobleType?.promotionNoticeRenewType
            text = if (type != null && type == 0) {
                getString(
                    R.string.noble_renew_tip0,
                )
            } else if (type != null && type == 1) {
                getString(
                    R.string.noble_renew_tip1,
                )
            } else if (type != null && type == 2) {
                getString(
                    R.string.noble_renew_tip2,
                )
            } else if (type != null && type == 3) {
                getString(
                    R.string.noble_renew_tip3,
                )
            } else if (type != null && type == 4) {
                getString(
                    R.string.noble_renew_tip4,
                )
            } else {
                ""
            }
        } else {
            // Same mapping as the renewal branch, but with the open-notice tips and
            // promotionNoticeType.
            val type = nobleType?.promotionNoticeType
            text = if (type != null && type == 0) {
                getString(
                    R.string.noble_open_tip0,
                )
            } else if (type != null && type == 1) {
                getString(
                    R.string.noble_open_tip1,
                )
            } else if (type != null && type == 2) {
                getString(
                    R.string.noble_open_tip2,
                )
            } else if (type != null && type == 3) {
                getString(
                    R.string.noble_open_tip3,
                )
            } else if (type != null && type == 4) {
                getString(
                    R.string.noble_open_tip4,
                )
            } else {
                ""
            }
        }
        // Writes the text to the fragment's list and to the adapter's entry at index 6, then
        // redraws that row. The grid therefore shows the text even before the handler's setList
        // call.
        items[6].desc = text
        // Reads through adapter?.data, so nothing is written to the adapter when it is still null.
        val value = adapter?.data?.get(6)
        value?.desc = text
        adapter?.notifyItemChanged(6)
    }


    /**
     * Binds each tile's name, description and icon resource. It has no lock flag logic of its own:
     * the lock state shows only through the icon chosen for the item.
     */
    class NobleItemAdapter :
        BaseQuickAdapter<NobleItemViewVo, BaseViewHolder>(R.layout.user_item_noble) {
        override fun convert(holder: BaseViewHolder, item: NobleItemViewVo) {
            holder.setText(R.id.tv_noble_name, item.name)
            holder.setText(R.id.tv_noble_desc, item.desc)
            holder.setImageResource(R.id.iv_noble_icon, item.icon)
        }
    }

    /**
     * The only builder of the argument bundle. Its keys must match those read in initView, or the
     * fragment falls back to its defaults.
     */
    companion object NobleFragmentFactory {
        /**
         * A null text, uri or record is stored as null. initView then reads null strings and a
         * null record in the same way.
         */
        fun newInstance(
            type: Int,
            id: Long,
            text: String?,
            uri: String?,
            record: NobleRecord?,
            ext: Long
        ): NobleNewFragment {
            val fragment = NobleNewFragment()
            val args = Bundle()
            args.putInt("key_type", type)
            args.putLong("key_id", id)
            args.putString("key_text", text)
            args.putString("key_uri", uri)
            args.putSerializable("key_data", record)
            args.putLong("key_ext", ext)
            fragment.arguments = args
            return fragment
        }
    }
}
