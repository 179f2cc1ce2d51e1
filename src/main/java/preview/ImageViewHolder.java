/*
 * Preview page for an image: taps and long presses on the photo view go to the listener, and
 * loadMedia gives loading to the configured image engine. Without an engine, nothing is loaded.
 */
package preview;

import android.view.View;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import com.luck.picture.lib.photoview.OnViewTapListener;

public class ImageViewHolder extends BasePreviewViewHolder {
    public ImageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initTapListener() {
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (listener != null) {
                    listener.onTap();
                }
            }
        });
    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void loadMedia(LocalMedia media, int maxWidth, int maxHeight) {
        if (config.imageEngine != null) {
            String path = media.getAvailablePath();
            // With both bounds PictureConfig.UNSET the engine loads at its own size; if either is
            // set, both bounds are passed.
            boolean sizeUnset = maxWidth == PictureConfig.UNSET && maxHeight == PictureConfig.UNSET;
            if (sizeUnset) {
                config.imageEngine.loadImage(itemView.getContext(), path, photoView);
            } else {
                config.imageEngine.loadImage(itemView.getContext(), photoView, path, maxWidth, maxHeight);
            }
        }
    }

    @Override
    public void initLongClick(final LocalMedia media) {
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongPress(media);
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }
}
