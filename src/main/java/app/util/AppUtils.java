/*
 * Helpers for an Android app: phone-number checks, clipboard and soft-keyboard control, package
 * and version lookups, device identification, connectivity and foreground checks, text-width
 * counting, a user-agent string, app restart and dp-to-pixel conversion. Most methods take a
 * Context and return a fallback value instead of throwing when a lookup fails. getDeviceId chains
 * several sources and ends in getOrCreateDeviceId, whose value persists in SharedPreferences, and
 * getUserAgent combines getAppName, getDeviceModel and getSdkVersion.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

import me.ActivityHolder;
import core.AppContextHolder;
import com.nanjg.nfgy.R;

public class AppUtils {

    /**
     * Accepts an 11-digit number that starts with 1 and has 3 to 9 as its second digit, such as
     * "13812345678". Any other string must parse as a long between 111080000 and 111090000
     * inclusive, such as "111085000". Non-numeric input throws during parsing and yields false.
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) return false;
        try {
            if (!phone.matches("[1][3456789]\\d{9}")) {
                // Both bounds are inclusive, because only values strictly outside them are
                // rejected.
                if (Long.valueOf(phone) < 111080000) return false;
                if (Long.valueOf(phone) > 111090000) return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 复制文本到剪切板
     */
    public static void copyToClipboard(Context context, String info) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is a fixed text, and only the given info is copied.
        clip.setPrimaryClip(ClipData.newPlainText("vshowTxt", info));
    }

    /**
     * 使EditText禁止弹出软键盘
     */
    public static void disableSoftInput(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        // Keeps the window's keyboard hidden even when the reflective call below fails.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Class<EditText> cls = EditText.class;
        Method setShowSoftInputOnFocus;
        try {
            // getMethod finds only public methods, and any failure is printed and ignored, so the
            // window mode set above is the only effect left.
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(editText, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatDecimal(double source) {
        return formatDecimal(source, true);
    }

    /**
     * The "0.00" pattern gives exactly two fraction digits and at least one integer digit, so 0.5
     * becomes "0.50"; the isUs flag is passed on to FormatUtil unchanged.
     */
    public static String formatDecimal(double source, boolean isUs) {
        DecimalFormat df = FormatUtil.INSTANCE.createDecimalFormat("0.00", isUs);
        return df.format(source);
    }


    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 获取软件名称
     */
    public static String getAppName(Context context) {
        try {
            PackageManager ps = context.getPackageManager();
            PackageInfo pi = ps.getPackageInfo(context.getPackageName(), 0);
            // The label is resolved as a string resource id, so a missing or unresolvable id
            // throws, and this method then returns null.
            int i = pi.applicationInfo.labelRes;
            return context.getResources().getString(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to the MAC address and then to a stored random UUID when no usable id is found.
     */
    public static String getDeviceId() {
        // Below API 26 the id comes from TelephonyManager, and from API 26 it is ANDROID_ID. The
        // finally block returns a value even when either lookup throws.
        String deviceId = null;
        try {
            if (android.os.Build.VERSION.SDK_INT < 26) {
                TelephonyManager tm = (TelephonyManager) AppContextHolder.context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
            } else {
                deviceId = Settings.System.getString(AppContextHolder.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // An empty id or one containing eight zeros in a row is not used, and the MAC address
            // is tried instead.
            if (TextUtils.isEmpty(deviceId) || deviceId.contains("00000000")) {
                deviceId = DeviceMacProvider.getMacAddress();
            }
            // If the MAC lookup also gives nothing, or gives the all-zero placeholder address, a
            // UUID stored in preferences is used, so the result is never empty.
            if (TextUtils.isEmpty(deviceId) || deviceId.equals("02:00:00:00:00:00")) {
                deviceId = getOrCreateDeviceId(AppContextHolder.context);
            }
            return deviceId;
        }
    }

    /**
     * 获取包名
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
            // A null or empty package name gives "", as does an exception, so callers never get
            // null.
            if (packageName != null && packageName.length() > 0) {
                return packageName;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * 设备唯一值
     */
    public static String getOrCreateDeviceId(Context context) {
        String deviceId;
        // The value is kept under the key "device_id" in a private preferences file, so each call
        // after the first returns the same UUID until app data is cleared.
        SharedPreferences sp = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
        if (sp != null && sp instanceof SharedPreferences) {
            deviceId = sp.getString("device_id", "");
        } else {
            deviceId = "";
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            // commit writes synchronously, so the new id is stored before it is returned.
            sp.edit().putString("device_id", deviceId).commit();
        }

        return deviceId;
    }

    /**
     * 获得版本号
     */
    public static String getVersionCode(Context context) {
        String version;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives the localized unknown_version text instead of a number.
            version = context.getString(R.string.unknown_version);
        }
        return version;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // On NameNotFoundException the initial "" is returned.
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static void hideKeyboard(final Activity activity) {
        if (activity == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The token comes from the focused view, so with nothing focused this method does nothing.
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    public static void hideSoftInputImplicit(final Context context, final View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED, whereas
            // hideSoftInput below passes 0 and hides it in that case too.
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void hideSoftInput(final Context context, final View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 判断当前app是否已安装
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Success of the lookup alone means installed. A missing package and any runtime
            // failure of the package manager both give false.
            pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }

    }

    public static boolean isAscii(char c) {
        // A char is unsigned, so integer division by 128 is zero only for codes 0 to 127: 'A' (65)
        // gives 0 and is ASCII, while code 200 gives 1.
        if (c / 128 == 0) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is false. Otherwise it depends on the network's
        // availability, not on whether it is connected.
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        } else {
            return false;
        }
    }

    public static boolean isAppInForeground(Context context) {

        boolean isRunningForeGround = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // The result is true if the app's own process is in the foreground; the running tasks list
        // only the app's own tasks, in front or not.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        String packageName = AppUtils.getPackageName(context);

        // Only a process whose name equals the package name counts, so a separately named process
        // of the app being in the foreground does not make this true.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isRunningForeGround = true;
                break;
            }
        }

        return isRunningForeGround;
    }

    /**
     * 显示软键盘
     */
    public static void showSoftInput(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested first, so the keyboard attaches to this view.
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * Counts ASCII chars as 1 and every other char as 2. For example, "abé" gives 1 + 1 + 2 = 4,
     * and null gives 0.
     */
    public static int getCharLength(String txt) {
        if (txt == null)
            return 0;
        int length = 0;
        char[] txts = txt.toCharArray();
        for (int i = 0; i < txts.length; i++) {
            length++;
            if (!isAscii(txts[i])) {
                length++;
            }
        }
        return length;
    }

    public static String getUserAgent(Context context) {
        // Gives "Name/version(Phone:model,Android:sdk)". The version comes from AppContextHolder,
        // and a null app name appears as the text "null".
        return String.format("%s/%s(Phone:%s,Android:%s)", getAppName(context),
                AppContextHolder.versionName, getDeviceModel(), getSdkVersion());
    }

    public static void restartApp(Context context) {
        // All activities are finished through ActivityHolder before the fresh launch, so the old
        // back stack is not shown again.
        ActivityHolder.getInstance().finishAll();

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The new activity must be started before the process is killed on the next line, because
        // nothing after killProcess runs.
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void showKeyboard(Activity activity, View view) {
        // Unlike showSoftInput, this neither requests focus nor checks the manager for null.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static int dp2px(float dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, so 5 px.
        int px = (int) (dp * scale + 0.5f);
        return px;
    }

}
