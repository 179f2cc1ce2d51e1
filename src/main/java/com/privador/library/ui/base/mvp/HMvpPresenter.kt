/*
 * Base presenter that holds a view between attachView and detachView and records the lifecycle
 * owner from onCreate. Its onDestroy callback detaches the view, so view is null after the owner
 * is destroyed.
 */
package com.privador.library.ui.base.mvp

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.BaseView
import app.lifecycle.LifecycleCallbacks

abstract class HMvpPresenter<V : BaseView> : LifecycleCallbacks {
    var view: V? = null
    var lifecycleOwner: LifecycleOwner? = null

    open fun attachView(v: BaseView) {
        // An unchecked cast: the type of v is not checked here against V, so a wrong type only
        // fails later, when view is used as V.
        this.view = v as V
    }

    abstract fun handleIntent(intent: Intent?, savedInstanceState: Bundle?)

    open fun detachView() {
        if (view != null) {
            view = null
        }
    }

    override fun onLifecycleChanged(owner: LifecycleOwner?, event: Lifecycle.Event?) {

    }

    override fun onCreate(owner: LifecycleOwner?) {
        // The owner stays set after onDestroy; only view is cleared there.
        lifecycleOwner = owner
    }

    override fun onDestroy(owner: LifecycleOwner?) {
        detachView()
    }

    override fun onResume(owner: LifecycleOwner?) {
    }


    override fun onPause(owner: LifecycleOwner?) {
    }
}
