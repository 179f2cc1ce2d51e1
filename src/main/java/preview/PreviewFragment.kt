/*
 * Replaces the picker library's preview screen. Opener, installed as the preview intercept
 * listener, builds a PreviewFragment from the arguments the library passes and injects it under
 * the library's preview tag. The fragment's adapter creates ImageViewHolder and AudioViewHolder
 * pages for the image and audio view types and leaves every other type to the library's default
 * holders.
 */
package preview

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.PictureSelectorPreviewFragment
import com.luck.picture.lib.adapter.PicturePreviewAdapter
import com.luck.picture.lib.adapter.holder.BasePreviewHolder
import com.luck.picture.lib.basic.FragmentInjectManager
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPreviewInterceptListener
import com.nanjg.nfgy.R
import java.util.ArrayList

/** The picker's preview pager: images and audio show through ImageViewHolder and AudioViewHolder. */
class PreviewFragment : PictureSelectorPreviewFragment() {

    override fun createAdapter(): PicturePreviewAdapter = object : PicturePreviewAdapter(selectorConfig) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasePreviewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                // attachToRoot is false because the adapter attaches the inflated page itself.
                BasePreviewHolder.ADAPTER_TYPE_IMAGE -> ImageViewHolder(inflater.inflate(R.layout.ps_preview_image, parent, false))
                BasePreviewHolder.ADAPTER_TYPE_AUDIO -> AudioViewHolder(inflater.inflate(R.layout.ps_preview_audio, parent, false))
                else -> super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    /** Set on the picker: a tap on a picked item opens this preview in place of the library's own. */
    object Opener : OnPreviewInterceptListener {
        override fun onPreview(
            context: Context, position: Int, totalNum: Int, page: Int, currentBucketId: Long,
            currentAlbumName: String?, isShowCamera: Boolean, data: ArrayList<LocalMedia>, isBottomPreview: Boolean
        ) {
            val fragment = PreviewFragment()
            // Hands over the position, page, album and camera state, so the pager opens at the
            // tapped item within the same data list.
            fragment.setInternalPreviewData(isBottomPreview, currentAlbumName, isShowCamera, position, totalNum, page, currentBucketId, data)
            // The cast expects the picker to run in a FragmentActivity; any other Context throws
            // ClassCastException.
            FragmentInjectManager.injectFragment(context as FragmentActivity, PictureSelectorPreviewFragment.TAG, fragment)
        }
    }
}
