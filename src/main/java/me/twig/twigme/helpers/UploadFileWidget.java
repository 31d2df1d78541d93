/*
 * Turns a picked uri into a file record, stores it by one of three paths, and then redraws the
 * list. processUpload reads the bytes and fills the record. Depending on the upload settings and
 * offline mode, it keeps the Base64 text, writes a local copy, or uploads and waits for the
 * answer. Every path ends in addFile, which replaces or appends to the files array and calls
 * showFiles. getFileWidgetData and setDefaultValue convert that array to and from the form's text
 * value. createFileWidget must run before anything that redraws, because showFiles fills the
 * layout that createFileWidget makes.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.logger.Log;
import me.twig.twigme.util.Utils;

/**
 * A form's file field: an upload button (the form screen opens the pickers from it and hands the
 * picked file to processUpload) and a row per file with a remove button. Each file is kept as
 * {media, media_local, media_type, media_ext, media_size, media_compressed, media_name}, where
 * media is
 * - the file's Base64 text, unless the widget uploads first (UPLOAD_TO_API_FIRST with an
 *   UPLOAD_URL);
 * - then the URL that the upload answers ({"data":{"file_url":...}});
 * - in offline mode then a file: URI of a copy in the OfflineInteractionImages folder, uploaded by
 *   the offline sync (SyncCardInteractionService) before the form is sent.
 * One file, unless multi-upload is enabled (up to the maximum, when one is set).
 */
public class UploadFileWidget extends LinearLayout {

    /**
     * Null until createFileWidget runs, and setUploadButtonText relies on it being set.
     */
    public Button uploadButton;

    private final Context context;
    private final float pixelDensity;
    private LinearLayout filesLayout;
    /**
     * Holds every file record in display order; addFile keeps it to one without multi-upload, but
     * setDefaultValue may load more.
     */
    private JSONArray files = new JSONArray();
    private boolean offlineMode;
    /**
     * Defaults to true. setEnable called before createFileWidget only stores it, and
     * createFileWidget applies it to the button.
     */
    private boolean enable = true;
    private boolean cameraAllowed;
    private boolean fileAllowed;
    private boolean multiUploadEnabled;
    private int maxMultiUpload;
    private boolean upload_to_api_first;
    private String upload_url;
    /**
     * Used for the online upload, and also written into the offline wrapper for the sync.
     */
    private String upload_http_method = "POST";
    private String upload_json_data;

    public UploadFileWidget(Context context) {
        super(context);
        this.context = context;
        // Turns dp sizes into pixels: with a density of 3, the 35dp button is 105px tall.
        this.pixelDensity = getResources().getDisplayMetrics().density;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        // Before createFileWidget there is no button or files layout yet, so only the flag is
        // stored.
        if (uploadButton != null) {
            uploadButton.setEnabled(enable);
            showFiles();
        }
    }

    public boolean isCameraAllowed() {
        return cameraAllowed;
    }

    public void setCameraAllowed(boolean cameraAllowed) {
        this.cameraAllowed = cameraAllowed;
    }

    public boolean isFileAllowed() {
        return fileAllowed;
    }

    public void setFileAllowed(boolean fileAllowed) {
        this.fileAllowed = fileAllowed;
    }

    public boolean isMultiUploadEnabled() {
        return multiUploadEnabled;
    }

    public void setMultiUploadEnabled(boolean multiUploadEnabled) {
        this.multiUploadEnabled = multiUploadEnabled;
    }

    /**
     * 0 (the default) sets no maximum.
     */
    public void setMaxMultiUpload(int maxMultiUpload) {
        this.maxMultiUpload = maxMultiUpload;
    }

    public boolean isMaxLimitReached() {
        // With a maximum of 3, a third file reaches it; a maximum of 0 never does.
        return maxMultiUpload > 0 && files.length() >= maxMultiUpload;
    }

