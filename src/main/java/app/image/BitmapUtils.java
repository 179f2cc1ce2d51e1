package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import utils.FileDirs;

/** Bitmaps from base64 text and to image files. */
public class BitmapUtils {

    /** Decodes base64 image text (a "data:image/...;base64," prefix is allowed); null when it is no image. */
    public static Bitmap stringToBitmap(String text) {
        try {
            byte[] bytes = Base64.decode(text.substring(text.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Writes the bitmap as a PNG into dir under the app's storage root; the file's path, or "" when nothing was saved. */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        if (context == null || bitmap == null) return "";
        File file = new File(FileDirs.createDir(dir), "img_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) return "";
        } catch (Exception e) {
            return "";
        }
        return file.getAbsolutePath();
    }
}
