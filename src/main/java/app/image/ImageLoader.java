/*
 * Wraps Glide behind static helpers that load network URLs, resource IDs, GIFs, WebP and
 * nine-patch backgrounds into views, plus small URL and lifecycle checks. Each loader first
 * returns early when the context is a finishing or destroyed Activity, so no request starts
 * against a dead host. Network loaders then pass the URL through upgradeToHttps before building
 * the request. The URL's suffix picks the pipeline: loadAuto, loadWithCorners and loadWithBorder
 * send ".gif" to an asGif request, and loadAuto also sends ".webp" to loadWebp.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import com.nanjg.nfgy.R;


import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;

import app.util.FormatUtil;

public class ImageLoader {
    public static String thumbnailUrl(String url){
        // Plain concatenation with no check for an existing suffix, so "a/b.jpg" becomes
        // "a/b.jpg/img120".
        return url + "/img120";
    }
    /**
     * Returns false for a null context or URL and for a finishing or destroyed Activity; any other
     * Context type passes.
     */
    public static boolean canLoad( Context context, Object imgUrl){
        if(context == null || imgUrl == null){
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return false;
            }
            if (activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }
    
    public static String upgradeToHttps(String url) {
        if (url != null && url.startsWith("http") && !url.startsWith("https")) {
            return "https" + url.substring(4);
        }
        return url;
    }
    
    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
    /**
     * A non-Activity context such as an Application context is never reported gone, so only a null
     * context or a finishing or destroyed Activity stops a load.
     */
    public static boolean isContextGone(Context context) {
        if (context == null) return true;
        if (context instanceof Activity) {
            return isActivityGone((Activity) context);
        }
        return false;
    }
    
    public static Boolean isImageUrl(String str) {
        if (TextUtils.isEmpty(str))
        {
            return false;
        }
        // Suffix matching is case-sensitive, so "photo.JPG" returns false; query strings after the
        // extension also make it false.
        if (str.endsWith(".png") || str.endsWith(".jpg") || str.endsWith(".mpeg") || str.endsWith(".jpeg")  || str.endsWith(".webp") || str.endsWith(".gif")) {
            return true;
        }
        return false;
    }
    
    public static Boolean isMp4Url(String str) {
        
        if (TextUtils.isEmpty(str))
        {
            return false;
        }
        // Matches both the plain file and its ".zip" packaged form, for example "a.mp4.zip".
        if (str.endsWith(".mp4.zip") || str.endsWith(".mp4"))
        {
            return true;
        }
        return false;
    }
    public static Boolean isPagUrl(String str) {
        
        if (TextUtils.isEmpty(str))
        {
            return false;
        }
        // Same rule as isMp4Url, applied to ".pag" and ".pag.zip".
        if (str.endsWith(".pag.zip") || str.endsWith(".pag"))
        {
            return true;
        }
        return false;
    }
    
    // 加载本地资源图片 (例如R.drawable)
    public static void loadResource(Context context, ImageView imageView, int resourceId) {
        if (isContextGone(context)) return;
        // CircleCrop turns the resource into a circle, and the default image shows until it is
        // ready.
        Glide.with(context)
                .load(resourceId) // 传递R.drawable对应的int ID
                .placeholder(R.drawable.default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .dontAnimate()
                .into(imageView);
    }
    
    // 加载网络图片
    public static void loadImage(Context context, ImageView imageView, String url) {
        // Delegates with the default image as placeholder, so the result is also circle-cropped.
        loadImageWithPlaceholder(context, imageView, url,  R.drawable.default_image);
    }
    
    public static void loadImageWithPlaceholder(Context context, ImageView imageView, String url, int placeholder) {
        if (isContextGone(context)) return;
        String safeUrl = upgradeToHttps(url);
        // No error drawable is set here, so a failed load leaves the placeholder or the view's
        // previous content rather than a separate error image.
        Glide.with(context)
                .load(safeUrl)
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .dontAnimate()
                .into(imageView);
    }
    
    // 加载本地GIF资源
    public static void loadGifResource(Context context, ImageView imageView, int resourceId) {
        if (isContextGone(context)) return;
        // asGif makes Glide decode the resource as an animated GIF.
        Glide.with(context).asGif() // 明确指定加载GIF类型
                .load(resourceId)
                .into(imageView);
    }
    
    // 加载网络GIF
    public static void loadGif(Context context, ImageView imageView, String url) {
        if (isContextGone(context)) return;
        String safeUrl = upgradeToHttps(url);
        Glide.with(context).asGif()
                .load(safeUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
    
    // 加载本地资源并裁剪到ImageView大小
    public static void loadResourceCrop(Context context, ImageView imageView, int resourceId) {
        if (isContextGone(context)) return;
        // No explicit transformation is requested here, so any cropping comes from Glide's default
        // handling of the ImageView's scale type.
        Glide.with(context)
                .load(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(imageView);
    }
    
    // 自动判断并加载网络图片（静态或动画）
    public static void loadAuto(Context context, ImageView imageView, String url) {
        // The URL is upgraded before the suffix checks; upgrading never changes the suffix, so the
        // checks see the same extension.
        String safeUrl = upgradeToHttps(url); // 在这里进行一次URL处理
        if (safeUrl != null && safeUrl.endsWith(".gif")) {
            loadGif(context, imageView, safeUrl); // 内部会再做一次isContextGone判断
        } else if (safeUrl != null && safeUrl.endsWith(".webp")) {
            loadWebp(context, imageView, safeUrl); // 内部会再做一次isContextGone判断
        } else {
            // 对于其他图片，不设置加载中占位图
            loadWithPlaceholder(context, imageView, safeUrl, 0);
        }
    }
    
    public static void loadWithPlaceholder(Context context, ImageView imageView, String url, int placeholderResId) {
        if (isContextGone(context)) return;
        String safeUrl = upgradeToHttps(url);
        // The same resource ID serves as both placeholder and error drawable, so a failed load
        // shows the placeholder again.
        Glide.with(context).load(safeUrl)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(imageView);
    }
    
    // 带监听加载 (回调风格)
    public static void loadWithListener(Context context, ImageView imageView, String url, RequestListener<Drawable> listener) {
        if (isContextGone(context)) return;
        String safeUrl = upgradeToHttps(url);
        // The listener sees load success or failure before the drawable is set; if it returns
        // true, Glide does not set the result on the view itself.
        Glide.with(context)
                .load(safeUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(listener)
                .into(imageView);
    }
    
    // 使用通用Glide加载预下载的九宫格图片
    public static void loadNinePatchBackground(Context context, View targetView, String url, int fallbackResId) {
        if (isContextGone(context)) return;
        String safeUrl = upgradeToHttps(url);
        
        Glide.with(context)
                .asFile()
                .load(safeUrl)
                .skipMemoryCache(false)
                .into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        // Decoding runs in onResourceReady, the callback where Glide hands over
                        // the file; null means the file is not a decodable image, and only then is
                        // the fallback resource applied.
                        Bitmap bitmap = BitmapFactory.decodeFile(resource.getPath());
                        if (bitmap == null) {
                            // 添加空值检查
                            targetView.setBackgroundResource(fallbackResId);
                            return;
                        }
                        byte[] ninePatchChunk = bitmap.getNinePatchChunk();
                        // Only bitmaps carrying a valid chunk get stretch areas and padding;
                        // NinePatchChunk.parse supplies the padding rectangle so the view's
                        // content is inset as the image defines.
                        if (NinePatch.isNinePatchChunk(ninePatchChunk)) {
                            NinePatchDrawable drawable = new NinePatchDrawable(
                                    context.getResources(),
                                    bitmap,
                                    ninePatchChunk,
                                    NinePatchChunk.parse(ninePatchChunk).padding,
                                    null
                            );
                            targetView.setBackground(drawable);
                        } else {
                            // 非九宫格图片按普通背景处理 - 使用 setBackground 而非 setBackgroundDrawable
                            targetView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                    
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }
    
    public static void loadWithDefaults(Context context, ImageView imageView, String url, int radius ) {
        // Fixed loading and error images, with the radius passed on to all four corners.
        int placeholderResId = R.drawable.loading_image;
        int errorResId = R.drawable.error_image;
        loadWithTransform( context,  imageView,  url,  radius,  placeholderResId,  errorResId);
    }
    public static void loadWithTransform(Context context, ImageView imageView, String url, int radius, int placeholderResId, int errorResId) {
        // The one radius fills all four corner arguments, for example 12 gives 12 on every corner.
        loadWithCorners(context, imageView, url, radius,radius,radius, radius, placeholderResId, errorResId);
    }
    // 圆角加载
    public static void loadWithCorners(Context context, ImageView imageView, String url,
                                       int topLeft, int topRight, int bottomRight, int bottomLeft,
                                       int placeholderResId, int errorResId) {
        if (isContextGone(context)) return;
        String safeUrl = upgradeToHttps(url);
        CornerRadiusTransform radiusTransform;
        // Example: corners (8, 0, 0, 0) round only the top-left in a left-to-right layout, but
        // become (0, 8, 0, 0) under RTL so the rounded corner sits top-right.
        if (FormatUtil.INSTANCE.isRtlLanguage())
        {
            // In right-to-left languages the corners are mirrored: left and right swap sides.
            radiusTransform = new CornerRadiusTransform(topRight, topLeft, bottomLeft, bottomRight);
        } else {
            radiusTransform = new CornerRadiusTransform(topLeft, topRight, bottomRight, bottomLeft);
        }
        // 根据 URL 类型选择请求类型
        boolean isGif = safeUrl != null && safeUrl.endsWith(".gif");
        // The wildcard type lets one variable hold both the GIF builder and the drawable builder,
        // so a single into call finishes both branches.
        RequestBuilder<?> requestBuilder;
        // CenterCrop runs before the corner transform, so corners are cut on the cropped bitmap
        // that fills the view; the GIF branch omits dontAnimate and the explicit memory-cache
        // setting.
        requestBuilder = isGif
                ? Glide.with(context).asGif()
                    .load(safeUrl)
                    .placeholder(placeholderResId)
                    .error(errorResId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(),radiusTransform)))
                : Glide.with(context)
                    .load(safeUrl)
                    .skipMemoryCache(false)
                    .placeholder(placeholderResId)
                    .error(errorResId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(),radiusTransform)))
                    .dontAnimate();
        // 统一加载
        requestBuilder.into(imageView);
    }
    // 带边框加载
    public static void loadWithBorder(Context context, ImageView imageView, String url,
                                      int placeholderResId, int errorResId, int innerBorderWidth) {
        if (isContextGone(context)) return;
        // innerBorderWidth is used only as a uniform RoundedCorners radius in pixels, so no
        // left-right mirroring is needed here.
        String safeUrl = upgradeToHttps(url);
        // 根据 URL 类型选择请求类型
        boolean isGif = safeUrl != null && safeUrl.endsWith(".gif");
        RequestBuilder<?> requestBuilder;
        // Same GIF versus static split as loadWithCorners, with CenterCrop applied before rounding
        // in both branches.
        requestBuilder = isGif
                ? Glide.with(context).asGif()
                    .load(safeUrl)
                    .placeholder(placeholderResId)
                    .error(errorResId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(innerBorderWidth))))
                : Glide.with(context)
                    .load(safeUrl)
                    .skipMemoryCache(false)
                    .placeholder(placeholderResId)
                    .error(errorResId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(innerBorderWidth))))
                    .dontAnimate();
        // 统一加载
        
        requestBuilder.into(imageView);
    }
    
    // 加载WebP
    public static void loadWebp(Context context, ImageView imageView, String url) {
        // The URL is not passed through upgradeToHttps here; loadAuto upgrades it before calling.
        if (isContextGone(context)) return;
        CenterCrop options = new CenterCrop();
        // optionalTransform applies CenterCrop to static results and WebpDrawableTransformation to
        // each frame of an animated WebP, and skips rather than fails for types with no matching
        // transform.
        Glide.with(context)
                .load(url)
                .optionalTransform(options)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(options))
                .into(imageView);
    }

}
