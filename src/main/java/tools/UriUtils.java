package tools;

import com.luck.picture.lib.utils.PictureFileUtils;

public class UriUtils {
    public static String formatFileSize(long size) {
        return PictureFileUtils.formatAccurateUnitFileSize(size);
    }
}
