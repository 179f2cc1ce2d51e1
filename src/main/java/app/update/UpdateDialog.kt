/*
 * Shows an app-update dialog that lists the new version's notes, offers a download button and
 * later turns that button into an install button. setUpdate has to run before the dialog is first
 * shown, because onCreate reads the update to build the version text, the note lines and the close
 * icon. The caller feeds download progress into handleProgress. The button's own label then serves
 * as state: after permission is granted, onClick checks it to decide between onDownload and
 * onInstall on the listener.
 */
package app.update

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import me.ActivityHolder
import app.util.FormatUtil
import utils.SettingsNavigator
import app.util.ToastUtil
import app.view.setDinBoldFont
import app.view.setSafeClickListener
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.main.data.bean.Update
import com.nanjg.nfgy.R

class UpdateDialog(context: Context) : AlertDialog(context), View.OnClickListener {

    private var update: Update? = null

    /**
     * Set when the close icon is tapped.
     */
    private var canceled = false

    public var listener: UpdateListener? = null

    fun updateProgress(progress: Int) {
        if (FormatUtil.isRtlLanguage()) {
            findViewById<HTextView>(R.id.tv_update).text =  "${context.getString(R.string.downloading)}"  +" %" + progress
        } else {
            findViewById<HTextView>(R.id.tv_update).text =
                "${context.getString(R.string.downloading)} ${progress}%"
        }
    }

    fun reset()  {
    }

    /**
     * Takes downloaded bytes, total bytes and download status; returns true once the download is complete.
     */
    fun handleProgress(datas: LongArray): Boolean {
        // The all-(-1, -1, 0) triple means no download data yet, so the view is left unchanged.
        if (datas[0] == -1L && datas[1] == -1L && datas[2] == 0L) {
            return false
        }
        // The button stays disabled while downloading so it can't be tapped again;
        // showInstallButton enables it.
        findViewById<HTextView>(R.id.tv_update).isEnabled = false
        // The result is a whole-number percentage, e.g. 512 of 2048 bytes gives 25. A total of 0
        // or below gives 0 rather than dividing by it.
        val progress = if (datas[1] > 0) (datas[0].toFloat() / datas[1] * 100).toInt() else 0
        if (DownloadManager.STATUS_SUCCESSFUL == datas[2].toInt() || progress >= 100) {
            showInstallButton()
            return true
        }
        updateProgress(progress)
        return false
    }

    /**
     * The listener hears of every dismissal, after the dialog has closed.
     */
    override fun dismiss() {
        super.dismiss()
        listener?.onDismiss()
    }

    fun showInstallButton() {
        findViewById<HTextView>(R.id.tv_update).isEnabled = true
        findViewById<HTextView>(R.id.tv_update).text = context.getString(R.string.install)
    }


    fun setUpdate(update: Update) {
        this.update = update
        // A forced update (any value but 0) can't be cancelled with back.
        setCancelable(update.forciblyUpdate == 0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cancelIv -> {
                canceled = true
                // This only notifies the listener; the dialog does not dismiss itself here.
                listener?.onCancel()
            }

            R.id.tv_update -> {
                // The current activity has to be an HActivity, or this cast throws.
                val activity = ActivityHolder.getInstance().currentActivity() as HActivity<*>
                activity.requestPermission(
                    7652,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    object : HActivity.PermissionResultListener {
                        override fun onPermissionGranted(requestCode: Int) {
                            // The label equals the install text only after showInstallButton, so
                            // it tells a finished download from a new one.
                            if (findViewById<HTextView>(R.id.tv_update).text ==
                                context.getString(R.string.install)
                            ) {
                                listener?.onInstall()
                            } else {
                                listener?.onDownload()
                            }
                        }

                        override fun onPermissionDenied(
                            requestCode: Int,
                            isProhibit: Boolean
                        ) {
                            // When isProhibit is true only a toast is shown; otherwise a dialog
                            // offers a route to the app settings.
                            if (isProhibit) {
                                ToastUtil.show(activity.getString(R.string.request_permission_fail))
                            } else {
                                TipsDialog.Builder().setContent(activity.getString(R.string.request_permission_fail))
                                    .addButton(activity.getString(R.string.cancel))
                                    .addButton(activity.getString(R.string.to_setting))
                                    .show(activity)
                                    .setOnBtnClickListener {
                                        // Any button but the first one opens the settings
                                        if (it != 0) {
                                            SettingsNavigator.openAppSettings(activity)
                                        }
                                    }
                            }
                        }
                    }
                )


            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // setCanceledOnTouchOutside(true) also makes a dialog cancelable, so setCancelable has to
        // follow it for a forced update to stay open.
        setCanceledOnTouchOutside(true)
        setCancelable(update?.forciblyUpdate==0)

        findViewById<TextView>(R.id.tv_version).text = context.getString(R.string.find_new,update?.version)
        findViewById<TextView>(R.id.tv_version).setDinBoldFont(context.assets)

        // Each line of the notes becomes its own row in ll_describe; with no update or no notes,
        // no rows are added.
        val describeList=update?.describe?.split("\n")

        describeList?.let {
            for(tmp in describeList){
                val view=View.inflate(context,R.layout.item_update_describe,null)
                view.findViewById<TextView>(R.id.tv_content).text=tmp
                findViewById<LinearLayout>(R.id.ll_describe).addView(view)
            }
        }

        // The close icon follows the same rule as cancelability: it shows only for a known,
        // non-forced update.
        if(update!=null && update!!.forciblyUpdate == 0){
            findViewById<ImageView>(R.id.cancelIv).visibility = View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.cancelIv).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.cancelIv).setOnClickListener(this)
        findViewById<HTextView>(R.id.tv_update).setSafeClickListener(this)
        window!!.attributes = window!!.attributes

    }

    companion object {
        @JvmStatic
        fun show(context: Context, update: Update, updateListener: UpdateListener?): UpdateDialog {
           // The update and listener are set before show() so onCreate already sees them.
           return  (UpdateDialog(context).apply {
                setUpdate(update)
                listener = updateListener
                show()
            })

        }
    }

    /**
     * onCancel comes from the close icon, onDismiss after every dismissal, and onInstall or
     * onDownload only once storage permission is granted.
     */
    interface UpdateListener{
        fun onCancel()
        fun onDismiss()
        fun onInstall()
        fun onDownload()
    }

}
