package loading;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.privador.library.ui.dialog.loading.LoadingDialog;

import activity.ActivityHolder;

public class LoadingDialogManager {

    public LoadingDialog dialog;

    public LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public void dismissLoading() {
        dismissLoadingFor(ActivityHolder.getInstance().getCurrentActivity());
    }

    public void dismissLoadingFor(Activity activity) {
        if (activity != null && activity instanceof FragmentActivity && dialog != null) {
            if (dialog.a1()) {
                dialog.W2();
                dialog = null;
            }
        }
    }

    public void showDefaultLoading() {
        showLoading("", true, null);
    }

    public void showLoading(String title, boolean isCanCancel,
                            DialogInterface.OnDismissListener onDismissListener) {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        showLoadingIn(activity, title, isCanCancel, onDismissListener);
    }


    public void showLoadingIn(Activity activity, String title, boolean isCanCancel,
                              DialogInterface.OnDismissListener onDismissListener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
        if (this.dialog == null && !fm.F0()) {
            // drop a dialog left over in the fragment manager
            this.dialog = (LoadingDialog) fm.findFragmentByTag(LoadingDialog.class.getCanonicalName());
            if (this.dialog != null) {
                fm.l().r(dialog).j();
            }
        } else {
            if (this.dialog == null) {
                return;
            }
            if (this.dialog.c1() && !fm.F0()) {
                this.dialog = (LoadingDialog) fm.findFragmentByTag(LoadingDialog.class.getCanonicalName());
                this.dialog.setTitle(title);
                this.dialog.i3(fm, LoadingDialog.class.getCanonicalName());
                return;
            }
            if (!this.dialog.Z2() || fm.F0()) {
                return;
            }
            fm.l().r(dialog).j();
        }
        this.dialog = LoadingDialog.showDialog(fm, title, isCanCancel, onDismissListener);
        this.dialog.setTitle(title);
    }

    public static class SingletonHolder {
        public static final LoadingDialogManager instance = new LoadingDialogManager();

        public static LoadingDialogManager getInstance() {
            return instance;
        }
    }


}
