/*
 * Implements the picture picker's ImageEngine on Glide, first asking ImageLoader.canLoad and
 * skipping the load when it says no; thumbnails go through the sized overload.
 */
package crop

import android.content.Context
import android.widget.ImageView
import app.image.ImageLoader
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

/** The picker's image loading, through Glide. */
class CropImageEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        if (!ImageLoader.canLoad(context, url)) return
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
        if (!ImageLoader.canLoad(context, url)) return
        // The override call caps the decoded size in pixels, so album covers load at 180 by 180
        // and grid cells at 200 by 200.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
    }

    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) = loadImage(context, imageView, url, 180, 180)

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) = loadImage(context, imageView, url, 200, 200)

    /**
     * Pausing and resuming act on Glide's requests for that context.
     */
    override fun pauseRequests(context: Context) {
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        Glide.with(context).resumeRequests()
    }
}
