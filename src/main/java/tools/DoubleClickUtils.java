package tools;

import com.luck.picture.lib.utils.DoubleUtils;

public class DoubleClickUtils {
    public static boolean isFastDoubleClick() {
        return DoubleUtils.isFastDoubleClick();
    }
}
