package preview;

import android.view.View;

import com.luck.picture.lib.entity.LocalMedia;

import widget.ViewTapCallback;

public class ImageViewHolder extends BasePreviewViewHolder {
    public ImageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initTapListener() {
        photoView.setOnViewTapListener(new ViewTapCallback() {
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
    public void loadMedia(LocalMedia media, int arr_w, int arr_h) {
        if (config.imageEngine != null) {
            String path = media.getAvailablePath();
            boolean isNotNull = arr_w == -1 && arr_h == -1;
            if (isNotNull) {
                config.imageEngine.loadImage(itemView.getContext(), path, photoView);
            } else {
                config.imageEngine.loadImage(itemView.getContext(), photoView, path, arr_w, arr_h);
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
                return false;
            }
        });
    }
}
