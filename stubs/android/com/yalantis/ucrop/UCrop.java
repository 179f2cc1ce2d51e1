// Stand-in for uCrop's com.yalantis.ucrop.UCrop (PictureSelector's AndroidX fork; not served here):
// builds the intent for UCropActivity from the source, the output and the Options, and starts it for
// a result. The result extras use the keys that PictureSelector reads.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class UCrop {

    public static final int RESULT_ERROR = 96;

    static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    static final String EXTRA_OUTPUT_IMAGE_WIDTH = EXTRA_PREFIX + ".ImageWidth";
    static final String EXTRA_OUTPUT_IMAGE_HEIGHT = EXTRA_PREFIX + ".ImageHeight";
    static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";

    private final Bundle cropOptionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        cropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    /** dataSource lists the items of a multiple crop; UCropActivity handles the one source only. */
    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        cropOptionsBundle.putAll(options.optionBundle);
        return this;
    }

    /** The engine loads images for the crop screen; UCropActivity shows none, so it is not kept. */
    public void setImageEngine(UCropImageEngine engine) {
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        Intent intent = new Intent(context, UCropActivity.class).putExtras(cropOptionsBundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Crop screen settings, carried in the intent; the copy-only UCropActivity applies none. */
    public static class Options {

        final Bundle optionBundle = new Bundle();

        public void isDarkStatusBarBlack(boolean isDarkStatusBarBlack) {
            optionBundle.putBoolean(EXTRA_PREFIX + ".isDarkStatusBarBlack", isDarkStatusBarBlack);
        }

        public void isForbidSkipMultipleCrop(boolean isForbidSkipCrop) {
            optionBundle.putBoolean(EXTRA_PREFIX + ".ForbidSkipCrop", isForbidSkipCrop);
        }

        public void setStatusBarColor(int color) {
            optionBundle.putInt(EXTRA_PREFIX + ".StatusBarColor", color);
        }

        public void setToolbarColor(int color) {
            optionBundle.putInt(EXTRA_PREFIX + ".ToolbarColor", color);
        }

        public void setToolbarTitle(String text) {
            optionBundle.putString(EXTRA_PREFIX + ".UcropToolbarTitleText", text);
        }

        public void setToolbarWidgetColor(int color) {
            optionBundle.putInt(EXTRA_PREFIX + ".UcropToolbarWidgetColor", color);
        }

        public void withAspectRatio(float x, float y) {
            optionBundle.putFloat(EXTRA_PREFIX + ".AspectRatioX", x);
            optionBundle.putFloat(EXTRA_PREFIX + ".AspectRatioY", y);
        }

        public void withMaxResultSize(int width, int height) {
            optionBundle.putInt(EXTRA_PREFIX + ".MaxSizeX", width);
            optionBundle.putInt(EXTRA_PREFIX + ".MaxSizeY", height);
        }
    }
}
