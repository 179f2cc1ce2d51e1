/*
 * Shows a feed video in place and handles fullscreen on top of the GSY standard player. Once
 * prepared it hides its controls, tells an optional listener and jumps to fullscreen. In
 * fullscreen a vertical drag moves and shrinks the view, and releasing it either snaps back or
 * leaves fullscreen. byStartedClick records whether the user has touched the controls, and while
 * it is false the playing and buffering states keep them hidden. The time label shows remaining
 * time instead of a progress readout. Playback is blocked while a live room is active. The
 * fullscreen copy is a separate player, so the cover URL, duration text and animation flag are
 * copied onto it.
 */
package com.live.voice_room.bussness.square.util.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import core.AppContextHolder;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.nanjg.nfgy.R;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import app.datetime.DateFormatter;
import app.util.DensityUtil;
import app.util.Logger;
import app.util.ToastUtil;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import app.image.ImageLoader;

public class MyVideoPlayer extends StandardGSYVideoPlayer {

    private String TAG = MyVideoPlayer.class.getName();

    private View start,clickView;

    public interface PlayerListener{
        void onPrepared();
    }

    public PlayerListener listener;

    /**
     * Touch-down point on the thumbnail layout; ACTION_MOVE measures offsets from it.
     */
    public float mDownX2,mDownY2;

    /**
     * Sum of the vertical drag steps, without single jumps of 80 or more. dragUpView compares it
     * to 120 and resets it to 0.
     */
    private float totalScrollY=0;

    public boolean byStartedClick;//用户是否手动操作过播放控件

    private TextView timeVideoTv;

    /**
     * Duration text given by setVideoTime. It is shown again after completion and passed on to the
     * fullscreen copy.
     */
    private String videoTime;

    private ImageView mCoverImage;

    /**
     * Kept so startWindowFullscreen can load the same cover into the new player.
     */
    private String mCoverOriginUrl;

