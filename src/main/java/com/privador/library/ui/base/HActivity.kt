/*
 * Base activity that builds a screen in a fixed order: status bar and swipe edge, registration in
 * ActivityHolder, content view, title bar, initView, presenter binding, then initData. The
 * presenter comes from createPresenter and is attached only when the activity also implements
 * BaseView; it then follows the lifecycle as an observer. requestPermission stores one listener
 * and request code. Both the request callback and onRequestPermissionsResult report to that
 * listener.
 */
package com.privador.library.ui.base

import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.StrictMode
import android.view.View
import me.ActivityHolder
import com.nanjg.nfgy.R
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.widget.titlebar.TitleBar
import loading.LoadingDialogManager
import me.jessyan.autosize.AutoSizeCompat
import app.lifecycle.BaseView
import permission.PermissionRequest
import util.DelayTimer
import app.util.DensityUtil
import util.PermissionUtil
import util.StatusBarUtil

abstract class HActivity<out T : HMvpPresenter<*>> : SwipeBackActivity() {

    /**
     * Set by bindPresenter during onCreate, so it is still null while initView runs.
     */
    var presenter: @UnsafeVariance T? = null
        private set
    private var delayTimer: DelayTimer? = null
    /**
     * Stays uninitialized when the layout has no TitleBar with id titleBar; reading it then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titleBar: TitleBar
    var skipDensityConversion: Boolean = false
    private var requestCode: Int = 0

    protected var permissionListener: PermissionResultListener? = null

    protected val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isSwipeBackEnabled()) {
            StatusBarUtil.applyStatusBar(this, isTransparentStatusBar())
        }

        if (canSwipeBack()) {
            // The swipe edge covers half the screen width, e.g. 540 px on a 1080 px screen.
            getSwipeBackLayout()?.setEdgeSize(DensityUtil.getScreenWidth() / 2)
        }

        ActivityHolder.getInstance().addActivity(this)

        val layoutId = getLayoutId()
        // A layout id of 0 or less skips setContentView.
        if (layoutId > 0) {
            setContentView(layoutId)
        }

        // initTitleBar looks up views, so it must follow setContentView; initData runs last so it
        // can use the bound presenter.
        initTitleBar()
        initView()
        bindPresenter()
        initData()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        }
    }

    open fun isTransparentStatusBar(): Boolean = true

    open fun isSwipeBackEnabled(): Boolean = true

    override fun onStop() {
        // Any loading dialog is dismissed each time the activity stops being visible.
        LoadingDialogManager.getInstance().dismissLoading()
        super.onStop()
    }

    fun bindPresenter() {
        presenter = createPresenter()
        val presenterInstance = presenter ?: return

        // A presenter made for an activity that is not a BaseView stays in presenter but is never
        // attached, given the intent or observed.
        if (this !is BaseView) return

        presenterInstance.attachView(this)
        presenterInstance.handleIntent(intent, null)
        lifecycle.addObserver(presenterInstance)
    }

    open fun createPresenter(): @UnsafeVariance T? = null

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun initData() {}

    fun delayTime(delay: Long, onCall: () -> Unit) {
        delayTimer = delayTimer ?: DelayTimer()
        delayTimer?.schedule(delay, this) { onCall() }
    }

    fun cancelDelay() {
        delayTimer?.cancel()
    }

    override fun getResources(): Resources {
        // Density is converted only on the main thread and while skipDensityConversion is false;
        // setting it to true returns unconverted resources.
        if (!skipDensityConversion && Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        }
        return super.getResources()
    }

    override fun finish() {
        // Removal happens in both finish and onDestroy, so an activity destroyed without finish
        // also leaves ActivityHolder.
        ActivityHolder.getInstance().removeActivity(this)
        super.finish()
    }

    override fun onDestroy() {
        ActivityHolder.getInstance().removeActivity(this)
        super.onDestroy()
        cancelDelay()
    }

    fun initTitleBar() {
        if (findViewById<View?>(R.id.titleBar) == null) return
        titleBar = findViewById<View>(R.id.titleBar) as? TitleBar ?: return
        titleBar.setOnClickLeftListener(object : TitleBar.OnClickLeftListener {
            override fun onClick(view: View, isClick: Boolean) {
                // Only a click reported with isClick true closes the activity.
                if (!isClick) {
                    return
                }
                finish()
            }
        })
    }

    fun requestPermission(
        requestCode: Int,
        permission: Array<String>,
        listener: PermissionResultListener? = null,
    ) {
        this.permissionListener = listener
        this.requestCode = requestCode
        PermissionRequest
            .with(this)
            .permission(arrayOf(permission))
            .request(PermissionRequestCallback(listener, requestCode))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are ignored when no listener is set or the code differs from the last
        // requestPermission call.
        val listener = permissionListener ?: return

        if (requestCode != this.requestCode) {
            return
        }

        // Empty grantResults gives -1 here and reports a grant. E.g. permissions [A, B] with
        // results [granted, denied] give index 1, so the rationale check is for B. If the two
        // arrays differ in length, any permission that shows a rationale counts.
        val deniedIndex = grantResults.indexOfFirst { it != PackageManager.PERMISSION_GRANTED }
        if (deniedIndex >= 0) {
            val shouldShowRationale = if (permissions.size == grantResults.size) {
                PermissionUtil.shouldShowRationale(this, permissions[deniedIndex])
            } else {
                PermissionUtil.shouldShowAnyRationale(this, permissions)
            }
            listener.onPermissionDenied(requestCode, shouldShowRationale)
            return
        }

        listener.onPermissionGranted(requestCode)
    }

    interface PermissionResultListener {
        fun onPermissionGranted(requestCode: Int)

        fun onPermissionDenied(requestCode: Int, dontAskAgain: Boolean)
    }
}
