package com.bumptech.glide.integration.webp.decoder;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;

import java.security.MessageDigest;

/** TEMPORARY (i5): stands in for GlideWebpDecoder's WebpDrawableTransformation: applies the bitmap transformation to the frame. */
public class WebpDrawableTransformation implements Transformation<WebpDrawable> {
    private final Transformation<Bitmap> wrapped;

    public WebpDrawableTransformation(Transformation<Bitmap> wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public Resource<WebpDrawable> transform(Context context, Resource<WebpDrawable> resource, int outWidth, int outHeight) {
        Bitmap frame = resource.get().getFirstFrame();
        Resource<Bitmap> transformed = wrapped.transform(context, new BitmapResource(frame, Glide.get(context).getBitmapPool()), outWidth, outHeight);
        if (transformed.get() == frame) return resource;
        WebpDrawable drawable = new WebpDrawable(transformed.get());
        return new DrawableResource<WebpDrawable>(drawable) {
            @Override public Class<WebpDrawable> getResourceClass() { return WebpDrawable.class; }
            @Override public int getSize() { return transformed.getSize(); }
            @Override public void recycle() { transformed.recycle(); }
        };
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
}
