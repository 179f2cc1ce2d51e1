// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer (not served
// here). A plain player view: it keeps the URL it is set up with and its list tag and position (handed
// to GSYVideoManager when it starts), inflates getLayoutId(), binds the views the layout names with the
// library's id names (start, thumb, fullscreen, back, surface_container, layout_bottom,
// bottom_progressbar, lock_screen, progress; each optional), keeps the play state, shows it through
// the changeUiTo* hooks and tells the VideoAllCallBack. It decodes nothing: no frame is drawn, so
// the thumb (cover) stays, and no end of media or buffering is ever reported.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public abstract class GSYBaseVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** -1 until the player is first started. */
    protected int mCurrentState = -1;
    protected boolean mHadPrepared;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mShowFullAnimation;
    /** No fullscreen animation runs here, so it has always ended. */
    protected boolean mFullAnimEnd = true;
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;
    protected View mStartButton;
    protected View mThumbImageViewLayout;
    protected View mLockScreen;
    protected ViewGroup mBottomContainer;
    protected ProgressBar mBottomProgressBar;
    /** Nothing rotates the screen here, so nothing sets it. */
    protected OrientationUtils mOrientationUtils;
    protected VideoAllCallBack mVideoAllCallBack;
    protected String mOriginUrl = "";
    protected String mPlayTag = "";
    protected int mPlayPosition = -1;

    private View mFullscreenButton;
    private View mBackButton;
    private SeekBar mProgressBar;
    /** For a fullscreen or small-window copy: the player it was made from. */
    private GSYBaseVideoPlayer mNormalPlayer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private float mDownX, mDownY;
    private boolean mMoved;

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init();
    }

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init();
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public abstract int getLayoutId();

    /** Image of the fullscreen button while fullscreen; 0 keeps the layout's image. */
    public int getShrinkImageRes() {
        return 0;
    }

    /** Image of the fullscreen button while not fullscreen; 0 keeps the layout's image. */
    public int getEnlargeImageRes() {
        return 0;
    }

    private void init() {
        View.inflate(getContext(), getLayoutId(), this);
        mStartButton = find("start");
        mThumbImageViewLayout = find("thumb");
        mLockScreen = find("lock_screen");
        mBottomContainer = (ViewGroup) find("layout_bottom");
        mBottomProgressBar = (ProgressBar) find("bottom_progressbar");
        mProgressBar = (SeekBar) find("progress");
        mFullscreenButton = find("fullscreen");
        mBackButton = find("back");
        if (mStartButton != null) mStartButton.setOnClickListener(v -> clickStartIcon());
        if (mThumbImageViewLayout != null) mThumbImageViewLayout.setOnClickListener(v -> onClickUiToggle(null));
        if (mBackButton != null) mBackButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) clearFullscreenLayout();
        });
        if (mFullscreenButton != null) {
            mFullscreenButton.setOnClickListener(v -> {
                if (mIfCurrentIsFullscreen) clearFullscreenLayout();
                else startWindowFullscreen(getContext(), true, true);
            });
            int image = mIfCurrentIsFullscreen ? getShrinkImageRes() : getEnlargeImageRes();
            if (image != 0 && mFullscreenButton instanceof ImageView) {
                ((ImageView) mFullscreenButton).setImageResource(image);
            }
        }
        if (mProgressBar != null) {
            mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
                @Override public void onStartTrackingTouch(SeekBar seekBar) {
                    GSYBaseVideoPlayer.this.onStartTrackingTouch(seekBar);
                }
                @Override public void onStopTrackingTouch(SeekBar seekBar) { }
            });
        }
        View surface = find("surface_container");
        if (surface != null) surface.setOnTouchListener((v, event) -> onSurfaceTouch(event));
    }

    private View find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private boolean onSurfaceTouch(MotionEvent event) {
        float dx = event.getX() - mDownX, dy = event.getY() - mDownY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(dx) > slop || Math.abs(dy) > slop) mMoved = true;
                if (mMoved) touchSurfaceMove(dx, dy, event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (mMoved) touchSurfaceUp();
                else onClickUiToggle(event);
                break;
        }
        return true;
    }

    /** The media to play; nothing is cached or fetched here. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mOriginUrl = url;
        return true;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public View getFullscreenButton() {
        return mFullscreenButton;
    }

    public View getBackButton() {
        return mBackButton;
    }

    public View getThumbImageViewLayout() {
        return mThumbImageViewLayout;
    }

    public int getFullId() {
        return GSYVideoManager.FULLSCREEN_ID;
    }

    // ---- play state ----

    /** Start button: plays from the start, pauses while playing, resumes while paused. */
    public void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            GSYVideoManager manager = GSYVideoManager.instance();
            if (manager.listener() != null && manager.listener() != this) {
                manager.listener().onCompletion();
            }
            manager.setListener(this);
            manager.setPlayTag(mPlayTag);
            manager.setPlayPosition(mPlayPosition);
            mHadPrepared = false;
            setStateAndUi(CURRENT_STATE_PREPAREING);
            mHandler.post(this::onPrepared);
        }
    }

    private void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        mHadPrepared = true;
        startAfterPrepared();
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(null, this);
    }

    public void startAfterPrepared() {
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) setStateAndUi(CURRENT_STATE_PAUSE);
    }

    /** Playback stopped (released): back to the normal state. */
    public void onCompletion() {
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.listener() == this) {
            manager.setListener(null);
            manager.setPlayTag("");
            manager.setPlayPosition(-1);
        }
        mHadPrepared = false;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** The media reached its end; a renderer would report it, this stand-in has none. */
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(null, this);
    }

    private void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_NORMAL: changeUiToNormal(); break;
            case CURRENT_STATE_PREPAREING: changeUiToPreparingShow(); break;
            case CURRENT_STATE_PLAYING: changeUiToPlayingShow(); break;
            case CURRENT_STATE_AUTO_COMPLETE: changeUiToCompleteShow(); break;
            default: // pause, error
                setViewShowState(mStartButton, VISIBLE);
                setViewShowState(mBottomContainer, VISIBLE);
        }
        updateStartImage();
    }

    /** Hooks a renderer calls when its surface is ready / drew a frame; this stand-in draws none. */
    public void onSurfaceAvailable(Surface surface) {
    }

    public void onSurfaceUpdated(Surface surface) {
    }

    // ---- UI ----

    public void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    public void changeUiToNormal() {
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    public void changeUiToPreparingShow() {
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    public void changeUiToPlayingShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    /** Buffering while playing; no renderer reports it here. */
    public void changeUiToPlayingBufferingShow() {
        changeUiToPlayingShow();
    }

    public void changeUiToCompleteShow() {
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    /** A tap on the player shows the controls, or hides them when shown. */
    public void onClickUiToggle(MotionEvent e) {
        if (mBottomContainer == null) return;
        int visibility = mBottomContainer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE;
        setViewShowState(mBottomContainer, visibility);
        setViewShowState(mStartButton, visibility);
        updateStartImage();
    }

    /** The start button is selected while playing; subclasses set their own images. */
    public void updateStartImage() {
        if (mStartButton != null) mStartButton.setSelected(mCurrentState == CURRENT_STATE_PLAYING);
    }

    /** Seeking and gestures need media; there is none, so these hooks only reach subclasses. */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void touchSurfaceMove(float offsetX, float offsetY, float y) {
    }

    public void touchSurfaceUp() {
    }

    public void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
            mProgressBar.setSecondaryProgress(secProgress);
        }
        if (mBottomProgressBar != null) mBottomProgressBar.setProgress(progress);
    }

    // ---- fullscreen and small window: copies of the same class in the activity's content ----

    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ViewGroup content = content(context);
        View old = content.findViewById(getFullId());
        if (old != null) content.removeView((View) old.getParent());
        GSYBaseVideoPlayer full = copy(context, true);
        full.setId(getFullId());
        FrameLayout frame = new FrameLayout(context);
        frame.addView(full, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(frame, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        resolveFullVideoShow(context, full, frame);
        return full;
    }

    public void resolveFullVideoShow(Context context, GSYBaseVideoPlayer videoPlayer, FrameLayout frameLayout) {
        frameLayout.setBackgroundColor(Color.BLACK);
        videoPlayer.setVisibility(VISIBLE);
    }

    public void clearFullscreenLayout() {
        mIfCurrentIsFullscreen = false;
        backToNormal();
    }

    /** Removes the fullscreen copy and hands its state back to the player it came from. */
    public void backToNormal() {
        ViewGroup content = content(getContext());
        View full = content.findViewById(getFullId());
        if (full == null) return;
        content.removeView((View) full.getParent());
        if (full instanceof GSYBaseVideoPlayer && ((GSYBaseVideoPlayer) full).mNormalPlayer != null) {
            GSYBaseVideoPlayer from = (GSYBaseVideoPlayer) full, to = from.mNormalPlayer;
            cloneParams(from, to);
            to.mIfCurrentIsFullscreen = false;
            if (GSYVideoManager.instance().listener() == from) GSYVideoManager.instance().setListener(to);
            if (to.mCurrentState >= 0) to.setStateAndUi(to.mCurrentState);
        }
    }

    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer small = copy(getContext(), false);
        content(getContext()).addView(small, new FrameLayout.LayoutParams(size.x, size.y, Gravity.END | Gravity.BOTTOM));
        return small;
    }

    /** Carries the play state over between a player and its copy. */
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mCurrentState = from.mCurrentState;
        to.mHadPrepared = from.mHadPrepared;
        to.mOriginUrl = from.mOriginUrl;
        to.mPlayTag = from.mPlayTag;
        to.mPlayPosition = from.mPlayPosition;
    }

    private GSYBaseVideoPlayer copy(Context context, boolean fullscreen) {
        GSYBaseVideoPlayer copy;
        try {
            copy = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, fullscreen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor", e);
        }
        copy.mNormalPlayer = this;
        cloneParams(this, copy);
        if (GSYVideoManager.instance().listener() == this) GSYVideoManager.instance().setListener(copy);
        if (copy.mCurrentState >= 0) copy.setStateAndUi(copy.mCurrentState);
        return copy;
    }

    private static ViewGroup content(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        return activity.findViewById(Window.ID_ANDROID_CONTENT);
    }
}