    public void setUpload_to_api_first(boolean upload_to_api_first) {
        this.upload_to_api_first = upload_to_api_first;
    }

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }

    public void setUpload_http_method(String upload_http_method) {
        this.upload_http_method = upload_http_method;
    }

    /**
     * JSON whose fields go with each upload.
     */
    public void setUpload_json_data(String upload_json_data) {
        this.upload_json_data = upload_json_data;
    }

    public void setUploadButtonText(String text) {
        // Needs the button, so it must be called after createFileWidget.
        uploadButton.setText(text);
    }

    /**
     * Call after setEnable; the other setters may come later.
     */
    public void createFileWidget() {
        uploadButton = new Button(context);
        uploadButton.setText(context.getString(R.string.uploadFile));
        uploadButton.setTypeface(Typeface.DEFAULT_BOLD);
        uploadButton.setAllCaps(false);
        uploadButton.setBackgroundResource(R.drawable.button_primary);
        uploadButton.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000));
        uploadButton.setEnabled(enable);
        // The button is 35dp tall with 2dp margins, scaled by the screen density.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (pixelDensity * 35));
        int margin = (int) (pixelDensity * 2);
        lp.setMargins(margin, margin, margin, margin);
        uploadButton.setLayoutParams(lp);
        this.addView(uploadButton);

        // showFiles draws the rows here, below the button.
        filesLayout = new LinearLayout(context);
        filesLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(filesLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Takes the picked file (a content: or file: uri) as the widget's file, or as one more when
     * multi-upload is enabled.
     */
    public void processUpload(Uri uri) {
        try {
            // Any failure from here on (an unreadable uri, I/O or JSON) is caught below, and no
            // file is added.
            String name = Utils.getFileNameFromUri(context, uri);
            String type = Utils.getMimeType(context, uri);
            String extension = Utils.getExtensionFromFileName(name);
            byte[] bytes;
            // Reads the whole file into memory; try-with-resources closes the stream even when
            // reading fails.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bytes = IOUtils.toByteArray(in);
            }
            final JSONObject file = new JSONObject();
            file.put("media_local", false);
            // A missing type or extension is replaced, so the record always has both fields.
            file.put("media_type", type != null ? type : "application/octet-stream");
            file.put("media_ext", extension != null ? extension : "");
            // Stored as a string, e.g. "2048"; showFiles reads it back with optLong.
            file.put("media_size", String.valueOf(bytes.length));
            file.put("media_compressed", false);
            file.put("media_name", name);
            // Encoded up front because both the inline path and the online path need it; the
            // offline path does not use it.
            String media = Base64.encodeToString(bytes, Base64.DEFAULT);
            // Without upload-first, or without an upload URL, the Base64 text itself is the value,
            // whatever the offline mode.
            if (!upload_to_api_first || upload_url == null) {
                file.put("media", media);
                addFile(file);
            } else if (offlineMode) {
                // The millisecond prefix keeps two picks with the same name apart;
                // writeByteArrayToFile creates the folder when it is missing.
                File copy = new File(new File(context.getFilesDir(), Constants.OFFLINE_INTERACTION_IMAGES_FOLDER), System.currentTimeMillis() + "_" + name);
                FileUtils.writeByteArrayToFile(copy, bytes);
                file.put("media", Uri.fromFile(copy).toString());
                // Marks the copy as not yet uploaded, which getFileWidgetData looks for on submit.
                file.put("media_local", true);
                addFile(file);
            } else {
                // The file is added only when the upload answers, so nothing shows until then.
                upload(file, media);
            }
        } catch (Exception e) {
            Log.e("TwigMe", "File not taken: " + e.getMessage());
            Utils.showToast(context, null);
        }
    }

    private void upload(final JSONObject file, String media) throws JSONException {
        // Starts from the configured JSON fields (blank or null means none), then adds the file
        // fields; media_name is not sent. Text that isn't a JSON object throws, and processUpload
        // catches it.
        JSONObject body = upload_json_data != null && upload_json_data.trim().length() > 0 ? new JSONObject(upload_json_data) : new JSONObject();
        body.put("media_type", file.get("media_type"));
        body.put("media_ext", file.get("media_ext"));
        body.put("media_size", file.get("media_size"));
        body.put("media", media);
        body.put("media_compressed", file.get("media_compressed"));
        // Blocks a second pick during the upload. Both callbacks restore the button to enable
        // rather than to true, so a disabled widget stays disabled.
        uploadButton.setEnabled(false);
        TwigmeAPI.fetch(context, upload_url, upload_http_method, body.toString(), false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                uploadButton.setEnabled(enable);
                try {
                    // "data" may be an object or JSON text.
                    file.put("media", new JSONObject(new JSONObject(result.getResponseText()).getString("data")).getString("file_url"));
                    // The file is added only once file_url has been parsed; any JSON error leaves
                    // the list unchanged.
                    addFile(file);
                } catch (JSONException e) {
                    Log.e("TwigMe", "Upload answer without file_url: " + e.getMessage());
                    Utils.showToast(context, null);
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                uploadButton.setEnabled(enable);
                // The upload's failure message is shown, and no file is added.
                Utils.showToast(context, result.getFailureMessage());
            }
        });
    }

    private void addFile(JSONObject file) {
        // In single-file mode the array is replaced instead of appended to, so a new pick
        // overwrites the old file.
        if (!multiUploadEnabled) {
            files = new JSONArray();
        }
        files.put(file);
        showFiles();
    }

    /**
     * The files as JSON text, null when there is none. For a submit (forSubmit), files still on
     * the device come wrapped for the offline sync: {"upload_file_element_has_offline_upload_files":
     * true, "upload_Url", "upload_url_method", "upload_file_element_with_offline_upload_files": [files]}.
     */
    public String getFileWidgetData(boolean forSubmit) {
        // An empty list gives null rather than "[]".
        if (files.length() == 0) {
            return null;
        }
        try {
            for (int i = 0; i < files.length(); i++) {
                // One local file is enough to wrap the whole array: with two files where only the
                // second is local, both still go in the wrapper. Without forSubmit, the plain
                // array is returned even when files are local.
                if (forSubmit && files.getJSONObject(i).optBoolean("media_local")) {
                    JSONObject offline = new JSONObject();
                    offline.put(Constants.UPLOAD_FILE_ELEMENT_HAS_OFFLINE_UPLOAD_FILES, true);
                    offline.put(Constants.UPLOAD_FILE_ELEMENT_WITH_OFFLINE_UPLOAD_FILES_URL, upload_url);
                    offline.put(Constants.UPLOAD_FILE_ELEMENT_WITH_OFFLINE_UPLOAD_FILES_METHOD, upload_http_method);
                    offline.put(Constants.UPLOAD_FILE_ELEMENT_WITH_OFFLINE_UPLOAD_FILES, files);
                    return offline.toString();
                }
            }
        } catch (JSONException e) {
            Log.e("TwigMe", e.getMessage());
        }
        // Also reached after a JSON error, which gives the plain array.
        return files.toString();
    }

    /**
     * Shows the files of a value that getFileWidgetData gave, or a single file's URL.
     */
    public void setDefaultValue(String value) {
        // Cleared first, so null, blank or unreadable text leaves no files.
        files = new JSONArray();
        try {
            String text = value == null ? "" : value.trim();
            // A leading '{' marks the offline wrapper, and only its file array is kept.
            if (text.startsWith("{")) {
                files = new JSONObject(text).getJSONArray(Constants.UPLOAD_FILE_ELEMENT_WITH_OFFLINE_UPLOAD_FILES);
            } else if (text.startsWith("[")) {
                files = new JSONArray(text);
            } else if (text.length() > 0) {
                // Any other text is taken as one file's media, with no name or size.
                files.put(new JSONObject().put("media", text));
            }
        } catch (JSONException e) {
            Log.e("TwigMe", "Not a file value: " + e.getMessage());
        }
        // Needs filesLayout, so it must be called after createFileWidget.
        showFiles();
    }

    public void resetView() {
        files = new JSONArray();
        showFiles();
    }

    /**
     * A row per file: its name and size, and a remove button while the widget is enabled.
     */
    private void showFiles() {
        // Rebuilt from scratch on every change, so row positions always match the array indexes.
        filesLayout.removeAllViews();
        for (int i = 0; i < files.length(); i++) {
            // Captured per row; after a removal, the redraw gives each row its new index.
            final int index = i;
            JSONObject file = files.optJSONObject(i);
            // Entries that aren't objects are skipped here but stay in the array.
            if (file == null) {
                continue;
            }
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView nameView = new TextView(context);
            // Without media_name, the last path segment of media is shown: a media ending in
            // /files/report.pdf shows report.pdf.
            String name = file.optString("media_name", Uri.parse(file.optString("media")).getLastPathSegment());
            // -1 when there is no size, in which case the name shows alone; otherwise the short
            // size follows the name in brackets.
            long size = file.optLong("media_size", -1);
            nameView.setText(size >= 0 ? name + " (" + Formatter.formatShortFileSize(context, size) + ")" : name);
            row.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            Button removeButton = new Button(context);
            removeButton.setMinWidth(0);
            removeButton.setMinimumWidth(0);
            removeButton.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_action_close));
            // A disabled widget shows no remove button, so its files can't be taken away.
            removeButton.setVisibility(enable ? View.VISIBLE : View.GONE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // JSONArray.remove shifts the later entries down by one.
                    files.remove(index);
                    showFiles();
                }
            });
            row.addView(removeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            filesLayout.addView(row);
        }
    }
}
