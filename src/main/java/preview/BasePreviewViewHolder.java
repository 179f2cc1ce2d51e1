package preview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.photoview.PhotoView;

import resources.ViewIds;

public abstract class BasePreviewViewHolder extends RecyclerView.ViewHolder {
    public interface OnPreviewEventListener {
        void onAudioPlay(String name);

        void onTap();

        void onLongPress(LocalMedia media);
    }

    protected final SelectorConfig config;
    public PhotoView photoView;
    public OnPreviewEventListener listener;

    public BasePreviewViewHolder(View itemView) {
        super(itemView);
        config = SelectorProviders.getInstance().getSelectorConfig();
        photoView = itemView.findViewById(ViewIds.photoView);
        initViews(itemView);
    }

    public abstract void initTapListener();

    public abstract void initViews(View view);

    public abstract void loadMedia(LocalMedia media, int arr_w, int arr_h);

    public abstract void initLongClick(LocalMedia media);

    public void bindMedia(LocalMedia media, int position) {
        loadMedia(media, -1, -1);
        initTapListener();
        initLongClick(media);
    }

    public boolean isPlaying() {
        return false;
    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    public void release() {
    }

    public void togglePlay() {
    }
}
