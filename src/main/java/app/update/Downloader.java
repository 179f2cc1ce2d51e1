package app.update;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import app.util.AppUtils;
import app.util.PreferenceStore;

/**
 * Downloads a file through the system DownloadManager into Downloads/&lt;app name&gt;/; the task's id is
 * kept under "taskId" so a later start can remove it. queryProgress() reads {bytes so far, total bytes,
 * status} and tells the listener when the task has finished or is gone.
 */
public class Downloader {

    /** Set when a download has finished and its install button is still to be shown. */
    public static boolean completed = false;

    private final Context context;
    private final Listener listener;
    private final DownloadManager manager;
    private long taskId;
    private String path;

    public Downloader(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Downloads an APK into Downloads/&lt;app name&gt;/apk/ (the folder the update check clears). */
    public void downloadApk(String url, String version) {
        enqueue(url, "apk/" + AppUtils.getAppName(context) + "_" + version + ".apk", "application/vnd.android.package-archive");
    }

    public void download(String url, String version) {
        enqueue(url, version + "_" + Uri.parse(url).getLastPathSegment(), null);
    }

    private void enqueue(String url, String name, String mimeType) {
        String subPath = AppUtils.getAppName(context) + File.separator + name;
        path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), subPath).getAbsolutePath();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, subPath)
                .setTitle(AppUtils.getAppName(context))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (mimeType != null) request.setMimeType(mimeType);
        completed = false;
        taskId = manager.enqueue(request);
        PreferenceStore.getInstance().putLong("taskId", taskId);
    }

    public String getApkPath() {
        return path;
    }

    /** Whether a task is queued, running or paused. */
    public boolean isAlive() {
        int status = (int) queryTask()[2];
        return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED;
    }

    public void cancel() {
        if (taskId != 0) {
            manager.remove(taskId);
            PreferenceStore.getInstance().putLong("taskId", 0L);
            taskId = 0;
        }
    }

    /** {bytes so far, total bytes, status}; {-1, -1, 0} when there is no task. */
    public long[] queryProgress() {
        long[] progress = queryTask();
        if (progress[2] == DownloadManager.STATUS_SUCCESSFUL) {
            completed = true;
            listener.onComplete(path);
        } else if (taskId != 0 && (progress[2] == 0 || progress[2] == DownloadManager.STATUS_FAILED)) {
            taskId = 0;
            listener.onCancel();
        } else if (progress[1] > 0) {
            listener.onProgress((float) progress[0] / progress[1]);
        }
        return progress;
    }

    private long[] queryTask() {
        long[] progress = {-1L, -1L, 0L};
        if (taskId == 0) return progress;
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(taskId))) {
            if (cursor != null && cursor.moveToFirst()) {
                progress[0] = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                progress[1] = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                progress[2] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        }
        return progress;
    }

    public interface Listener {
        void onComplete(String path);

        void onProgress(float progress);

        void onCancel();
    }
}
