/*
 * Drives a bottom purchase dialog for one noble tier. When the view is created, the price comes
 * from noble(type). The buy button calls open(type, id), and on success the dialog shows a toast
 * and closes. An id of 0 means the current user is buying for themselves: the target row is
 * hidden, and only then is the session's tier updated. Both requests are tied to the dialog's
 * lifecycle through autoDispose.
 */
package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageLoader
import app.link.NumberUtils
import app.link.UserSession
import app.util.ToastUtil
import com.live.voice_room.bussness.user.anchorCenter.data.bean.NobleType
import com.live.voice_room.bussness.user.nobleCenter.data.NobleCenterApi
import com.nanjg.nfgy.R
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import net.ApiObserver

/**
 * Buying a noble tier: shows the tier and its price and, on the buy button, asks the server to
 * open it. With an id the tier is bought for that user (text: their name, uri: their avatar).
 * The tier is only taken as held when the server confirms the payment.
 */
class NobleOpenNewDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.user_dialog_noble_open

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        val args = requireArguments()
        val type = args.getInt(KEY_TYPE, 1)
        // A missing id reads 0, which means buying for oneself.
        val id = args.getLong(KEY_ID)
        view.findViewById<TextView>(R.id.tv_noble_name).text = getString(TIER_NAMES[(type - 1).coerceIn(0, TIER_NAMES.size - 1)])
        val target = view.findViewById<TextView>(R.id.tv_target)
        val targetHead = view.findViewById<ImageView>(R.id.iv_head)
        // The name and avatar row shows only when the tier goes to another user.
        target.visibility = if (id == 0L) View.GONE else View.VISIBLE
        targetHead.visibility = target.visibility
        if (id != 0L) {
            target.text = args.getString(KEY_TEXT)
            // The stored avatar value is turned into a loadable URL by NumberUtils.getImageUrl
            // before loading.
            ImageLoader.loadImage(context, targetHead, NumberUtils.getImageUrl(args.getString(KEY_URI)))
        }
        val price = view.findViewById<TextView>(R.id.tv_price)
        // The request is disposed with the dialog, so a late reply does not reach a closed view.
        NobleCenterApi.getInstance().noble(type)
            .`as`(RxTransformers.autoDisposeFor<NobleType>(this))
            .subscribe(object : ApiObserver<NobleType?>() {
                override fun onSuccess(nobleType: NobleType?) {
                    // A null reply leaves the price text as the layout set it.
                    nobleType ?: return
                    price.text = getString(R.string.noble_open_price, NumberUtils.formatNumber(nobleType.moneyPrice))
                }

                override fun onError(e: HttpErrorException) {
                    ToastUtil.show(e.message)
                }
            })
        view.findViewById<View>(R.id.tv_buy).setOnClickListener { buy(type, id) }
    }

    private fun buy(type: Int, id: Long) {
        NobleCenterApi.getInstance().open(type, id)
            .`as`(RxTransformers.autoDisposeFor<NobleType>(this))
            .subscribe(object : ApiObserver<NobleType?>() {
                override fun onSuccess(nobleType: NobleType?) {
                    // Buying for another user does not change the buyer's own tier in the session.
                    if (id == 0L && nobleType != null) UserSession.updateNobleType(nobleType.type)
                    ToastUtil.show(getString(R.string.noble_open_done))
                    // Allows dismissing even if the reply arrives after the fragment's state was
                    // saved.
                    dismissAllowingStateLoss()
                }

                override fun onError(e: HttpErrorException) {
                    ToastUtil.show(e.message)
                }
            })
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_ID = "id"
        private const val KEY_TEXT = "text"
        private const val KEY_URI = "uri"
        private val TIER_NAMES = intArrayOf(R.string.noble_1, R.string.noble_2, R.string.noble_3, R.string.noble_4, R.string.noble_5)

        /**
         * Shorthand for buying for oneself: id 0 and no target name or avatar.
         */
        @JvmStatic
        fun show(context: Context?, type: Int) = show(context, type, 0L, null, null)

        @JvmStatic
        fun show(context: Context?, type: Int, id: Long, text: String?, uri: String?) {
            NobleOpenNewDialog().apply {
                arguments = Bundle().apply {
                    putInt(KEY_TYPE, type)
                    putLong(KEY_ID, id)
                    putString(KEY_TEXT, text)
                    putString(KEY_URI, uri)
                }
            }.showDialog(context, NobleOpenNewDialog::class.java.simpleName)
        }
    }
}
