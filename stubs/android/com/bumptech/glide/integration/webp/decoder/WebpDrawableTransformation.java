// Stand-in for GlideWebpDecoder's WebpDrawableTransformation (com.github.zjupure:webpdecoder, native decoder):
// a Glide Transformation<WebpDrawable> that applies a Transformation<Bitmap> to the drawable's frame.
package com.bumptech.glide.integration.webp.decoder;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;

import java.security.MessageDigest;

public class WebpDrawableTransformation implements Transformation<WebpDrawable> {
    private final Transformation<Bitmap> wrapped;

    public WebpDrawableTransformation(Transformation<Bitmap> wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public Resource<WebpDrawable> transform(Context context, Resource<WebpDrawable> resource, int outWidth, int outHeight) {
        BitmapPool pool = Glide.get(context).getBitmapPool();
        Bitmap frame = resource.get().getFirstFrame();
        Resource<Bitmap> frameResource = new BitmapResource(frame, pool);
        Resource<Bitmap> transformed = wrapped.transform(context, frameResource, outWidth, outHeight);
        // Unlike the library, which sets the transformed frame on the same drawable and returns
        // the input resource, this stub wraps a changed frame in a new drawable and resource and
        // leaves the old frame unrecycled.
        if (transformed.get() == frame) return resource;
        return new WebpDrawableResource(new WebpDrawable(transformed.get()), pool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        wrapped.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WebpDrawableTransformation && wrapped.equals(((WebpDrawableTransformation) o).wrapped);
    }

    @Override
    public int hashCode() {
        return wrapped.hashCode();
    }

    private static final class WebpDrawableResource extends DrawableResource<WebpDrawable> {
        private final BitmapPool pool;

        WebpDrawableResource(WebpDrawable drawable, BitmapPool pool) {
            super(drawable);
            this.pool = pool;
        }

        @Override
        public Class<WebpDrawable> getResourceClass() {
            return WebpDrawable.class;
        }

        @Override
        public int getSize() {
            return drawable.getFirstFrame().getAllocationByteCount();
        }

        @Override
        public void recycle() {
            pool.put(drawable.getFirstFrame());
        }
    }
}
