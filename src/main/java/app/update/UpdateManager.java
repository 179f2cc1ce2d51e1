/*
 * Checks the server for an app update and, when one applies, shows an update dialog that downloads
 * the APK, reports progress and offers install; the same check can also start a hotfix check. A
 * result goes from checkUpdate to onUpdateResult, then to showUpdateDialog, whose listener starts
 * startDownloadTask, which polls the downloader every 500 ms through pollProgress. The dialog,
 * downloader, apk path, completion flag and poll subscription are fields shared by the anonymous
 * listeners. Each flow ends in notifyCallbacks, or in the error callback for failed checks. Only
 * the callback given to the constructor used is non-null.
 */
package app.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.privador.library.util.http.HttpErrorException;
import com.privador.library.util.rx.RxTransformers;
import core.AppContextHolder;
import com.live.voice_room.main.data.bean.Update;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.link.NumberUtils;
import app.link.UserSession;

import io.reactivex.Flowable;

import app.util.AppUtils;
import util.FileUtils;
import app.util.PreferenceStore;

import net.ApiObserver;

import io.reactivex.disposables.Disposable;

import hotfix.HotfixManager;

import repository.AppRepository;

public class UpdateManager {

    public UpdateDialog dialog = null;
    /**
     * Cast to Context wherever a Context is needed (activity start, dialog, Downloader,
     * DownloadManager), so the owner passed in must also be a Context or those casts throw
     * ClassCastException.
     */
    public LifecycleOwner owner;

    public DismissCallback onDismissCallback;

    /**
     * Replaced only when null or no longer alive, so a second download request while one runs
     * reuses it and starts nothing.
     */
    public Downloader downloader = null;
    /**
     * Set only for downloads started with storePath true; onInstall passes it to the installer.
     */
    public String apkPath;

    /**
     * Gates onInstall: installation is attempted only after this turns true from progress or
     * completion.
     */
    public boolean downloadComplete = false;

    public ErrorCallback errorCallback;

    /**
     * The 500 ms progress poll; disposed on success, completion, cancel, dialog dismissal and
     * before a new poll starts, so at most one poll runs per manager.
     */
    public Disposable downloadDisposable;


    public UpdateManager(LifecycleOwner owner, DismissCallback cb) {
        this.owner = owner;
        this.onDismissCallback = cb;
    }

    public UpdateManager(LifecycleOwner owner, ErrorCallback errorCallback) {
        this.owner = owner;
        this.errorCallback = errorCallback;
    }

    public void checkUpdate() {
        AppRepository.getInstance().getUpdate().compose(RxTransformers.<Update>singleTransformer()).subscribe(new ApiObserver<Update>() {
            @Override
            public void onSuccess(Update data) {
                onUpdateResult(data);
            }

            @Override
            public void onError(HttpErrorException e) {
                // The default branch reports the message and calls onFinished, but never
                // ErrorCallback.onSuccess.
                switch (e.getCode()) {
                    case 540:
                    case 541:
                    case 530:
                        // These codes show no error: the check ends as one with no update.
                        notifyCallbacks();
                        break;
                    default:
                        if (errorCallback != null)
                            errorCallback.onError(e.getMessage());
                        if (onDismissCallback != null) onDismissCallback.onFinished();
                }
            }
        });
    }

    /**
     * Any non-null result records the update time first. Example: versionNum 3000001 with a
     * non-empty URL shows the dialog and defers the callbacks until it closes; versionNum 3000000
     * or an empty URL calls them at once.
     */
    public void onUpdateResult(Update data) {
        if (data != null) {
            UserSession.INSTANCE.saveUpdateTime();
            if (data.getHotVersionNum() > 0) {
                // The hotfix check runs when the hotfix user id is "-1" or equals the current user
                // id as a string, and does not depend on whether an app update is shown.
                if ("-1".equals(data.getHotUserId()) || data.getHotUserId().equals(String.valueOf(UserSession.getUserId()))) {
                    checkHotfix();
                }
            }
            if (3000000 < data.getVersionNum() && !TextUtils.isEmpty(data.getDownloadUrl())) {
                showUpdateDialog(data);
                return;
            }
        }
        notifyCallbacks();
    }

