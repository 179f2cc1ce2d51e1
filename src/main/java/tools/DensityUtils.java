package tools;

import android.content.Context;

import com.luck.picture.lib.utils.DensityUtil;

public class DensityUtils {
    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }
}
