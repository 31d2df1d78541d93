/*
 * Maps a uri to a path according to its provider. Plain content uris and downloads go to
 * Utils.getFilePathFromUri. External-storage documents are built from the document id, and media
 * documents are first turned into a media-store uri. The document id is split at ':' into a type
 * and the rest.
 */
package me.twig.twigme.helpers;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import me.twig.twigme.util.Utils;

/**
 * The file path on the device behind a content uri, or null when its provider gives none.
 */
public class RealPathUtil {

    /**
     * From the media store's data column.
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri uri) {
        return Utils.getFilePathFromUri(context, uri);
    }

    /**
     * Also for the document providers' uris: external storage, downloads and media documents.
     */
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return Utils.getFilePathFromUri(context, uri);
        }
        // For example, "primary:DCIM/a.jpg" gives ["primary", "DCIM/a.jpg"]; an id without ':'
        // gives one element.
        String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
        switch (uri.getAuthority()) {
            case "com.android.externalstorage.documents":
                // Only the primary volume is mapped, to the external storage directory plus the
                // rest, e.g. .../DCIM/a.jpg; other volumes give null.
                return "primary".equalsIgnoreCase(typeAndId[0]) && typeAndId.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + typeAndId[1] : null;
            case "com.android.providers.downloads.documents":
                // "raw:<path>" names the file itself.
                return "raw".equals(typeAndId[0]) && typeAndId.length > 1 ? typeAndId[1] : Utils.getFilePathFromUri(context, uri);
            case "com.android.providers.media.documents":
                // Any type other than image or video is read as audio.
                Uri contentUri = "image".equals(typeAndId[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(typeAndId[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // "image:42" becomes the image table's uri with 42 appended; a missing or
                // non-numeric id throws to the caller.
                return Utils.getFilePathFromUri(context, ContentUris.withAppendedId(contentUri, Long.parseLong(typeAndId[1])));
            default:
                // Unknown document providers give null.
                return null;
        }
    }
}
