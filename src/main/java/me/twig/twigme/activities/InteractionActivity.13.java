package me.twig.twigme.activities;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.twig.crop.Crop;
import me.twig.libs.imageCompress.Luban;
import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class InteractionActivity extends BaseActivity {
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();

    private static TableLayout tl;

    /**
     * This map is static, so it is shared by every instance. Entries are read with keys 0 to
     * size-1, so keys must run without gaps from 0. A missing key yields null and is skipped by
     * the catch below.
     */
    private static HashMap<Integer, JSONObject> multipleRTEImagesDownload = new HashMap<>();

    /**
     * Read with keys 0 to size-1, so the keys must run without gaps from 0.
     */
    HashMap<Integer, JSONObject> multipleRTEImagesUpload;
    InputWidgetDataSource inputWidgetDataSource;
    private Menu screenMenuBar;
    private boolean cropPerform;
    private int crop_aspect_ratio_width, crop_aspect_ratio_height;
    private boolean offlineMode;

    /**
     * Builds the picker or camera chooser for request 920. Each mkdir creates one level only, so
     * the folders are made outer to inner. The holder file is recreated empty so the camera writes
     * into a new file.
     */
    public void openFilePickerIntent(String type) {
        // Determine Uri of camera image to save.
        String datedFolderName =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_NAME;
        File twigmeDatedFolder = new File(datedFolderName);
        if (!twigmeDatedFolder.exists()) {
            twigmeDatedFolder.mkdir();
        }
        datedFolderName += File.separator + "Media";

        File mediaDatedFolder = new File(datedFolderName);
        if (!mediaDatedFolder.exists()) {
            mediaDatedFolder.mkdir();
        }
        datedFolderName += File.separator + Constants.TWIGME_MEDIA_IMAGE_FOLDER;

        mediaDatedFolder = new File(datedFolderName);
        if (!mediaDatedFolder.exists()) {
            mediaDatedFolder.mkdir();
        }
        datedFolderName += File.separator + "temporary_holder_before_crop.jpg";

        File file = new File(datedFolderName);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            Log.e("io", e.getMessage());
        }
        outputFileUri = Uri.fromFile(file);

        Intent openCameraIntent = null;
        Intent openGalleryIntent = null;
        // File picker.
        if (currClickedUploadFileWidget == null ||
                (!currClickedUploadFileWidget.isCameraAllowed() &&
                        !currClickedUploadFileWidget.isFileAllowed()) ||
                currClickedUploadFileWidget.isFileAllowed()) {

            openGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            openGalleryIntent.setType(type);
            openGalleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            //For Compatibility with Samsung
            Intent samsungIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            samsungIntent.putExtra("CONTENT_TYPE", type);
            samsungIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // When the vendor file-manager action resolves, it leads the chooser and the standard
            // GET_CONTENT picker is added as an extra initial intent.
            if (getPackageManager().resolveActivity(samsungIntent, 0) != null) {
                Intent chooser = Intent.createChooser(samsungIntent, "Open file or take picture from camera");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { openGalleryIntent });
                openGalleryIntent = chooser;
            } else {
                Intent chooser = Intent.createChooser(openGalleryIntent, "Open file or take picture from camera");
                openGalleryIntent = chooser;
            }
        }

        // The camera is offered when there is no widget, when the camera is allowed, or when
        // neither source is allowed.
        if(currClickedUploadFileWidget == null || currClickedUploadFileWidget.isCameraAllowed() ||
                (!currClickedUploadFileWidget.isCameraAllowed() &&
                        !currClickedUploadFileWidget.isFileAllowed())) {
            // Camera.
            openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // openGalleryIntent is null only when the widget allows the camera but not files. The
            // holder file is then shared through FileProvider under the "<package>.provider"
            // authority, and the camera intent is the chooser's only target.
            if (openGalleryIntent == null) {
                // Select Camera
                outputFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                Intent chooserIntent = Intent.createChooser(openCameraIntent, "Take picture from camera");
                openGalleryIntent = chooserIntent;
            }

            // When both sources apply, each installed camera activity gets its own explicit copy
            // of the capture intent, added as an initial intent of the chooser. This branch never
            // runs after the FileProvider branch, so EXTRA_OUTPUT here is always the file: Uri
            // from above.
            if(currClickedUploadFileWidget == null ||
                    (currClickedUploadFileWidget.isCameraAllowed() &&
                            currClickedUploadFileWidget.isFileAllowed()) ||
                    (!currClickedUploadFileWidget.isCameraAllowed() &&
                            !currClickedUploadFileWidget.isFileAllowed())) {
                // Add the camera options.
                List<Intent> cameraIntents = new ArrayList<Intent>();
                List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(openCameraIntent, 0);
                for (ResolveInfo res : listCam) {
                    final String packageName = res.activityInfo.packageName;
                    final Intent intent = new Intent(openCameraIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    cameraIntents.add(intent);
                }

                openGalleryIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
            }
        }

        try {
            // The result handler must match request code 920.
            startActivityForResult(openGalleryIntent, 920);
        }
        catch(ActivityNotFoundException exception){
            Toast.makeText(getApplicationContext(),"No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    private UploadFileWidget currClickedUploadFileWidget;

    /**
     * Expects "data" to hold a JSON string. Each widget's "link" property is a JSON object mapping
     * a data key to the id of the widget that receives the value. For example, link {"a":"12"}
     * with data {"a":"x"} sets widget "12" to "x". Targets are cast to EditText, and any exception
     * stops all remaining filling.
     */
    public void populateFields(String linkjsonData) {
        try {
            JSONObject linkObject = new JSONObject(linkjsonData);

            JSONObject dataJsonObject = new JSONObject(linkObject.getString("data"));

            for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                InputWidgetDataModel.WidgetProperties widgetPropertiessss = entry.getValue().get("link");
                if (widgetPropertiessss == null) {
                    continue;
                }
                String linksss = widgetPropertiessss.getValue();

                JSONObject jsonObj = new JSONObject(linksss);
                // Display the links requested. This is based on the data posted.
                Iterator<String> iterator = jsonObj.keys();
                while (iterator.hasNext()) {
                    String currentKey = iterator.next(); //fieldId1
                    String currentId = jsonObj.getString(currentKey); //fieldId2

                    if (dataJsonObject.has(currentKey)) {
                        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry2 : viewWidgetPropertiesMap.entrySet()) {
                            Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = entry2.getValue();

                            if (widgetPropertiesMap.get("id") != null &&
                                    widgetPropertiesMap.get("id").getValue().toString().equals(currentId)) {
                                String currentValue = dataJsonObject.getString(currentKey);
                                EditText editText = (EditText) entry2.getKey();
                                editText.setText(currentValue);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the clockwise degrees for the EXIF orientation. It returns 0 for normal, flipped or
     * unreadable images.
     */
    public static int neededRotation(File imageFile) {
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private Uri outputFileUri;

    /**
     * The crop writes to a separate holder file, so the source at outputFileUri stays intact. The
     * Media folder's mkdir relies on the app folder that openFilePickerIntent creates.
     */
    private void performCrop() {
        String datedFolderName =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_NAME;
        datedFolderName += File.separator + "Media";

        File mediaDatedFolder = new File(datedFolderName);
        if (!mediaDatedFolder.exists()) {
            mediaDatedFolder.mkdir();
        }
        datedFolderName += File.separator + Constants.TWIGME_MEDIA_IMAGE_FOLDER;

        mediaDatedFolder = new File(datedFolderName);
        if (!mediaDatedFolder.exists()) {
            mediaDatedFolder.mkdir();
        }
        datedFolderName += File.separator + "temporary_holder.jpg";

        File file = new File(datedFolderName);
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            Log.e("io", e.getMessage());
        }
        Uri croppedFileUri = Uri.fromFile(file);

        // Bypass uploads the picked image as it is and clears the current widget. Cropping reports
        // back with request code 2.
        if (Constants.BY_PASS_CROP_IMAGE) {
            // Upload the picked image as it is, without cropping
            if (currClickedUploadFileWidget != null) {
                if (outputFileUri != null) {
                    currClickedUploadFileWidget.processUpload(outputFileUri);
                    currClickedUploadFileWidget.getBottom();
                } else {
                    Utils.showToast(this, null);
                }
                currClickedUploadFileWidget = null;
            }
        } else if (cropPerform) {
            // Uses the configured aspect ratio only when cropPerform is set; otherwise the crop is
            // free.
            Crop.of(outputFileUri, croppedFileUri)
                    .withAspect(crop_aspect_ratio_width, crop_aspect_ratio_height)
                    .start(this, 2);
        } else {
            Crop.of(outputFileUri, croppedFileUri).start(this, 2);
        }
    }

    /**
     * Uses the static tl, which must be set before this is called. Every rich text editor in the
     * table's rows has each matching entry's remote path replaced by its local path.
     */
    public static void serachAndReplaceRTERmotePath() {
        for (int i = 0; i < tl.getChildCount(); i++) {
            if (tl.getChildAt(i) instanceof TableRow) {
                TableRow tableRow = (TableRow) tl.getChildAt(i);
                for (int x = 0; x < tableRow.getChildCount(); x++) {
                    View view = tableRow.getChildAt(x);
                    if (!(view instanceof RTEditText))
                        continue;

                    boolean replaced = false;
                    String medaiText = "";
                    for (int index = 0; index < multipleRTEImagesDownload.size(); index++) {
                        JSONObject mediaJsonObject = multipleRTEImagesDownload.get(index);
                        try {
                            String rte_id = String.valueOf(view.getId());
                            // The stored rte_id must be the String form of the view id. An Integer
                            // never equals a String here.
                            if (!mediaJsonObject.get("rte_id").equals(rte_id)) {
                                continue;
                            }

                            // Start from the first matching entry's HTML. Later matches apply
                            // their replacements to the accumulated text, so all entries for one
                            // editor are expected to share one media_value.
                            if (medaiText.equals("")) {
                                medaiText = mediaJsonObject.getString("media_value");
                            }

                            String oldPath = mediaJsonObject.getString("media_local_path");
                            String tempHtml = mediaJsonObject.getString("media_remote_path");

                            medaiText = medaiText.replace(tempHtml, oldPath);
                            replaced = true;
                        } catch (Exception e) {
                            // Entries without the expected keys are skipped
                        }
                    }

                    if (replaced) {
                        ((RTEditText) view).setRichTextEditing(true, medaiText);
                    }
                }
            }
        }
    }

    public void setMargin(View v) {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);

        float scale = getResources().getDisplayMetrics().density;
        // 8dp in pixels, for example 16 at density 2.0.
        int margin = (int) (8.0 * scale);
        params.setMargins(margin, margin, margin, margin);

        v.setLayoutParams(params);
    }

    /**
     * Arguments are in dp and ordered top, bottom, left, right, unlike setMargins. Casting
     * truncates, for example 3 at density 1.5 becomes 4 px.
     */
    public void setCardMargin(View view, int top, int bottom, int left, int right) {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

        double scale = getResources().getDisplayMetrics().density;

        int btn_top = (int) (top * scale);
        int btn_bottom = (int) (bottom * scale);
        int btn_right = (int) (right * scale);
        int btn_left = (int) (left * scale);

        params.setMargins(btn_left, btn_top, btn_right, btn_bottom);

        view.setLayoutParams(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        screenMenuBar = menu;
        getMenuInflater().inflate(R.menu.menu_form_okay_cancel, menu);
        menu.findItem(R.id.menu_action_okay).setVisible(false);
        if (Constants.SHOW_RECORD_MENU_BUTTON) {
            menu.findItem(R.id.action_record).setVisible(true);
            Utils.tintMenuIcon(this, menu.findItem(R.id.action_record), R.color.md_white_1000);
        }
        // Also called before the menu exists, which is why it returns early when screenMenuBar is
        // null.
        setSaveAsDraftMenu();
        return true;
    }

    private void setSaveAsDraftMenu() {
        if (screenMenuBar == null) {
            return;
        }
        // The draft action is shown only online and when the data source enables drafts.
        if (!offlineMode && inputWidgetDataSource != null && inputWidgetDataSource.isSaveAsDraft()) {
            MenuItem saveAsDraftItem = screenMenuBar.findItem(R.id.menu_action_save_as_draft);
            Utils.tintMenuIcon(this, saveAsDraftItem, R.color.md_white_1000);
            saveAsDraftItem.setVisible(true);
        }
    }

    private void startRecordAudio() {
        Intent intent = new Intent(this, PermissionManagerActivity.class);
        intent.putExtra("permissionNames",
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"});
        intent.putExtra("message", getResources().getString(R.string.audioRecordPermission));
        // The result arrives with request code 210 after the permission screen.
        startActivityForResult(intent, 210);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_record:
                startRecordAudio();
                break;
            case R.id.menu_action_okay:
                submit();
                break;
            case R.id.menu_action_save_as_draft:
                saveAsDraft();
                break;
            default:
                break;
        }
        // super runs for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so the picked or captured file can still be found after the activity is recreated
        // while the picker or camera is in front.
        if (outputFileUri != null) {
            outState.putString("outputFileUri", outputFileUri.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("outputFileUri")) {
            outputFileUri = Uri.parse(savedInstanceState.getString("outputFileUri"));
        }
    }

    /**
     * Takes a Uri string, decodes the image scaled to fit the box from the "mediaImageSize"
     * preference ("W-H", default 800x600), keeps the aspect ratio, and applies the EXIF rotation.
     * For example, 3000x4000 has a ratio of 0.75, below 1.333, so it is scaled by 600/4000 = 0.15
     * to 450x600.
     */
    public Bitmap compressImage1(String img_path) {
        String file_path = getRealPathFromURI(img_path);
        Bitmap selectedBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode returns no bitmap; it only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file_path, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float maxHeight = 600.0f;
        float maxWidth = 800.0f;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String mediaImageSize = prefs.getString("mediaImageSize", "800-600");

        // The same key is read as a single KB number in compressAndUploadRTEImages. A value
        // without exactly one '-' keeps the 800x600 defaults, and both parts must parse as
        // numbers.
        String[] mediaSize = mediaImageSize.split("-");

        if (mediaSize.length == 2) {
            maxWidth = Float.valueOf(mediaSize[0]);
            maxHeight = Float.valueOf(mediaSize[1]);
        }

        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                //adjust width according to maxHeight
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                //adjust height according to maxWidth
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        // Computed from the original bounds that the bounds-only decode left in options, before
        // the real decode overwrites them.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bitmap = BitmapFactory.decodeFile(file_path, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            selectedBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, options.outWidth and outHeight hold the sampled size, so these
        // ratios stretch the decoded bitmap onto the exact target. For example, 4000x3000 sampled
        // by 5 decodes to 800x600, which gives ratios of 1.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(selectedBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));


        try {
            ExifInterface exif = new ExifInterface(file_path);

            // EXIF orientation values 6, 3 and 8 mean rotate by 90, 180 and 270. The default 0,
            // and any other value, leaves the identity matrix, but the bitmap is still copied.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {
            e.printStackTrace();
        }

        return selectedBitmap;
    }

    /**
     * When no provider answers (cursor null), the Uri's own path is returned. Otherwise the DATA
     * column of the first row is returned.
     */
    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    /**
     * Uses the smaller of the two ratios, then raises the sample until the decoded pixels are at
     * most twice the requested count. For example, 3000x4000 into 450x600 gives round(6.67) = 7,
     * and 12,000,000/49 ≈ 244,898 ≤ 540,000, so the result is 7.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round(((float) height) / reqHeight);
            final int widthRatio = Math.round(((float) width) / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Returns a new timestamped .png path; the file itself is not created. mkdirs creates every
     * missing level. Two calls within the same millisecond return the same path.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png");
        return uriSting;

    }

    /**
     * The size limit comes from the preference in KB, defaulting to 200. An unparsable value
     * resets the preference to "200". Either way the method ends in saveRTEImages, at once or
     * after compression on the main thread.
     */
    private void compressAndUploadRTEImages() {
        List<File> multiMediaFile = new ArrayList<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int sizeInKB = 200;
        try {
            sizeInKB = Integer.parseInt(prefs.getString("mediaImageSize", "200")); //For Media max size is 200 KB
        } catch (Exception ex) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("mediaImageSize", "200");
            editor.commit();
            sizeInKB = Integer.parseInt(prefs.getString("mediaImageSize", "200")); //For Media max size is 200 KB
        }

        for (int index = 0; index < multipleRTEImagesUpload.size(); index++) {
            try {
                JSONObject internalmediaJsonObject = multipleRTEImagesUpload.get(index);
                String mediaUrl = internalmediaJsonObject.getString("media_local_path");

                //Only images bigger than the limit size are compressed
                File currentImageFile = new File(mediaUrl);
                // For example, 200 KB is 204,800 bytes. A file of exactly the limit is not
                // compressed.
                if (currentImageFile.length() > (sizeInKB * 1024))
                    multiMediaFile.add(new File(mediaUrl));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (multiMediaFile.size() <= 0) {
            saveRTEImages();
        } else {
            Luban.get(this)
                    .load(multiMediaFile)
                    .setMaxSize(sizeInKB)
                    .putGear(4)    // setting the compression of image
                    .asListObservable()
                    .doOnRequest(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<File>>() {
                                   @Override
                                   public void call(List<File> files) {
                                       // Compressed files are matched back to entries by comparing
                                       // the file name, ignoring case, with "media_name". An entry
                                       // with no matching name gets no "media" here.
                                       for (File file : files) {
                                           Log.e("TwigMe", file.getPath());
                                           Log.e("TwigMe", Formatter.formatFileSize(InteractionActivity.this, file.length()));
                                           try {
                                               String filename = FilenameUtils.getName(file.getAbsolutePath());
                                               if (filename != null) {
                                                   for (int index = 0; index < multipleRTEImagesUpload.size(); index++) {
                                                       JSONObject internalmediaJsonObject = multipleRTEImagesUpload.get(index);
                                                       if (internalmediaJsonObject.getString("media_name").equalsIgnoreCase(filename)) {
                                                           try {
                                                               byte[] imageBytes = FileUtils.readFileToByteArray(file);
                                                               // Base64.DEFAULT inserts line breaks into the
                                                               // encoded text.
                                                               String base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                                                               internalmediaJsonObject.put("media", new String(base64Image.getBytes(), "UTF-8"));
                                                               internalmediaJsonObject.put("media_size", file.length());
                                                               internalmediaJsonObject.put("media_compressed", false);


                                                               multipleRTEImagesUpload.put(index, internalmediaJsonObject);

                                                               // The compressed copy is removed once its bytes are
                                                               // embedded in the entry.
                                                               if (file.delete()) {
                                                                   Log.e("TwigMe", "Cached compressed File deleted after used");
                                                               }
                                                               // Only the first entry with a matching name is
                                                               // filled, so duplicate names leave the later entries
                                                               // unchanged.
                                                               break;
                                                           } catch (FileNotFoundException e) {
                                                               e.printStackTrace();
                                                               Log.e("TwigMe", "Image compress in multiple attachment is fail=" + e.getMessage());
                                                               break;
                                                           } catch (Exception e) {
                                                               e.printStackTrace();
                                                               Log.e("TwigMe", "Image compress in multiple attachment is fail=" + e.getMessage());
                                                               break;
                                                           }
                                                       }
                                                   }
                                               }
                                           } catch (Exception ex) {
                                               ex.printStackTrace();
                                           }
                                       }

                                       // Runs once after all returned files are processed, even if
                                       // some of them failed.
                                       saveRTEImages();
                                   }
                               }
                    );
        }
    }

}
