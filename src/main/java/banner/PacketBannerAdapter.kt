/*
 * Banner adapter for PacketBean items. onCreateHolder inflates the wheel item layout into a
 * PacketHolder that fills the banner page. For packets of type 1 or 2, onBindView resets that
 * holder: it hides its layout, stops its player and shows the packet image.
 */
package banner

import android.view.View
import android.view.ViewGroup
import com.nanjg.nfgy.R
import com.youth.banner.adapter.BannerAdapter

class PacketBannerAdapter<T>(datas: MutableList<PacketBean?>) :
    BannerAdapter<PacketBean, PacketHolder>(datas) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PacketHolder {
        val view =
            View.inflate(parent.context, R.layout.live_packet_widget_packet_wheel_item, null)
        // Inflating with a null root leaves the view without layout params, so MATCH_PARENT on
        // both axes is set here to make each item fill the page.
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return PacketHolder(view)
    }

    override fun onBindView(
        holder: PacketHolder?,
        data: PacketBean?,
        position: Int,
        size: Int
    ) {
        data?.let {
            // Null data and any type other than 1 or 2 skip this block, so the holder keeps the
            // state it already had.
            if (it.type == 1 || it.type == 2) {
                holder!!.layout.visibility = View.GONE
                holder.player.stop()
                holder.image.setImageResource(R.mipmap.ic_packet)
            }
        }
    }
}