    public final void showUpdateDialog(Update data) {
        if (!TextUtils.isEmpty(data.getDescribe())) {
            // Turns each "&brep;" marker in the description into a line break before the dialog
            // displays it.
            data.setDescribe(data.getDescribe().replace("&brep;", "\n"));
        }
        try {
            // Empties the public Downloads/<app name>/apk/ folder before a new download; any
            // failure is only logged so the dialog still appears.
            String apkDir = Environment.
                    getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + File.separator + AppUtils.getAppName(AppContextHolder.context) + "/apk/";
            FileUtils.clearDirectory(new File(apkDir));
        } catch (Exception e) {
            e.printStackTrace();
        }

        UpdateDialog.UpdateListener listener = new UpdateDialog.UpdateListener() {
            @Override
            public void onCancel() {
                if (downloader != null) {
                    downloader.cancel();
                }
                // With a dialog held, cancel only dismisses it; the callbacks are called here only
                // when no dialog is held.
                if (dialog != null) {
                    dialog.dismiss();
                } else {
                    notifyCallbacks();
                }
            }

            @Override
            public void onDownload() {

                // URLs not ending in "apk" open in an external viewer via ACTION_VIEW; others are
                // downloaded in-app with storePath true so apkPath is recorded.
                if (!data.getDownloadUrl().endsWith("apk")) {
                    Uri uri = Uri.parse(data.getDownloadUrl());
                    ((Context) owner).startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    if (dialog != null) {
                        dialog.reset();
                    }
                    startDownload(UpdateManager.this, true, data.getDownloadUrl(), data.getVersion(), new DownloadCallback() {
                        @Override
                        public void onProgress(long[] progress) {
                            if (dialog != null) {
                                // Either the dialog's progress result or the shared
                                // Downloader.completed flag shows the install button; the flag is
                                // then cleared so later reports don't act on it again.
                                downloadComplete = dialog.handleProgress(progress);
                                if ((downloadComplete || Downloader.completed)) {
                                    dialog.showInstallButton();
                                    Downloader.completed = false;
                                    if (downloadDisposable != null) {
                                        downloadDisposable.dispose();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            notifyCallbacks();
                            if (downloadDisposable != null) {
                                downloadDisposable.dispose();
                            }
                        }

                        @Override
                        public void complete() {
                            downloadComplete = true;
                            if (dialog != null)
                                dialog.showInstallButton();
                            if (downloadDisposable != null) {
                                downloadDisposable.dispose();
                            }
                        }
                    });
                }

            }

            @Override
            public void onInstall() {
                if (downloadComplete) {
                    NumberUtils.installApk((Context) owner, apkPath);
                }
            }

            @Override
            public void onDismiss() {
                notifyCallbacks();
                // Cleared so progress callbacks that arrive after dismissal skip all dialog
                // updates.
                dialog = null;
                if (downloadDisposable != null) {
                    downloadDisposable.dispose();
                }
            }
        };

        dialog = UpdateDialog.show((Context) owner, data, listener);

        // Removes any DownloadManager task recorded under "taskId" once the dialog is up.
        cancelDownloadTask();
    }

    /**
     * Calls whichever callbacks are set; an ErrorCallback hears onSuccess on every non-failure
     * finish.
     */
    public void notifyCallbacks() {
        if (onDismissCallback != null) onDismissCallback.onFinished();
        if (errorCallback != null) errorCallback.onSuccess();
    }

    public static void startDownload(UpdateManager updateManager, boolean storePath, String downloadUrl, String version, DownloadCallback callback) {
        updateManager.startDownloadTask(storePath, downloadUrl, version, callback);
    }

    public final void startDownloadTask(boolean storePath, String downloadUrl, String version, DownloadCallback callback) {
        // When a download is already running this call does nothing, including not restarting the
        // poll.
        if (downloader == null || !downloader.isAlive()) {
            downloader = new Downloader((Context) owner, new Downloader.Listener() {
                @Override
                public void onComplete(String path) {
                    callback.complete();
                }

                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
            if (storePath) {
                downloader.downloadApk(downloadUrl, version);
                apkPath = downloader.getApkPath();
            } else {
                downloader.download(downloadUrl, version);
            }


            if (downloadDisposable != null) {
                downloadDisposable.dispose();
            }
            downloadDisposable = Flowable.interval(500, TimeUnit.MILLISECONDS)
                    .compose(RxTransformers.<Long>observableTransformer())
                    .subscribe(aLong -> {
                        pollProgress(callback, aLong);
                    });
        }
    }

    /**
     * queryProgress returns an array whose index 2 holds a DownloadManager status. Success stops
     * polling without reporting that tick, paused skips the tick, and any other status forwards
     * the whole array to onProgress.
     */
    private void pollProgress(DownloadCallback callback, Long aLong) throws Exception {
        long[] p = downloader.queryProgress();
        if (p[2] == DownloadManager.STATUS_SUCCESSFUL) {
            if (downloadDisposable != null) {
                downloadDisposable.dispose();
            }
        } else if (p[2] != DownloadManager.STATUS_PAUSED) {
            callback.onProgress(p);
        }
    }


    /**
     * A stored id of 0 means no task; after removal the id is reset to 0 so the same task is not
     * removed twice.
     */
    public final void cancelDownloadTask() {
        long prev = PreferenceStore.getInstance().getLong("taskId", 0L);
        if (prev != 0L) {
            ((DownloadManager) ((Context) owner).getSystemService(Context.DOWNLOAD_SERVICE)).remove(prev);
            PreferenceStore.getInstance().putLong("taskId", 0L);
        }
    }

    public void checkHotfix() {
        HotfixManager.instance.check();
    }

    public interface DismissCallback {
        void onFinished();
    }

    /**
     * onSuccess ends a normal check or dismissal; onError carries the message of a failed check.
     */
    public interface ErrorCallback {
        void onSuccess();

        void onError(String msg);
    }

    public interface DownloadCallback {
        void onProgress(long[] progress);

        void onCancel();

        void complete();
    }
}
