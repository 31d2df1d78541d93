/*
 * The builder calls only record settings. Nothing runs until an Observable from asListObservable
 * or asObservable is subscribed, and then compress handles the files one after another. Each image
 * is decoded twice: once for its size, then sampled by a power of two. It is scaled exactly only
 * if it is still too wide. The JPEG loop works on bytes in memory, and only the final bytes are
 * written.
 */
package me.twig.libs.imageCompress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import me.twig.twigme.logger.Log;
import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Image compression: each image is scaled into the maximum width and height, then re-encoded as
 * JPEG at falling quality (and, below the lowest quality, smaller) until it fits the maximum size.
 * The results are new files in the cache folder "luban" under the source's own name, so callers
 * can match them to their sources by name; a source is never handed back or changed. The work runs
 * on an RxJava io thread; a file that is no image gives no result.
 */
public class Luban {

    private static final int LOWEST_QUALITY = 10;

    private final File cacheFolder;
    /**
     * Starts empty, so a Luban with nothing loaded emits an empty list. Each load replaces the
     * list rather than adding to it.
     */
    private List<File> files = new ArrayList<>();
    private int maxSize;
    /**
     * A maxWidth or maxHeight of 0 means no limit on that side.
     */
    private int maxWidth;
    private int maxHeight;

    private Luban(File cacheFolder) {
        this.cacheFolder = cacheFolder;
    }

    public static Luban get(Context context) {
        return new Luban(new File(context.getCacheDir(), "luban"));
    }

    public Luban load(File file) {
        files = Collections.singletonList(file);
        return this;
    }

    public Luban load(List<File> files) {
        this.files = files;
        return this;
    }

    /**
     * The largest result in KB; 0 for no limit.
     */
    public Luban setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public Luban setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Luban setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    /**
     * The app uses the custom gear (4) only, the one whose limits are those set here.
     */
    public Luban putGear(int gear) {
        return this;
    }

    public Observable<File> asObservable() {
        // The files are emitted one by one, but only after the whole list is done.
        return asListObservable().flatMap(new Func1<List<File>, Observable<File>>() {
            @Override
            public Observable<File> call(List<File> compressed) {
                return Observable.from(compressed);
            }
        });
    }

    public Observable<List<File>> asListObservable() {
        return Observable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                List<File> compressed = new ArrayList<>();
                // An IOException from any file ends the Observable with an error, and the files
                // already done are not emitted.
                for (File file : files) {
                    File result = compress(file);
                    if (result != null) {
                        compressed.add(result);
                    }
                }
                return compressed;
            }
        }).subscribeOn(Schedulers.io());
    }

    private File compress(File source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        float scale = 1;
        if (maxWidth > 0 && width > maxWidth) {
            scale = (float) maxWidth / width;
        }
        if (maxHeight > 0 && height > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / height);
        }
        options.inSampleSize = 1;
        // The largest power of two not beyond 1/scale. At 4000 wide with a 1000 limit, scale 0.25
        // gives 4 and an exact 1000. At 3000 wide, scale 1/3 gives 2 and a 1500 decode that is
        // scaled to 1000 below.
        while (options.inSampleSize * 2 * scale <= 1) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        // A file that is no image has outWidth -1, which leaves scale and sample at 1, and
        // decodeFile then returns null.
        if (bitmap == null) {
            Log.e("TwigMe", "Not an image, not compressed: " + source);
            return null;
        }
        width = Math.max(1, Math.round(width * scale));
        height = Math.max(1, Math.round(height * scale));
        // Only the width is tested, since the sampled decode keeps the source's proportions.
        if (bitmap.getWidth() > width) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // 1024L keeps the KB limit in long arithmetic. Quality steps from 90 down to 10. At 10,
        // each further pass shrinks the bitmap to three quarters instead, until the result fits or
        // a side reaches 1 pixel.
        while (maxSize > 0 && out.size() > maxSize * 1024L && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            if (quality > LOWEST_QUALITY) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 3 / 4), Math.max(1, bitmap.getHeight() * 3 / 4), true);
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Sources with the same name share one result file, so a later one overwrites an earlier
        // one. FileUtils creates the folder when it is missing.
        File result = new File(cacheFolder, source.getName());
        FileUtils.writeByteArrayToFile(result, out.toByteArray());
        return result;
    }
}
