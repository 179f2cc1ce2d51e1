/*
 * Shows a bottom dialog with the tier's name above a ViewPager2 of four fixed preview pages built
 * from PAGES. show packs the starting page and the tier into the arguments, and onViewCreated
 * reads them back. The tier only picks the name at the top. The pages themselves are the same for
 * every tier.
 */
package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nanjg.nfgy.R
import com.privador.library.ui.base.BaseDialogFragment

/**
 * Previews a tier's show-off privileges, one page each: 0 avatar frame, 1 profile card,
 * 2 chat bubble, 3 promotion notice. Opens on the page asked for.
 */
class NobleFeaturePreviewDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.user_dialog_noble_feature_preview

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Anchors the dialog window to the bottom of the screen.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        val type = requireArguments().getInt(KEY_TYPE, 1)
        // The tier is clamped to a TIER_NAMES index: 1 gives 0, 0 gives 0, and 9 gives 4.
        view.findViewById<TextView>(R.id.tv_noble_name).text = getString(TIER_NAMES[(type - 1).coerceIn(0, TIER_NAMES.size - 1)])
        val pager = view.findViewById<ViewPager2>(R.id.viewPager)
        // A BaseQuickAdapter is a RecyclerView adapter, so it can back the ViewPager2 directly.
        // Each IntArray from PAGES becomes one page.
        pager.adapter = object : BaseQuickAdapter<IntArray, BaseViewHolder>(R.layout.user_item_noble_feature, PAGES.toMutableList()) {
            override fun convert(holder: BaseViewHolder, item: IntArray) {
                // Each page reads its name, description and picture from item[0], item[1] and
                // item[2].
                holder.setText(R.id.tv_noble_name, getString(item[0]))
                holder.setText(R.id.tv_noble_desc, getString(item[1]))
                holder.setImageResource(R.id.iv_noble_icon, item[2])
            }
        }
        // A missing index reads 0, which is the first page.
        pager.setCurrentItem(requireArguments().getInt(KEY_INDEX), false)
    }

    companion object {
        private const val KEY_INDEX = "index"
        private const val KEY_TYPE = "type"
        private val TIER_NAMES = intArrayOf(R.string.noble_1, R.string.noble_2, R.string.noble_3, R.string.noble_4, R.string.noble_5)
        /** name, description, picture of each page. */
        private val PAGES = listOf(
            intArrayOf(R.string.noble_t_6, R.string.noble_t_66, R.mipmap.n6),
            intArrayOf(R.string.noble_t_9, R.string.noble_t_99, R.mipmap.n9),
            intArrayOf(R.string.noble_t_5, R.string.noble_t_55, R.mipmap.n5),
            intArrayOf(R.string.noble_t_7, R.string.noble_t_77, R.mipmap.n7)
        )

        @JvmStatic
        fun show(fragmentManager: FragmentManager, index: Int, type: Int) {
            // The class name serves as the fragment tag.
            NobleFeaturePreviewDialog().apply {
                arguments = Bundle().apply {
                    putInt(KEY_INDEX, index)
                    putInt(KEY_TYPE, type)
                }
            }.show(fragmentManager, NobleFeaturePreviewDialog::class.java.simpleName)
        }
    }
}
