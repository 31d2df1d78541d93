/*
 * Builds the Intent that opens CropImageActivity. of stores the source as the Intent's data and
 * the destination under MediaStore.EXTRA_OUTPUT, withAspect adds the ratio, and start makes the
 * Intent explicit and launches it for a result.
 */
package me.twig.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The crop step: opens the crop screen on the source image; the screen writes the cropped image
 * to the destination as JPEG and answers RESULT_OK, or RESULT_CANCELED.
 */
public class Crop {

    /**
     * Package-private so that CropImageActivity reads the ratio back under the same keys. A
     * missing key reads as 0, which means a free frame.
     */
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";

    private final Intent cropIntent = new Intent();

    private Crop(Uri source, Uri destination) {
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * Keeps the frame at x:y; without it the frame is free.
     */
    public Crop withAspect(int x, int y) {
        cropIntent.putExtra(EXTRA_ASPECT_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, requestCode);
    }
}
