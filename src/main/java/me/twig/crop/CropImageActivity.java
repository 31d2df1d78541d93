/*
 * Loads the source image once in onCreate and hands it, with the aspect extras, to CropImageView,
 * then waits for Done or Cancel. The frame comes back in pixels of the sampled, upright bitmap, so
 * the saved image has the sampled resolution, not the source's. Every path ends in finish with a
 * result. The result is RESULT_CANCELED when reading fails, on Cancel, or when writing fails, and
 * RESULT_OK with the destination after a write.
 */
package me.twig.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.twig.twigme.R;
import me.twig.twigme.logger.Log;
import me.twig.twigme.util.Utils;

/**
 * The crop screen that Crop opens: shows the image with a frame that is moved by dragging inside
 * it and sized by dragging a corner; Done cuts the bitmap to the frame and writes it as JPEG to
 * the destination.
 */
public class CropImageActivity extends Activity {

    /**
     * An image larger than this ends with its longest side above half of this value, because
     * sampling only halves.
     */
    private static final int MAX_IMAGE_SIDE = 2048;

    private Bitmap bitmap;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropImageView = (CropImageView) findViewById(R.id.crop_image);
        try {
            bitmap = loadBitmap(getIntent().getData());
        } catch (IOException e) {
            Log.e("TwigMe", "Crop: image not read: " + e.getMessage());
        }
        // Reached both when reading threw and when the stream decoded to no image.
        if (bitmap == null) {
            Utils.showToast(this, null);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImage(bitmap, getIntent().getIntExtra(Crop.EXTRA_ASPECT_X, 0), getIntent().getIntExtra(Crop.EXTRA_ASPECT_Y, 0));

        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCrop();
            }
        });
    }

    private void saveCrop() {
        Rect frame = cropImageView.getCropRect();
        // getCropRect keeps the rectangle inside the bitmap and at least one pixel each way, which
        // createBitmap requires.
        Bitmap cropped = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
        Uri destination = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A file is written directly, as ContentResolver reads one.
        try (OutputStream out = "file".equals(destination.getScheme()) ? new FileOutputStream(destination.getPath()) : getContentResolver().openOutputStream(destination)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Set only once compress has run without an IOException.
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        } catch (IOException e) {
            Log.e("TwigMe", "Crop: image not written: " + e.getMessage());
            Utils.showToast(this, null);
            setResult(RESULT_CANCELED);
        }
        // Runs on both outcomes, after the result is set, so the caller always gets an answer.
        finish();
    }

    /**
     * The image, sampled down to at most MAX_IMAGE_SIDE and turned upright by its EXIF
     * orientation when it is a file; null when it is no image.
     */
    private Bitmap loadBitmap(Uri source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight. A stream that is no
        // image leaves both at -1, so the loop below stays at 1 and the second decode returns
        // null.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles until the longest side fits. For 5000x3000 the longest side is 2500 at 2, still
        // too large, and 1250 at 4, so inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap image;
        // The stream is opened again because the first decode consumed it.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in, null, options);
        }
        // ExifInterface is read from a file path here, so content URIs keep the orientation they
        // decoded with.
        if (image == null || !"file".equals(source.getScheme())) {
            return image;
        }
        int orientation = new ExifInterface(source.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Any other orientation value, including the mirrored ones, gives 0 and the image as
        // decoded.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return image;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 or 270 swaps width and height, and filter true smooths the resampling.
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }
}
