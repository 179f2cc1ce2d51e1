/*
 * Crop engine for the picture selector. onStartCrop builds UCrop options from the host activity,
 * attaches a Glide-backed image engine and starts UCrop for the fragment's result. buildOptions
 * takes the status bar, toolbar and title colors from a new PictureSelectorStyle and falls back to
 * app color resources. It then sets an aspect ratio from maxSize and the screen width, plus an
 * optional output size. GlideImageLoader serves UCrop's image loads, either into a view through
 * ImageLoader or as a bitmap passed to a callback.
 */
package crop

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.image.ImageLoader
import app.util.DensityUtil
import com.bumptech.glide.Glide
import com.yalantis.ucrop.UCrop
import com.nanjg.nfgy.R
import androidx.core.content.ContextCompat
import com.yalantis.ucrop.UCropImageEngine
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.luck.picture.lib.engine.CropFileEngine
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.utils.StyleUtils
import com.bumptech.glide.request.transition.Transition
import java.util.ArrayList

/**
 * @description 裁剪引擎
 */
class CropLauncher(
    /**
     * 裁剪输出宽度（像素），与 [targetHeight] 同时 > 0 时才设置。
     */
    @JvmField val targetWidth: Int,
    /**
     * 裁剪输出高度（像素），与 [targetWidth] 同时 > 0 时才设置。
     */
    @JvmField val targetHeight: Int,
    /**
     * 按屏幕宽度折算最大缩放倍数（`maxSize / DensityUtil.getScreenWidth()`，下限 0.3）；
     * 不大于 0 时为 1.0。
     */
    @JvmField var maxSize: Int
) : CropFileEngine {

    override fun onStartCrop(
        fragment: Fragment, srcUri: Uri, destinationUri: Uri,
        dataSource: ArrayList<String>, requestCode: Int
    ) {
        // If the fragment has no activity, no options are built and no crop starts.
        fragment.activity?.let {
            val options: UCrop.Options = buildOptions(it)
            val uCrop: UCrop = UCrop.of(srcUri, destinationUri, dataSource)
            uCrop.withOptions(options)
            uCrop.setImageEngine(GlideImageLoader())
            uCrop.start(it, fragment, requestCode)
        }
    }

    fun buildOptions(activity: Activity): UCrop.Options {
        val options: UCrop.Options = UCrop.Options()
        val selectorStyle = PictureSelectorStyle()
        val titleColor: Int
        // A zero status bar color selects the default branch, which also sets the toolbar title.
        // The other branch leaves the title unset.
        if (selectorStyle.getSelectMainStyle().getStatusBarColor() != 0) {
            val mainStyle = selectorStyle.getSelectMainStyle()
            val isDarkStatusBar = mainStyle.isDarkStatusBarBlack()
            var statusBarColor = mainStyle.getStatusBarColor()
            options.isDarkStatusBarBlack(isDarkStatusBar)
            // An invalid style color is replaced by selector_bar, and statusBarColor is reassigned
            // so the toolbar below uses the same fallback.
            if (StyleUtils.checkStyleValidity(statusBarColor)) {
                options.setStatusBarColor(statusBarColor)
            } else {
                options.setStatusBarColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.selector_bar
                    )
                )
                statusBarColor = ContextCompat.getColor(
                    activity,
                    R.color.selector_bar
                )
            }
            options.setToolbarColor(statusBarColor)
            val titleBarStyle = selectorStyle.getTitleBarStyle()
            // The title color passes the same validity check, with selector_title as its fallback.
            titleColor = if (StyleUtils.checkStyleValidity(titleBarStyle.getTitleTextColor())) {
                titleBarStyle.getTitleTextColor()
            } else {
                ContextCompat.getColor(
                    activity,
                    R.color.selector_title
                )
            }
        } else {
            options.setToolbarTitle(activity.getString(R.string.crop_title))
            val statusBarColor = ContextCompat.getColor(
                activity,
                R.color.selector_bar
            )
            options.setStatusBarColor(statusBarColor)
            options.setToolbarColor(statusBarColor)
            titleColor = ContextCompat.getColor(
                activity,
                R.color.selector_title
            )
        }
        // Both branches assign titleColor, and it tints the toolbar widgets.
        options.setToolbarWidgetColor(titleColor)
        // maxSize（像素）按屏幕宽度折算为最大缩放倍数，maxSize 或屏幕宽度不大于 0 时为 1.0
        val screenWidth: Int = DensityUtil.getScreenWidth()
        val currentMaxSize = maxSize
        // For example, maxSize 540 on a 1080 px screen gives 0.5, and maxSize 0 gives 1.0. maxSize
        // 200 gives about 0.185, which the next line raises to 0.3.
        var maxScaleMultiplier: Float = if (currentMaxSize > 0 && screenWidth > 0) (currentMaxSize.toFloat() / screenWidth) else 1f
        if (maxScaleMultiplier < 0.3f) maxScaleMultiplier = 0.3f
        // The value is the second part of a 1:x aspect ratio, so 0.5 asks for a crop twice as wide
        // as it is tall.
        options.withAspectRatio(1f, maxScaleMultiplier)
        // 宽高同时 > 0 时设置裁剪输出尺寸（像素）
        if (targetWidth > 0 && targetHeight > 0) {
            options.withMaxResultSize(targetWidth, targetHeight)
        }
        // Set on every build, this forbids skipping images when several are cropped in one
        // session.
        options.isForbidSkipMultipleCrop(true)
        return options
    }

    /**
     * onStartCrop creates a new instance of this engine each time a crop starts and hands it to
     * UCrop.
     */
    class GlideImageLoader : UCropImageEngine {
        override fun loadImage(context: Context, url: String, imageView: ImageView) {
            ImageLoader.loadAuto(context, imageView, url)
        }

        override fun loadImage(
            context: Context,
            url: Uri,
            width: Int,
            height: Int,
            call: UCropImageEngine.OnCallbackListener<Bitmap?>?
        ) {
            // When ImageLoader.canLoad rejects the request, the method returns here and the
            // callback is never invoked.
            if (!ImageLoader.canLoad(context, url)) {
                return
            }
            // Glide decodes the image at the width and height UCrop asks for, uses automatic disk
            // caching and shows the loading placeholder while it works.
            Glide.with(context)
                .asBitmap()
                .override(width, height)
                .load(url)
                .apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.img_loading_default_275_164)
                )
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        // With a null callback the load still runs, but its bitmap is dropped.
                        if (call != null) {
                            call.onCall(resource)
                        }
                    }

                    // The callback gets the error drawable's bitmap only when it is a
                    // BitmapDrawable; otherwise it gets null.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (call != null) {
                            call.onCall(if (errorDrawable is BitmapDrawable) errorDrawable.bitmap else null)
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }
}
