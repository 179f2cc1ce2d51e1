/*
 * Preview page for one audio item, built around a single MediaPlayer and a seek bar measured in
 * milliseconds. bindMedia fills a two-line title and wires play/pause, rewind, forward, seek, tap
 * and long-press handlers. isPaused together with the player's isPlaying decides whether a play
 * click pauses, resumes or prepares the file anew. A main-thread Runnable keeps the time label and
 * seek bar in step, and each stop reports onAudioPlay(null) to the listener. onAttached wires
 * player listeners and resets the UI, onDetached stops and resets the player, and release frees
 * it.
 */
package preview;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.IOException;
import com.nanjg.nfgy.R;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.DensityUtil;
import com.luck.picture.lib.utils.DoubleUtils;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.luck.picture.lib.photoview.OnViewTapListener;

public class AudioViewHolder extends BasePreviewViewHolder {
    /**
     * Tied to the main looper so the progress Runnable can touch views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ImageView playPauseButton;
    public TextView titleView, currentTimeView, durationView;
    public SeekBar seekBar;
    public ImageView rewindButton, forwardButton;
    /**
     * Set to null by release; isPlaying checks for null but the other methods use it directly.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * True only after pausePlayer; prepare, release, attach and detach clear it, so it picks
     * resume over a fresh prepare.
     */
    public boolean isPaused = false;
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long mediaPos = mediaPlayer.getCurrentPosition();
            String timeText = DateUtils.formatDurationTime(mediaPos);
            // Views change only when the formatted time does. In the last second the bar snaps to
            // the full length: duration 5400, position 4500 leaves 900, so progress becomes 5400.
            if (!TextUtils.equals(timeText, currentTimeView.getText())) {
                currentTimeView.setText(timeText);
                if (mediaPlayer.getDuration() - mediaPos > 1000) {
                    seekBar.setProgress((int) mediaPos);
                } else {
                    seekBar.setProgress(mediaPlayer.getDuration());
                }
            }
            // Waits until the next whole second: position 2300 gives 700 ms, position 3000 gives a
            // full 1000 ms.
            long delay = 1000 - (mediaPos % 1000);
            mainHandler.postDelayed(this, delay);
        }
    };

    public final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Stop and reset leave the player idle with isPaused false, so the next click prepares
            // the file again.
            stopProgressUpdates();
            releaseMedia();
            stopPlayback(true);
        }
    };

    public final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            releaseMedia();
            stopPlayback(true);
            // Returning false makes MediaPlayer also call the completion listener, which repeats
            // the reset.
            return false;
        }
    };
    public final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Starts progress and enables controls only if the player already plays when prepared;
            // otherwise the player and UI are reset.
            if (mediaPlayer.isPlaying()) {
                seekBar.setMax(mediaPlayer.getDuration());
                startProgressUpdates();
                startPlaying();
            } else {
                stopProgressUpdates();
                releaseMedia();
                stopPlayback(true);
            }
        }
    };

    public AudioViewHolder(View itemView) {
        super(itemView);
        playPauseButton = itemView.findViewById(R.id.iv_play_video);
        titleView = itemView.findViewById(R.id.tv_audio_name);
        currentTimeView = itemView.findViewById(R.id.tv_current_time);
        durationView = itemView.findViewById(R.id.tv_total_duration);
        seekBar = itemView.findViewById(R.id.music_seek_bar);
        rewindButton = itemView.findViewById(R.id.iv_play_back);
        forwardButton = itemView.findViewById(R.id.iv_play_fast);
    }

    public final void rewind() {
        // Steps back 3000 ms, clamped at 0: progress 2000 gives -1000, so 0 is used.
        long newProgress = seekBar.getProgress() - 3000;
        if (newProgress <= 0) {
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress((int) newProgress);
        }
        updateTime(seekBar.getProgress());
        mediaPlayer.seekTo(seekBar.getProgress());
    }

    public final void fastForward() {
        // Steps forward 3000 ms, clamped at the seek bar max, which bindMedia sets to the
        // duration.
        long newProgress = seekBar.getProgress() + 3000;
        if (newProgress >= seekBar.getMax()) {
            seekBar.setProgress(seekBar.getMax());
        } else {
            seekBar.setProgress((int) newProgress);
        }
        updateTime(seekBar.getProgress());
        mediaPlayer.seekTo(seekBar.getProgress());
    }

    public final void pausePlayer() {
        mediaPlayer.pause();
        isPaused = true;
        // Passing false keeps the bar position and time text so resume continues from there;
        // controls are disabled.
        stopPlayback(false);
        stopProgressUpdates();
    }

    public final void resumePlayback() {
        // Seeks to the bar first, so a drag made while paused, which the seek listener does not
        // apply, takes effect here.
        mediaPlayer.seekTo(seekBar.getProgress());
        mediaPlayer.start();
        startProgressUpdates();
        startPlaying();
    }

    public final void prepareSource(String path) {
        try {
            // Content URIs need the Context-based data source; plain paths are passed as is.
            // prepare() blocks, then playback starts at the bar position.
            if (PictureMimeType.isContent(path)) {
                mediaPlayer.setDataSource(itemView.getContext(), Uri.parse(path));
            } else {
                mediaPlayer.setDataSource(path);
            }
            mediaPlayer.prepare();
            mediaPlayer.seekTo(seekBar.getProgress());
            mediaPlayer.start();
            isPaused = false;
        } catch (IOException e) {
            e.printStackTrace();
            // On IOException the player is reset to idle and the UI returns to zero; other
            // exceptions reach the click handler's catch.
            mediaPlayer.reset();
            stopPlayback(true);
        }
    }

    /**
     * reset true also zeroes the bar and time text.
     */
    public final void stopPlayback(boolean reset) {
        stopProgressUpdates();
        if (reset) {
            seekBar.setProgress(0);
            currentTimeView.setText("00:00");
        }
        setControlsEnabled(false);
        playPauseButton.setImageResource(R.drawable.ps_ic_audio_play);
        if (listener != null) {
            listener.onAudioPlay(null);
        }
    }

    public final void startProgressUpdates() {
        mainHandler.post(progressUpdater);
    }

    public final void stopProgressUpdates() {
        mainHandler.removeCallbacks(progressUpdater);
    }

    public final void startPlaying() {
        startProgressUpdates();
        setControlsEnabled(true);
        playPauseButton.setImageResource(R.drawable.ps_ic_audio_stop);
    }

    public final void releaseMedia() {
        isPaused = false;
        mediaPlayer.stop();
        // reset returns the player to idle so setDataSource can be called again.
        mediaPlayer.reset();
    }

    public final void setControlsEnabled(boolean enabled) {
        rewindButton.setEnabled(enabled);
        forwardButton.setEnabled(enabled);
        float rwA = 1f, ffA = 1f;
        // Disabled controls are shown at half opacity.
        if (!enabled) {
            rwA = 0.5f;
            ffA = 0.5f;
        }
        rewindButton.setAlpha(rwA);
        forwardButton.setAlpha(ffA);
    }

    public final void updateTime(int progress) {
        String timeText = DateUtils.formatDurationTime(progress);
        currentTimeView.setText(timeText);
    }

    public final void attachListeners() {
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
    }

    public final void detachListeners() {
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnPreparedListener(null);
    }

    @Override
    public boolean isPlaying() {
        // The null check covers calls after release.
        return mediaPlayer != null && mediaPlayer.isPlaying();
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
    public void bindMedia(final LocalMedia media, int position) {
        final String path = media.getAvailablePath();
        String dateTime = DateUtils.getYearDataFormat(media.getDateAddedTime());
        String size = PictureFileUtils.formatAccurateUnitFileSize(media.getSize());
        String imgName = media.getFileName();
        loadMedia(media, PictureConfig.UNSET, PictureConfig.UNSET);

        // Builds "name\ndate - size"; indexOf locates the second line so only it gets the 12dp
        // size and grey colour. Example: name "a.mp3" puts the span start at 6, after the newline.
        StringBuilder title = new StringBuilder();
        title.append(imgName);
        title.append("\n");
        title.append(dateTime);
        title.append(" - ");
        title.append(size);
        SpannableStringBuilder sb = new SpannableStringBuilder(title.toString());
        dateTime = dateTime + " - " + size;
        int fStart = title.indexOf(dateTime);
        int fEnd = fStart + dateTime.length();
        sb.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(itemView.getContext(), 12.0F)),
                fStart, fEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(0xff656565),
                fStart, fEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        titleView.setText(sb);
        durationView.setText(DateUtils.formatDurationTime(media.getDuration()));
        // Milliseconds become the bar range, cast to int.
        seekBar.setMax((int) media.getDuration());

        // Seek buttons stay off until playback starts.
        setControlsEnabled(false);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewind();
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fastForward();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move playback, and only while playing; otherwise the position
                // waits for resume or prepare, which both seek to the bar.
                if (fromUser) {
                    seekBar.setProgress(progress);
                    updateTime(progress);
                    if (isPlaying()) {
                        mediaPlayer.seekTo(seekBar.getProgress());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTap();
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Quick repeat taps are ignored. The file name goes to the listener, then the
                    // state decides: playing pauses, paused resumes, anything else prepares from
                    // the path.
                    if (DoubleUtils.isFastDoubleClick()) return;
                    listener.onAudioPlay(media.getFileName());
                    if (isPlaying()) {
                        pausePlayer();
                    } else {
                        if (isPaused) {
                            resumePlayback();
                        } else {
                            prepareSource(path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onLongPress(media);
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    @Override
    public void loadMedia(LocalMedia media, int maxWidth, int maxHeight) {
        // Size limits are ignored; only the play cover drawable is placed above the title.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ps_ic_audio_play_cover, 0, 0);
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

    @Override
    public void onAttached() {
        isPaused = false;
        attachListeners();
        // Player listeners are wired before the UI is reset to stopped.
        stopPlayback(true);
    }

    @Override
    public void onDetached() {
        isPaused = false;
        mainHandler.removeCallbacks(progressUpdater);
        detachListeners();
        // Progress and listeners are dropped before the player stops, so no callback runs on a
        // reset player.
        releaseMedia();
        stopPlayback(true);
    }

    @Override
    public void release() {
        mainHandler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            detachListeners();
            // Listeners go first so nothing fires on the released player; the null field then
            // makes isPlaying report false.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void togglePlay() {
        // Unlike the play button, this never prepares a source; it only pauses or resumes.
        if (isPlaying()) {
            pausePlayer();
        } else {
            resumePlayback();
        }
    }
}
