/*
 * Adapts the picker library's BasePreviewHolder to a smaller set of hooks. Each library callback
 * (bind, image load, back press, long press, attach, detach, play toggle) forwards to one abstract
 * or overridable method here. The constructor reads the shared selector config, finds the
 * preview_image PhotoView and then calls initViews, so subclasses can use both there. The
 * adapter's listener is wrapped in this class's own listener, and subclasses report tap, long
 * press and audio title through it.
 */
package preview;

import android.view.View;

import com.luck.picture.lib.adapter.holder.BasePreviewHolder;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.photoview.PhotoView;
import com.nanjg.nfgy.R;


/**
 * A page of the picker's preview (PictureSelector's preview adapter, see PreviewFragment): the adapter's
 * calls reach the holder's own hooks, and the holder's events reach the adapter's listener.
 */
public abstract class BasePreviewViewHolder extends BasePreviewHolder {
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
        photoView = itemView.findViewById(R.id.preview_image);
        // This runs before any subclass field initializers, so a subclass's initViews must not
        // rely on its own initialized fields.
        initViews(itemView);
    }

    public abstract void initTapListener();

    public abstract void initViews(View view);

    public abstract void loadMedia(LocalMedia media, int maxWidth, int maxHeight);

    public abstract void initLongClick(LocalMedia media);

    public void bindMedia(LocalMedia media, int position) {
        // UNSET for both sizes sets no size bound here; loadImage passes real bounds through the
        // same loadMedia.
        loadMedia(media, PictureConfig.UNSET, PictureConfig.UNSET);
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

    /**
     * Empty, so no base-class view lookup runs; views are found in the constructor and in
     * initViews instead.
     */
    @Override
    protected void findViews(View itemView) {
    }

    @Override
    public void bindData(LocalMedia media, int position) {
        // media is the superclass's field, and it is set before bindMedia so hooks that read it
        // see the current item.
        this.media = media;
        bindMedia(media, position);
    }

    @Override
    protected void loadImage(LocalMedia media, int maxWidth, int maxHeight) {
        loadMedia(media, maxWidth, maxHeight);
    }

    @Override
    protected void onClickBackPressed() {
        initTapListener();
    }

    @Override
    protected void onLongPressDownload(LocalMedia media) {
        initLongClick(media);
    }

    @Override
    public void onViewAttachedToWindow() {
        onAttached();
    }

    @Override
    public void onViewDetachedFromWindow() {
        onDetached();
    }

    @Override
    public void resumePausePlay() {
        togglePlay();
    }

    @Override
    public void setOnPreviewEventListener(BasePreviewHolder.OnPreviewEventListener adapterListener) {
        // A null adapter listener clears ours. Otherwise tap maps to onBackPressed, long press to
        // onLongPressDownload, and audio play to onPreviewVideoTitle.
        listener = adapterListener == null ? null : new OnPreviewEventListener() {
            @Override
            public void onAudioPlay(String name) {
                adapterListener.onPreviewVideoTitle(name);
            }

            @Override
            public void onTap() {
                adapterListener.onBackPressed();
            }

            @Override
            public void onLongPress(LocalMedia media) {
                adapterListener.onLongPressDownload(media);
            }
        };
    }
}
