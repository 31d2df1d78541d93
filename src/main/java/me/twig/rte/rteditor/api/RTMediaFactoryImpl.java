/*
 * Creates uniquely named image files in one temporary folder, either internal or external files
 * storage, chosen once at construction. createImage copies picked content into such a file and
 * wraps its path in an RTImage. The camera path only asks newImageFile for an empty target.
 */
package me.twig.rte.rteditor.api;

import android.content.Context;
import android.net.Uri;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import me.twig.rte.rteditor.api.media.RTImage;
import me.twig.twigme.util.Utils;

/**
 * Keeps the editor's images as files in images/RTETemp of the app's files folder (on external
 * storage when asked), the folder the form screen clears when it closes.
 */
public class RTMediaFactoryImpl {

    private final Context context;
    private final boolean externalStorage;

    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
        this.context = context;
        this.externalStorage = externalStorage;
    }

    /**
     * A new, empty image file with the extension, e.g. for the camera to write into.
     */
    public File newImageFile(String extension) {
        // The storage root is fixed by the constructor flag. Each call builds the same
        // images/RTETemp subfolder under it.
        File folder = new File(externalStorage ? context.getExternalFilesDir(null) : context.getFilesDir(), "images" + File.separator + "RTETemp");
        // The result of mkdirs is ignored: an existing folder is fine, and a folder that cannot be
        // made shows up only when the file is written.
        folder.mkdirs();
        return new File(folder, Utils.getUniqueImageFilename(extension));
    }

    /**
     * Copies the picked content into a new image file.
     */
    public RTImage createImage(Uri source) throws IOException {
        // The extension comes from the content's file name. When the helper yields null, jpg is
        // used, so a name with no extension still gives a .jpg file.
        String extension = Utils.getExtensionFromFileName(Utils.getFileNameFromUri(context, source));
        File file = newImageFile(extension != null ? extension : "jpg");
        // try-with-resources closes the stream even when the copy throws. The IOException then
        // reaches the caller and no RTImage is returned.
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            FileUtils.copyInputStreamToFile(in, file);
        }
        return new RTImage(file.getAbsolutePath());
    }
}
