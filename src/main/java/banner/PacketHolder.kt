package banner

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.nanjg.nfgy.R

/** A wheel page: the animated packet (layout with its player) over the still packet image. */
class PacketHolder(view: View) : RecyclerView.ViewHolder(view) {
    val layout: View = view.findViewById(R.id.packet_anim_layout)
    val player: Mp4AlphaPlayView = view.findViewById(R.id.packet_player)
    val image: ImageView = view.findViewById(R.id.packet_image)
}
