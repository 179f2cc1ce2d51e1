/*
 * Base fragment that inflates a subclass layout, binds a presenter to each new view and runs
 * initData once, on the first resume. onViewCreated creates the presenter and attaches it when the
 * fragment is a BaseView. It then calls initView with the inflated view and passes the arguments
 * to the presenter. onDestroyView detaches the presenter again. isUserVisible and the onVisible
 * hook are driven from outside, as HTabActivity does.
 */
package com.privador.library.ui.base

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import app.lifecycle.BaseView
import util.DelayTimer

abstract class HFragment<out T : HMvpPresenter<*>> : Fragment() {

    var presenter: @UnsafeVariance T? = null
        private set

    /**
     * Set in onAttach; attachedContext throws UninitializedPropertyAccessException if read before
     * then.
     */
    lateinit var mContext: Context;
    val attachedContext: Context
        get() = mContext
    private var requestCode: Int = 0

    lateinit var mView: View
    /**
     * Written by HTabActivity when it shows or hides this fragment, and by setUserVisibleFlag.
     */
    var isUserVisible: Boolean = false
    private var lazyLoaded: Boolean = false

    protected var permissionListener: FragmentPermissionListener? = null

    private var delayTimer: DelayTimer? = null

    protected val viewCache: MutableMap<Int, View> = mutableMapOf()

    interface FragmentPermissionListener {
        fun onPermissionGranted(requestCode: Int)
        fun onPermissionDenied(requestCode: Int)
    }

    abstract fun getLayoutId(): Int

    open fun setUserVisibleFlag(isVisible: Boolean) {
        isUserVisible = isVisible
    }

    /*当前Fragment可见*/
    open fun onVisible() {

    }

    /*当前Fragment不可见*/
    open fun onInvisible() {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without attaching to container; the fragment manager adds the returned view
        // itself.
        mView = inflater.inflate(getLayoutId(), container, false)
        if (getLayoutId() != 0) {
            // A view that already has a parent is detached first, since a view cannot be added to
            // a second parent.
            if (mView.parent != null) {
                val parent = mView.parent as ViewGroup
                parent.removeView(mView)
            }
        }

        return mView
    }

    private fun bindPresenter() {
        presenter = createPresenter()
        val presenterInstance = presenter ?: return
        // Unlike the activity base, no intent is passed here; onViewCreated passes the arguments
        // after initView.
        if (this is BaseView) {
            presenterInstance.attachView(this)
            lifecycle.addObserver(presenterInstance)
        }
    }

    open fun createPresenter(): @UnsafeVariance T? {
        return null
    }

    abstract fun initView(root: View?)

    abstract fun initData()


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissionListener != null) {
            if (requestCode == this.requestCode) {
                // Any non-granted result reports denial and stops; empty grantResults reports a
                // grant.
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionListener?.onPermissionDenied(requestCode)
                        return
                    }
                }
                permissionListener?.onPermissionGranted(requestCode)
            }
        }
    }

    open fun clearCache() {
        viewCache.clear()
    }

    fun delayTime(delay: Long, onCall: () -> Unit) {
        delayTimer = delayTimer ?: DelayTimer()
        delayTimer?.schedule(delay, this) { onCall() }
    }

    private fun cancelDelay() {
        delayTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // initData runs once per fragment instance, on the first onResume call, not on each view
        // creation.
        if (!lazyLoaded) {
            initData()
            lazyLoaded = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is bound before initView so views can use it; handleIntent follows with a
        // null intent and the fragment arguments.
        bindPresenter()
        initView(mView)
        presenter?.handleIntent(null, arguments)
    }


    override fun onDestroy() {
        super.onDestroy()
        cancelDelay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
        // The next view binds a fresh presenter, so this one goes with its view.
        presenter?.let { lifecycle.removeObserver(it); it.detachView() }
    }
}
