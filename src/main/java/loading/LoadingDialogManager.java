/*
 * Shows and hides one shared loading dialog fragment in the current FragmentActivity, holding it
 * in a field of the singleton instance. showLoadingIn reuses, reshows or replaces that fragment
 * depending on whether one is held, whether it is detached and whether the fragment manager has
 * saved state. A dismiss clears the field only when the dialog was added.
 */
package loading;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.privador.library.ui.dialog.loading.LoadingDialog;

import me.ActivityHolder;

public class LoadingDialogManager {

    public LoadingDialog dialog;

    /**
     * The constructor is public, so instances made here keep their own dialog field apart from the
     * singleton's.
     */
    public LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public void dismissLoading() {
        dismissLoadingFor(ActivityHolder.getInstance().currentActivity());
    }

    /**
     * A dialog that is held but not added is kept, so the next show goes down the replace path.
     */
    public void dismissLoadingFor(Activity activity) {
        if (activity != null && activity instanceof FragmentActivity && dialog != null) {
            if (dialog.isAdded()) {
                dialog.dismissAllowingStateLoss();
                dialog = null;
            }
        }
    }

    public void showDefaultLoading() {
        // Empty title, cancellable, no dismiss listener.
        showLoading("", true, null);
    }

    public void showLoading(String title, boolean isCanCancel,
                            DialogInterface.OnDismissListener onDismissListener) {
        Activity activity = ActivityHolder.getInstance().currentActivity();
        showLoadingIn(activity, title, isCanCancel, onDismissListener);
    }


    public void showLoadingIn(Activity activity, String title, boolean isCanCancel,
                              DialogInterface.OnDismissListener onDismissListener) {
        // Nothing is shown in a non-fragment, finishing or destroyed activity.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing() || activity.isDestroyed()) return;
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        if (this.dialog == null && !fm.isStateSaved()) {
            // drop a dialog left over in the fragment manager
            this.dialog = (LoadingDialog) fm.findFragmentByTag(LoadingDialog.class.getCanonicalName());
            if (this.dialog != null) {
                // A leftover fragment found by tag is removed, then a fresh dialog is created
                // below.
                fm.beginTransaction().remove(dialog).commit();
            }
        } else {
            if (this.dialog == null) {
                // No dialog held and state already saved: showing is skipped.
                return;
            }
            // A detached dialog is looked up again by tag and reshown with the new title instead
            // of being replaced.
            if (this.dialog.isDetached() && !fm.isStateSaved()) {
                this.dialog = (LoadingDialog) fm.findFragmentByTag(LoadingDialog.class.getCanonicalName());
                this.dialog.setTitle(title);
                this.dialog.show(fm, LoadingDialog.class.getCanonicalName());
                return;
            }
            // No change when the held fragment no longer shows as a dialog or state is saved;
            // otherwise the old one is removed and replaced.
            if (!this.dialog.getShowsDialog() || fm.isStateSaved()) {
                return;
            }
            fm.beginTransaction().remove(dialog).commit();
        }
        this.dialog = LoadingDialog.showDialog(fm, title, isCanCancel, onDismissListener);
        this.dialog.setTitle(title);
    }

    public static class SingletonHolder {
        /**
         * Created eagerly when the holder class loads.
         */
        public static final LoadingDialogManager instance = new LoadingDialogManager();

        public static LoadingDialogManager getInstance() {
            return instance;
        }
    }


}
