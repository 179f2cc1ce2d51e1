package media;

import com.luck.picture.lib.config.PictureMimeType;

public class PathUtils {
    public static boolean isContentUri(String path) {
        return PictureMimeType.isContent(path);
    }
}