    public MyVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        init();
    }
    public MyVideoPlayer(Context context) {
        super(context);
        init();
    }
    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Only works in fullscreen. The view moves by offsetY and scales to 1 minus its top divided by
     * screen height. For a top of 400 on a 2000 px screen, p is 0.8 and the view shows at 80%.
     * Once p falls to 0.6 or below, the scale stays at its last value.
     */
    private void dragMoveView(float offsetX, float offsetY, float y) {
        if(!mIfCurrentIsFullscreen)
            return;
        if(Math.abs(offsetY)<80){
            totalScrollY += offsetY;
        }
        offsetTopAndBottom((int)offsetY);
        float p=1.f - Math.abs(getTop()) * 1.f / DensityUtil.getScreenHeight();
        if(p>0.6) {
            setScaleX(p);
            setScaleY(p);
        }
    }

    private void dragUpView() {
        if (!mIfCurrentIsFullscreen)
            return;
        // A long drag leaves fullscreen. The layout params take the current scaled size, and
        // leftMargin centres it: a 1080 px width at p 0.8 gives 864 px and a margin of 108. The
        // scale is then reset to 1, and the fullscreen button is clicked on a posted runnable,
        // after the layout change.
        if (Math.abs(totalScrollY) > 120) {
            float p = getScaleX();
            float width = getWidth() * p;
            float height = getHeight() * p;
            LayoutParams layoutParams = new LayoutParams((int) width,
                    (int) height);
            layoutParams.topMargin = getTop();
            layoutParams.leftMargin = (int) (getWidth() - width) / 2;
            setLayoutParams(layoutParams);
            offsetTopAndBottom((int) totalScrollY);
            setScaleX(1);
            setScaleY(1);
            post(new Runnable() {
                @Override
                public void run() {
                    getFullscreenButton().performClick();
                }
            });
        } else {
            // A short drag moves the view back to top 0 and undoes the scale.
            offsetTopAndBottom(-getTop());
            setScaleX(1);
            setScaleY(1);
        }
        totalScrollY = 0;
    }
    /**
     * Runs from every constructor, after the base class has inflated getLayoutId, so the views
     * looked up here exist.
     */
    private void init() {
        timeVideoTv=findViewById(R.id.timeVideoTv);
        clickView=findViewById(R.id.clickView);
        start=findViewById(R.id.start);
        // A tap on clickView toggles play. If the video is already prepared and inline, it also
        // opens fullscreen.
        clickView.setOnClickListener((view -> {
            start.performClick();
            if(mHadPrepared&&!mIfCurrentIsFullscreen){
                getFullscreenButton().performClick();
            }
        }));
        mCoverImage = findViewById(R.id.thumbImage);
        // -1, normal and error are the states with no picture yet, so the cover stays visible in
        // them.
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
        // A global GSY setting that affects every player in the process, not only this one.
        GSYVideoType.setShowType(0);
        setVideoAllCallBack(new GSYSampleCallBack(){
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // Pauses as soon as preparation finishes, so the video does not play on until
                // started again.
                onVideoPause();
            }
        });
        getThumbImageViewLayout().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX2 = x;
                        mDownY2 = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragMoveView(x - mDownX2, y - mDownY2, y);
                        break;
                    case MotionEvent.ACTION_UP:
                        dragUpView();
                        break;
                }
                // Returning false lets the thumbnail's other touch handling still receive the
                // event.
                return false;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.square_widget_video_player;
    }

    @Override
    public int getShrinkImageRes() {
        return R.mipmap.sq_small;
    }

    @Override
    public int getEnlargeImageRes() {
        return R.mipmap.sq_full;
    }

    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        MyVideoPlayer smallPlayer = (MyVideoPlayer) super.showSmallVideo(size, actionBar, statusBar);
        smallPlayer.mStartButton.setVisibility(GONE);
        smallPlayer.mStartButton=null;
        ImageView thumbIv=smallPlayer.findViewById(R.id.thumbImage);
        thumbIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        smallPlayer.getBackButton().setVisibility(GONE);
        smallPlayer.findViewById(R.id.fullscreen).setVisibility(GONE);
        smallPlayer.findViewById(R.id.timeVideoTv).setVisibility(GONE);
        return smallPlayer;
    }

    @Override
    public void resolveFullVideoShow(Context context, GSYBaseVideoPlayer videoPlayer, FrameLayout frameLayout) {
        super.resolveFullVideoShow(context, videoPlayer, frameLayout);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        videoPlayer.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void setViewShowState(View view, int visibility) {
        // Requests to hide the thumbnail are ignored here. Only onSurfaceAvailable and
        // onSurfaceUpdated hide it, by setting visibility directly.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        // Both players are cast, so from and to must be MyVideoPlayer instances.
        MyVideoPlayer sf = (MyVideoPlayer) from;
        MyVideoPlayer st = (MyVideoPlayer) to;
        st.mShowFullAnimation = sf.mShowFullAnimation;
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        MyVideoPlayer fullPlayer=(MyVideoPlayer)gsyBaseVideoPlayer;
        fullPlayer.setVideoTime(videoTime);
        fullPlayer.loadCoverImage(mCoverOriginUrl);
        ImageView thumbIv=fullPlayer.findViewById(R.id.thumbImage);
        thumbIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        gsyBaseVideoPlayer.getBackButton().setVisibility(VISIBLE);
        fullPlayer.findViewById(R.id.fullscreen).setVisibility(VISIBLE);
        fullPlayer.findViewById(R.id.timeVideoTv).setVisibility(VISIBLE);
        return gsyBaseVideoPlayer;
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        // A return to the normal state forgets earlier user interaction, so the next playback
        // starts with its controls hidden.
        byStartedClick=false;
    }

    @Override
    public void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        Debuger.printfLog("Sample " + "changeUiToPreparingShow");
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        Debuger.printfLog("Sample " + "changeUiToPlayingShow");
        // If the user has interacted, the base layout is left as is. Otherwise the bottom bar and
        // start button stay hidden.
        if(byStartedClick) {
        }
        else {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    @Override
    public void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        Debuger.printfLog("Sample " + "changeUiToPlayingBufferingShow");
        if(byStartedClick) {
        }
        else {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // For render types other than TEXTURE, the cover is hidden as soon as a surface exists.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
                mThumbImageViewLayout.setVisibility(INVISIBLE);
            }
        }

    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            // After auto-completion the cover stays up instead of being hidden by a late frame.
            if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
                return;
            }
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        Logger.info(TAG,"video onCompletion");
        // Puts the full duration back in place of the countdown that setProgressAndTime was
        // writing.
        setVideoTime(videoTime);
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        Logger.info(TAG,"video onAutoCompletion");
        setViewShowState(mStartButton, VISIBLE);
        updateStartImage();
    }

    @Override
    public void changeUiToCompleteShow() {
        findViewById(R.id.thumb).setVisibility(VISIBLE);
        timeVideoTv.setText(videoTime);
        setViewShowState(mStartButton, VISIBLE);
        updateStartImage();
    }

    @Override
    public void clearFullscreenLayout() {
        // While the fullscreen animation is still running, the call is ignored.
        if (!mFullAnimEnd) {
            return;
        }
        mIfCurrentIsFullscreen = false;
        int delay = 0;
        if (mOrientationUtils != null) {
            // backToProtVideo returns how long the rotation back takes. It is forced to 0 when the
            // full animation is off, so backToNormal then runs at once.
            delay = mOrientationUtils.backToProtVideo();
            mOrientationUtils.setEnable(false);
            if (mOrientationUtils != null) {
                mOrientationUtils.releaseListener();
                mOrientationUtils = null;
            }
        }
        if (!mShowFullAnimation) {
            delay = 0;
        }
        ViewGroup vp = (CommonUtil.scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
        // The fullscreen copy lives in the activity's content view under getFullId. Its flag is
        // cleared so it stops reacting to drags.
        final MyVideoPlayer fullView = vp.findViewById(getFullId());
        if (fullView != null) {
            fullView.mIfCurrentIsFullscreen = false;
        }
        if (delay == 0) {
            backToNormal();
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    backToNormal();
                }
            }, delay);
        }
    }

    @Override
    public void touchSurfaceMove(float offsetX, float offsetY, float y) {
        // Does not call super, so surface drags only move and shrink the view through
        // dragMoveView.
        dragMoveView(offsetX, offsetY, y);
    }

    @Override
    public void touchSurfaceUp() {
        super.touchSurfaceUp();
        dragUpView();
    }

    @Override
    public void onClickUiToggle(MotionEvent e) {
        // When the screen is locked in fullscreen, a tap only shows the lock button and is not
        // counted as user interaction.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        byStartedClick=true;
        super.onClickUiToggle(e);
    }
    @Override
    public void updateStartImage() {
        // Chooses one of three icons by state: stop while playing, error on error, start
        // otherwise.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.mipmap.ic_square_record_voice_stop);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.mipmap.ic_square_record_voice_error);
            } else {
                imageView.setImageResource(R.mipmap.ic_square_record_voice_start);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        byStartedClick=true;
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {
        // Does not call super, so this path only updates the label, with remaining time. Total 90
        // and current 30 show 60 formatted as minutes and seconds.
        timeVideoTv.setText(DateFormatter.INSTANCE.formatMinutesSeconds(totalTime-currentTime));
    }

    public void setVideoTime(String videoTime){
        this.videoTime=videoTime;
        timeVideoTv.setText(videoTime);
    }

    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        Debuger.printfLog("Sample " + "startAfterPrepared");
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
        if(listener!=null){
            listener.onPrepared();
        }
        // Preparing an inline player opens fullscreen at once, so playback always continues in the
        // fullscreen copy.
        if(!mIfCurrentIsFullscreen) {
            getFullscreenButton().performClick();
        }
    }

    @Override
    public void clickStartIcon() {
        // Inside a live room the start icon shows a toast instead of starting playback.
        if(LiveRoomManager.getInstance().isLiveRoom()){
            ToastUtil.show(R.string.live_mute_play);
        }else {
            super.clickStartIcon();
        }
    }

    public ImageView getCoverImage() {
        return mCoverImage;
    }

    public void loadCoverImage(String url) {
        mCoverOriginUrl = url;
        // Loads into the thumbImage view, with a placeholder while loading and an error image if
        // the load fails.
        ImageLoader.loadWithTransform(AppContextHolder.context, mCoverImage, url,0, R.drawable.img_loading_default_275_164, R.drawable.img_video_error_275_164);
    }
}
