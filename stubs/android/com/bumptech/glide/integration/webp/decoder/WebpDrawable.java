package com.bumptech.glide.integration.webp.decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** TEMPORARY (i5): stands in for GlideWebpDecoder's animated WebpDrawable until s-sdk's lands; draws its first frame. */
public class WebpDrawable extends Drawable {
    private final Bitmap firstFrame;

    public WebpDrawable(Bitmap firstFrame) {
        this.firstFrame = firstFrame;
    }

    public Bitmap getFirstFrame() {
        return firstFrame;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(firstFrame, null, getBounds(), null);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
