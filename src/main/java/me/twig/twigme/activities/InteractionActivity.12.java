package me.twig.twigme.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.RealPathUtil;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.util.Utils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that hosts dynamically built input widgets and turns the results of picker, camera,
 * scanner, contact, permission and table sub-activities back into widget state and into the shared
 * jsonObject payload.
 */
public class InteractionActivity extends BaseActivity {

    /**
     * Static, so every instance of this activity adds rows to and removes rows from the same
     * layout reference.
     */
    private static TableLayout tl;

    //Image Compress

    HashMap<Integer,JSONObject> multipleImages=new HashMap<>();
    private LinearLayout linMultipleImg;
    /**
     * Becomes true once a multi-image result has been handled.
     */
    private boolean multipleApirequest=false;
    ImageView thumbnailImageView;
    EditText edtImgCaption; //Caption of the single selected image
    /**
     * Crop aspect ratio read from the FileInput widget properties. A value is only overwritten
     * when both cropWidth and cropHeight are present and parse as integers.
     */
    private int crop_aspect_ratio_width;
    private int crop_aspect_ratio_height;
    LinearLayout linImgWithCaption;
    Activity thisActivity;
    /**
     * Set before launching a picker or the camera for an upload widget. When it is non-null,
     * results 2 and 920 hand the URI to that widget and skip the local preview. It is cleared
     * after use so a later result is not routed to a stale widget.
     */
    private UploadFileWidget currClickedUploadFileWidget;
    private ScanWidget currentClickedScanWidget;
    // for contact picker
    private String currentContactPickerClickedId;

    //whether to add caption to an image
    private boolean isImageUploadWithCation;
    //crop enable
    private boolean cropPerform;

    /**
     * Source for performCrop when a single gallery image has to be cropped. It is set just before
     * performCrop in the 911 path.
     */
    private Uri outputFileUri;

    /*
     *regarding compress
     **/
    private boolean compress;


    TableRow multipleImageTableRow;
    TableRow thumbnailImageViewTableRow;
    CardView fileUploadCardView;
    TextView fileUploadTextView;     //file upload feature
    TextView fileUploadTextViewSize; //file upload feature
    LinearLayout rootLayout;
    // widget view -> its properties
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    /**
     * Properties keyed by widget type name. This file only reads the "FileInput" entry.
     */
    final Map<String, Map<String, InputWidgetDataModel.WidgetProperties>> widgetToWidgetPropertiesMap = new HashMap<>();

    //Vars used and dynamically set to refer to the image widget button that is currently clicked for upload
    String imageButtonId=null;

    /**
     * Single payload for one image or file. Every new selection overwrites the media_* keys. The
     * reference is final, but the contents keep changing.
     */
    final JSONObject jsonObject = new JSONObject();

    LocationManager mlocManager;


    //Maintain autoSaved data
    private String autoSavedData;

    /**
     * Dispatches on requestCode. The 2xx codes come back from permission screens (extra "result"
     * tells whether access was granted). The 9xx codes come back from pickers and scanners, and 2
     * comes back from the camera. IOException and JSONException are caught once around the whole
     * switch and only logged. Any other exception propagates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        try {

            switch (requestCode) {
                // Contact permission result. Only a granted result opens the contact picker, whose
                // answer arrives as 923.
                case 208: {
                    if (intent.getBooleanExtra("result", false)) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 923);
                    }
                    break;
                }
                // Location permission result. Tracking starts only when the result is OK and
                // access was granted.
                case 209: {
                    if (resultCode == Activity.RESULT_OK) {
                        if (intent.getBooleanExtra("result", false)) {
                            initLocationTrack();
                        }
                    }
                    break;
                }
                // Audio permission result. The recording is named from the current time in the
                // pattern day_month_year_hour_minute_second_AM/PM.
                case 210: {
                    if (Activity.RESULT_OK == resultCode) {
                        if (intent.getBooleanExtra("result", false)) {
                            Utils.recordAudio(this, Utils.getDateTimeAsString(false, "dd_MMM_yyyy_hh_mm_ss_a"), rootLayout, false);
                        }
                    }
                    break;
                }
                // Scanner result. The value goes to the scan widget that launched the scan. When
                // no scan widget is recorded, the value is dropped.
                case 913: {
                    if (resultCode == Activity.RESULT_OK) {
                        String scannedValue = intent.getStringExtra("scannedValue");

                        if (currentClickedScanWidget != null) {
                            currentClickedScanWidget.setScanValueText(scannedValue);
                        }

                    }
                    break;
                }
                // Contact picker result. Finds the field that opened the picker, collects phone
                // numbers and/or emails of the chosen contact according to the field's
                // "contacttype", and fills the field directly or through a choice dialog.
                case 923: {
                    if (resultCode == Activity.RESULT_OK) {
                        // Without a "contacttype" property both phones and emails are collected.
                        String contactType = "ALL";
                        View contactWidget = null;

                        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                            View widgetObject = objectWidgetEntry.getKey();

                            // Widgets store hashCode(id) as their view id, so the comparison goes
                            // through hashCode. The null check must come before hashCode() is
                            // called.
                            if (currentContactPickerClickedId == null || widgetObject.getId() != currentContactPickerClickedId.hashCode()) {
                                continue;
                            }

                            // Only a CustomEditText can receive the value. If the matching view
                            // has another type, contactWidget stays null and the values found
                            // below are never written anywhere.
                            if (widgetObject instanceof CustomEditText) {
                                ((CustomEditText) widgetObject).setText("");
                                // set edit text cursor to last position
                                ((CustomEditText) widgetObject).setSelection(((CustomEditText) widgetObject).getText().length());
                                ((CustomEditText) widgetObject).requestFocus();

                                // Cleared as soon as the target is found. The dialog and
                                // single-value paths below clear it again after writing.
                                currentContactPickerClickedId = null;

                                // The type is upper-cased, so "phone", "Phone" and "PHONE" all
                                // behave the same in the startsWith checks below.
                                if (objectWidgetEntry.getValue().get("contacttype") != null) {
                                    contactType = objectWidgetEntry.getValue().get("contacttype").getValue().toString().toUpperCase();
                                }
                                contactWidget = widgetObject;
                            }
                            // Stop at the widget that opened the contact picker
                            break;
                        }

                        // get the field values whether they are emails or phone numbers
                        Cursor cursor = managedQuery(intent.getData(), null, null, null, null);
                        ArrayList<String> contactValues = new ArrayList<>();
                        // Each row is one picked contact. Phone and email rows are looked up
                        // separately through the contact's _id.
                        while (cursor.moveToNext()) {
                            // The display name is read but not used.
                            cursor.getString(cursor.getColumnIndex("display_name"));
                            String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                            // has_phone_number is read as a string and parsed. Exactly 1 means the
                            // contact has numbers. The phone table is only queried in that case.
                            boolean hasPhone = Integer.parseInt(cursor.getString(cursor.getColumnIndex("has_phone_number"))) == 1;

                            // startsWith lets any type that begins with ALL or PHONE, such as
                            // "PHONE_MOBILE", match this branch.
                            if (hasPhone && (contactType.startsWith("ALL") || contactType.startsWith("PHONE"))) {
                                // Phone rows are filtered by contact_id through a bound argument
                                // rather than string concatenation.
                                Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null, "contact_id = ?", new String[]{contactId}, null);
                                while (phoneCursor.moveToNext()) {
                                    String phone = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                                    // Blank entries are skipped so they never show up as choices.
                                    if (phone.trim().length() != 0) {
                                        // All whitespace is stripped. For example, "+1 555 0100"
                                        // becomes "+15550100", and two spellings that differ only
                                        // in spacing collapse into one entry in the de-duplication
                                        // step below.
                                        contactValues.add(phone.replaceAll("\\s+", ""));
                                    }
                                }
                                // Each inner cursor is closed once per contact row. The outer
                                // cursor comes from managedQuery, so the activity manages its
                                // lifecycle.
                                phoneCursor.close();
                            }

                            // Emails do not depend on has_phone_number and are queried for ALL and
                            // EMAIL types. Emails keep their spacing.
                            if (contactType.startsWith("ALL") || contactType.startsWith("EMAIL")) {
                                Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                        null, "contact_id = ?", new String[]{contactId}, null);
                                while (emailCursor.moveToNext()) {
                                    String email = emailCursor.getString(emailCursor.getColumnIndex("data1"));
                                    if (email.trim().length() != 0) {
                                        contactValues.add(email);
                                    }
                                }
                                emailCursor.close();
                            }
                        }

                        // remove duplicates
                        HashSet<String> uniqueValues = new HashSet<>();
                        // A HashSet drops duplicates but also drops the original order, so the
                        // dialog list order is not the order of the contact's entries.
                        uniqueValues.addAll(contactValues);
                        contactValues.clear();
                        contactValues.addAll(uniqueValues);

                        // With nothing found, a type-specific toast is shown, followed by a second
                        // toast that asks for manual entry. The field stays empty because it was
                        // cleared above.
                        if (contactValues.size() == 0) {
                            if (contactType.startsWith("ALL")) {
                                Utils.showToast(getApplicationContext(), "Selected contact doesn't have any phone or email");
                            } else if (contactType.startsWith("PHONE")) {
                                Utils.showToast(getApplicationContext(), "Selected contact doesn't have any phone");
                            } else if (contactType.startsWith("EMAIL")) {
                                Utils.showToast(getApplicationContext(), "Selected contact doesn't have any email");
                            }
                            Utils.showToast(getApplicationContext(), "Please enter manually");
                        } else if (contactValues.size() == 1) {
                            if (contactWidget != null && contactWidget instanceof CustomEditText) {
                                ((CustomEditText) contactWidget).setText(contactValues.get(0));
                                ((CustomEditText) contactWidget).setSelection(((CustomEditText) contactWidget).getText().length());
                                ((CustomEditText) contactWidget).requestFocus();
                                currentContactPickerClickedId = null;
                            }
                        } else {
                            // With two or more values the user picks one. Cancel dismisses the
                            // dialog and leaves the field as it was cleared.
                            AlertDialog.Builder contactDialog = new AlertDialog.Builder(this);
                            contactDialog.setTitle("Please select");
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
                            for (int i = 0; i < contactValues.size(); i++) {
                                arrayAdapter.add(contactValues.get(i));
                            }
                            contactDialog.setNegativeButton("cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            // A final copy is needed because the anonymous listener cannot capture
                            // the reassigned local contactWidget.
                            final View selectedWidget = contactWidget;
                            contactDialog.setAdapter(arrayAdapter,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the position in the adapter, which matches
                                            // the order of contactValues.
                                            String item = arrayAdapter.getItem(which);
                                            if (selectedWidget != null && selectedWidget instanceof CustomEditText) {
                                                ((CustomEditText) selectedWidget).setText(item);
                                                ((CustomEditText) selectedWidget).setSelection(((CustomEditText) selectedWidget).getText().length());
                                                ((CustomEditText) selectedWidget).requestFocus();
                                                currentContactPickerClickedId = null;
                                            }
                                        }
                                    });
                            contactDialog.show();
                        }
                    }
                    break;
                }
                // Tag scan result. It records zviceid under the widget's id, adds a "Tag ID" row
                // and marks the widget as done.
                case 912: {
                    if (resultCode == Activity.RESULT_OK) {
                        String zviceId = intent.getStringExtra("zviceid");
                        String id = intent.getStringExtra("id");
                        // In org.json, putting a null value removes the key. A result without
                        // "zviceid" therefore clears any earlier tag for this id and skips the UI
                        // update below.
                        jsonObject.put(id, zviceId);

                        if (zviceId != null) {
                            TextView textViewTagId = new TextView(this);
                            textViewTagId.setText("Tag ID: " + zviceId);

                            TableRow rowTagId = new TableRow(this);
                            rowTagId.setLayoutParams(new TableRow.LayoutParams());
                            rowTagId.addView(textViewTagId);
                            // A new row is appended for every result, so scanning twice shows two
                            // Tag ID rows.
                            tl.addView(rowTagId);

                            for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                                Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = objectWidgetEntry.getValue();

                                // Here the widget is matched by its "id" property value, not by
                                // view id hashCode.
                                if (widgetProperties.get("id") != null && widgetProperties.get("id").getValue().toString().equals(id)) {
                                    View widgetObject = objectWidgetEntry.getKey();
                                    widgetObject.setBackgroundResource(R.drawable.button_primary);

                                    if (widgetObject instanceof Button) {
                                        ((Button) widgetObject).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                        // Any existing tick is removed before one is appended, so
                                        // repeated marking keeps a single tick. For example,
                                        // "Scan" becomes "Scan <tick>", and marking it again still
                                        // gives "Scan <tick>".
                                        String temp = ((Button) widgetObject).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                        ((Button) widgetObject).setText(temp);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // Storage or camera permission result for images. When granted, the image chooser
                // opens with the requested type and widget id. When denied or cancelled, the
                // current upload widget is reset.
                case 201: {
                    if (resultCode == Activity.RESULT_OK) {
                        if (intent.getBooleanExtra("result", false)) {
                            openImageIntent(intent.getStringExtra("type"), intent.getStringExtra("id"));
                        } else {
                            checkAndResetCurrentFilePickerWidget();
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        checkAndResetCurrentFilePickerWidget();
                    }
                    break;
                }
                // Storage permission result for files. The "RTEDownload" type starts an image
                // download instead of opening the picker.
                case 206: {
                    if (resultCode == Activity.RESULT_OK) {
                        if (intent.getBooleanExtra("result", false)) {
                            if (intent.hasExtra("type") && intent.getStringExtra("type").equals("RTEDownload")) {
                                new DownloadRTEImageFileFromUrl(this).execute("");
                            } else {
                                openFilePickerIntent("*/*");
                            }
                        } else {
                            checkAndResetCurrentFilePickerWidget();
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        checkAndResetCurrentFilePickerWidget();
                    }
                    break;
                }
                // Image pick result. It covers camera capture, crop, a single gallery image with
                // optional caption, and a multi-select through ClipData. Every path can lead to
                // the size-selection dialog when compression is on.
                case 911: {
                    if (resultCode == Activity.RESULT_OK) {

                        // The previous single-image preview and caption are torn down first. The
                        // holder is then rebuilt with the new image further down.
                        if (linImgWithCaption != null) {
                            if (isImageUploadWithCation) {
                                edtImgCaption.setText("");
                            }
                            linImgWithCaption.removeAllViews();
                            thumbnailImageViewTableRow.removeView(linImgWithCaption);


                        }

                        Bitmap selectedImage = null;
                        String encodedImage = null;
                        String fileName = "";
                        String fileSize = null;
                        String mime = null;
                        String imageEx = null;


                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

                        int imageSize = 0;

                        try {
                            // The preference is stored as a string. Its value is in kilobytes and
                            // is also used as the thumbnail edge in pixels. A value that does not
                            // parse is rewritten as "200" with a synchronous commit and then read
                            // again, so imageSize is 200 in that case.
                            imageSize = Integer.parseInt(sp.getString("mediaImageSize", "200"));
                        } catch (Exception e) {
                            SharedPreferences.Editor sf = sp.edit();
                            sf.putString("mediaImageSize", "200");
                            sf.commit();
                            imageSize = Integer.parseInt(sp.getString("mediaImageSize", "200"));
                        }
                        // Reset on every result so a "false" from an earlier FileInput
                        // configuration does not carry over. Only the exact string "false" turns
                        // compression off.
                        compress = true;


                        for (Map.Entry<String, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : widgetToWidgetPropertiesMap.entrySet()) {
                            if (objectWidgetEntry.getKey().equals("FileInput")) {
                                Map<String, InputWidgetDataModel.WidgetProperties> widgetAttri = objectWidgetEntry.getValue();
                                if (widgetAttri.get("compress") != null) {
                                    if ("false".equals(widgetAttri.get("compress").getValue().toString()))
                                        compress = false;
                                }
                                if (widgetAttri.get("cropPerform") != null) {
                                    if ("true".equals(widgetAttri.get("performCrop").getValue().toString()))
                                        cropPerform = true;
                                }
                                // cropPerform is only ever set to true in this method. Once true,
                                // it stays true for later results handled here.
                                if (cropPerform) {
                                    try {
                                        if (widgetAttri.get("cropWidth") != null && widgetAttri.get("cropHeight") != null) {
                                            crop_aspect_ratio_width = Integer.parseInt(widgetAttri.get("cropWidth").getValue().toString());
                                            crop_aspect_ratio_height = Integer.parseInt(widgetAttri.get("cropHeight").getValue().toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }


                        // Without returned data the result is handled as a camera capture
                        boolean isCameraImage;
                        if (null != intent && null != intent.getData()) {
                            // A result with data is a gallery pick unless its action is
                            // ACTION_IMAGE_CAPTURE.
                            String action = intent.getAction();
                            isCameraImage = null != action && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        } else {
                            isCameraImage = true;
                        }

                        if (isCameraImage) {
                            performCrop();
                        } else {


                            Uri returnUri = null;
                            returnUri = intent.getData();

                            String realPath = "";

                            // A null data URI here means several images were selected and
                            // delivered in ClipData.
                            if (returnUri == null) {

                                ArrayList<File> fileArrayList = new ArrayList<>();

                                multipleApirequest = true;

                                ClipData clipData = intent.getClipData();

                                // Holds one preview bitmap per selected item, indexed like
                                // multipleImages.
                                Bitmap[] images = new Bitmap[clipData.getItemCount()];

                                // A preview row left over from an earlier multi-select is removed
                                // before the new one is built.
                                if (multipleImageTableRow != null && (linMultipleImg != null && linMultipleImg.getChildCount() > 0)) {

                                    linMultipleImg.removeAllViews();
                                    multipleImageTableRow.removeAllViews();
                                    tl.removeView(multipleImageTableRow);
                                }
                                linMultipleImg = new LinearLayout(this);
                                linMultipleImg.setLayoutParams(new TableRow.LayoutParams(
                                        TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT, 1f));

                                linMultipleImg.setOrientation(LinearLayout.VERTICAL);

                                linMultipleImg.setGravity(Gravity.CENTER);

                                for (int i = 0; i < clipData.getItemCount(); i++) {

                                    try {

                                        InputStream inputStream = null;

                                        // The full image is decoded and then cut down to a centred
                                        // imageSize x imageSize thumbnail. With the default 200,
                                        // the preview is 200x200 px.
                                        images[i] = MediaStore.Images.Media.getBitmap(getContentResolver(), clipData.getItemAt(i).getUri());

                                        images[i] = ThumbnailUtils.extractThumbnail(images[i], imageSize, imageSize);

                                        String filePath = clipData.getItemAt(i).getUri().toString();
                                        if (filePath.toLowerCase().startsWith("file://")) {
                                            realPath = (new File(URI.create(filePath))).getAbsolutePath();
                                        } else if (Build.VERSION.SDK_INT < 19) {
                                            realPath = RealPathUtil.getRealPathFromURI_API11to18(this,
                                                    clipData.getItemAt(i).getUri());
                                        } else {
                                            realPath = RealPathUtil.getRealPathFromURI_API19(this,
                                                    clipData.getItemAt(i).getUri());
                                        }
                                        // Without a real path the whole result is abandoned. Items
                                        // processed before this one stay in multipleImages and
                                        // their previews are not attached to the table.
                                        if (realPath == null) {
                                            Utils.showToast(getApplicationContext(), "Either it is not supported or something went wrong. Please try again.");
                                            return;
                                        }

                                        // The raw bytes come from the content stream, not from the
                                        // decoded bitmap, so the upload carries the original file
                                        // bytes.
                                        inputStream = getContentResolver().openInputStream(clipData.getItemAt(i).getUri());

                                        Cursor returnCursor =
                                                getContentResolver().query(clipData.getItemAt(i).getUri(), null, null, null, null);


                                        if (returnCursor != null) {

                                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

                                            // Only the first row of the metadata query is read.
                                            // The size column index is looked up but not used.
                                            returnCursor.moveToFirst();
                                            fileName = returnCursor.getString(nameIndex);
                                            imageEx = Utils.getExtensionFromFileName(fileName);
                                            // A name without an extension is sent as "jpeg". In
                                            // the no-cursor branch below, this fallback is not
                                            // applied.
                                            if (imageEx == null) {
                                                imageEx = "jpeg";
                                            }
                                            returnCursor.close();

                                        } else {
                                            fileName = clipData.getItemAt(i).getUri().getPath();
                                            imageEx = Utils.getExtensionFromFileName(fileName);

                                        }
                                        mime = getContentResolver().getType(clipData.getItemAt(i).getUri());
                                        byte[] imgByteArray = null;
                                        if (null != inputStream) {
                                            imgByteArray = IOUtils.toByteArray(inputStream);
                                            // media_size is the byte count of the original file,
                                            // before any compression.
                                            fileSize = Long.toString(imgByteArray.length);
                                        } else {
                                            fileSize = null;
                                        }
                                        // A full copy of the thumbnail, made with no transform
                                        // (null matrix).
                                        images[i] = Bitmap.createBitmap(images[i], 0, 0, images[i].getWidth(), images[i].getHeight(), null, true);

                                        ImageView imageView = new ImageView(this);

                                        setMargin(imageView);

                                        imageView.setImageBitmap(images[i]);

                                        LinearLayout ln = new LinearLayout(this);
                                        ln.setOrientation(LinearLayout.VERTICAL);
                                        ln.setLayoutParams(new LinearLayout.LayoutParams(
                                                TableRow.LayoutParams.MATCH_PARENT,
                                                TableRow.LayoutParams.MATCH_PARENT));
                                        ln.setGravity(Gravity.CENTER);

                                        ln.addView(imageView);

                                        JSONObject c1 = new JSONObject();

                                        if (isImageUploadWithCation) {
                                            EditText edtImgCaptionTemp = new EditText(this);

                                            edtImgCaptionTemp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                            edtImgCaptionTemp.setHint("Enter image caption");
                                            edtImgCaptionTemp.setFilters(new InputFilter[]{new InputFilter.LengthFilter(512)});
                                            // Each caption box gets a unique generated id. That id
                                            // is stored as media_id so the watcher can find its
                                            // own payload entry.
                                            edtImgCaptionTemp.setId(View.generateViewId());

                                            ln.addView(edtImgCaptionTemp);
                                            c1.put("media_id", edtImgCaptionTemp.getId());
                                            final EditText finalEdtImgCaptionTemp = edtImgCaptionTemp;
                                            edtImgCaptionTemp.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                }

                                                @Override
                                                public void afterTextChanged(Editable editable) {
                                                    try {
                                                        // Scans keys 0..size-1. If an item was skipped, a
                                                        // key inside that range can be absent, and get()
                                                        // returns null for it.
                                                        for (int i = 0; i < multipleImages.size(); i++) {
                                                            JSONObject object = multipleImages.get(i);
                                                            if (object.get("media_id").equals(finalEdtImgCaptionTemp.getId())) {
                                                                object.put("media_caption", finalEdtImgCaptionTemp.getText().toString());
                                                                // The same JSONObject is put back under its key.
                                                                // Only the caption value changes.
                                                                multipleImages.put(i, object);
                                                                break;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                        }
                                        linMultipleImg.addView(ln);

                                        // Flag 0 is Base64.DEFAULT, so the encoded text has line
                                        // breaks inside it.
                                        String base64Media = android.util.Base64.encodeToString(imgByteArray, 0);

                                        // Set after the caption box is wired up. Typing later
                                        // overwrites this empty caption.
                                        c1.put("media_caption", "");

                                        c1.put("media_type", mime);
                                        c1.put("media_ext", imageEx);
                                        c1.put("media_size", fileSize);
                                        // Base64 output is plain ASCII, so this round trip through
                                        // UTF-8 gives back the same text.
                                        c1.put("media", new String(base64Media.getBytes(), "UTF-8"));
                                        c1.put("media_name_multiple", fileName);
                                        long size = new File(realPath).length();
                                        // imageSize is compared as kilobytes. With 200, files
                                        // larger than 204800 bytes are queued for compression, and
                                        // smaller ones are flagged media_compressed and left as
                                        // they are.
                                        if (size > imageSize * 1024) {
                                            fileArrayList.add(new File(realPath));
                                        } else {
                                            Log.e("TwigMe", "File already in compressed format=" + Formatter.formatFileSize(this, new File(realPath).length()));
                                            c1.put("media_compressed", true);
                                        }
                                        // Keyed by clip index, not by the order of successful
                                        // additions.
                                        multipleImages.put(i, c1);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A fresh row is created for every multi-select. The previous one
                                // was removed above.
                                multipleImageTableRow = new TableRow(this);

                                multipleImageTableRow.setLayoutParams(new TableRow.LayoutParams(
                                        TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT, 1f));
                                multipleImageTableRow.addView(linMultipleImg);
                                tl.addView(multipleImageTableRow);

                                // The dialog is asynchronous. show() returns at once, so the
                                // button marking below runs before the user chooses a size.
                                if (compress) {
                                    ArrayList<HashMap<String, String>> arrImageSize = new ArrayList<>();
                                    String[] numArray = getResources().getStringArray(R.array.media_image_size_list_preference);
                                    String[] numArrayValues = getResources().getStringArray(R.array.media_image_size_values_list_preference);

                                    // Preselects the entry whose value equals the stored
                                    // preference. When none matches, it stays -1 and nothing is
                                    // checked.
                                    int defaultIndex = -1;
                                    for (int i = 0; i < numArray.length; i++) {
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("key", numArrayValues[i]);
                                        hashMap.put("label", numArray[i]);
                                        arrImageSize.add(hashMap);
                                        // Every entry of the values array must parse as an int. A
                                        // non-numeric entry throws NumberFormatException from
                                        // here.
                                        if (imageSize == Integer.parseInt(numArrayValues[i])) {
                                            defaultIndex = i;
                                        }
                                    }

                                    // "Original" is always the last option. Its key is compared
                                    // case-insensitively and is never parsed as a number.
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("key", "Original");
                                    hashMap.put("label", getApplicationContext().getResources().getString(R.string.original));
                                    arrImageSize.add(hashMap);

                                    AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
                                    singleChoiceDialog.setTitle(getApplicationContext().getResources().getString(R.string.selectImageSize));

                                    String[] strNames = new String[arrImageSize.size()];

                                    for (int s1 = 0; s1 < arrImageSize.size(); s1++) {
                                        strNames[s1] = arrImageSize.get(s1).get("label").toString();
                                    }
                                    // The item listener is empty on purpose. The choice is read
                                    // from the list's checked position when Proceed is pressed.
                                    singleChoiceDialog.setSingleChoiceItems(strNames, defaultIndex
                                            , new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }
                                    );

                                    // Not cancelable, so the dialog only closes through Proceed or
                                    // Cancel, and Cancel always runs the cleanup.
                                    singleChoiceDialog.setCancelable(false);

                                    singleChoiceDialog.setPositiveButton(
                                            getApplicationContext().getResources().getString(R.string.proceed),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ListView lw = ((AlertDialog) dialog).getListView();
                                                    if (!(arrImageSize.get(lw.getCheckedItemPosition()).get("key")).equalsIgnoreCase("Original")) {
                                                        // Only the files over the size limit, collected
                                                        // above, are compressed. The chosen value is parsed
                                                        // as kilobytes.
                                                        compressMultipleImages(fileArrayList, Integer.parseInt(arrImageSize.get(lw.getCheckedItemPosition()).get("key").toString()));
                                                    } else {
                                                        try {
                                                            // "Original" sets the flag on the shared jsonObject,
                                                            // not on the entries in multipleImages.
                                                            jsonObject.put("media_compressed", true);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                    singleChoiceDialog.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancel discards the pending selection through the
                                                    // shared cleanup.
                                                    clearDataOnCompressPopupCancel();
                                                }
                                            });
                                    singleChoiceDialog.show();
                                }


                                for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                                    Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = objectWidgetEntry.getValue();
                                    View widgetObject = objectWidgetEntry.getKey();

                                    // The button that launched the pick is marked as done with the
                                    // primary background and a single tick.
                                    if (imageButtonId != null && widgetObject.getId() == imageButtonId.hashCode()) {
                                        widgetObject.setBackgroundResource(R.drawable.button_primary);

                                        if (widgetObject instanceof Button) {
                                            ((Button) widgetObject).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                            String temp = ((Button) widgetObject).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                            ((Button) widgetObject).setText(temp);
                                        }
                                    }
                                }

                            } else {

                                // Single image from the gallery or a file manager.
                                String returnString = returnUri.toString();

                                if (returnString.toLowerCase().startsWith("file://")) {
                                    realPath = (new File(URI.create(returnString))).getAbsolutePath();
                                    // The URI is rebuilt from the resolved file path, so the reads
                                    // below go through the file itself.
                                    returnUri = Uri.fromFile(new File(realPath));
                                } else if (Build.VERSION.SDK_INT < 19) {
                                    realPath = RealPathUtil.getRealPathFromURI_API11to18(this,
                                            intent.getData());
                                } else {
                                    realPath = RealPathUtil.getRealPathFromURI_API19(this,
                                            intent.getData());
                                }
                                if (realPath == null) {
                                    Utils.showToast(getApplicationContext(), "Either it is not supported or something went wrong. Please try again.");
                                    return;
                                }

                                // Without cropping, the image is previewed and encoded straight
                                // away. With cropping, everything is left to performCrop.
                                if (!this.cropPerform) {

                                    // The dialog opens without blocking. The preview and payload
                                    // below are built right away from the original bytes, and the
                                    // dialog's choice only acts on the file at finalRealPath.
                                    if (compress) {

                                        ArrayList<HashMap<String, String>> arrImageSize = new ArrayList<>();
                                        String[] numArray = getResources().getStringArray(R.array.media_image_size_list_preference);
                                        String[] numArrayValues = getResources().getStringArray(R.array.media_image_size_values_list_preference);

                                        int defaultIndex = -1;
                                        for (int i = 0; i < numArray.length; i++) {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            hashMap.put("key", numArrayValues[i]);
                                            hashMap.put("label", numArray[i]);
                                            arrImageSize.add(hashMap);
                                            if (imageSize == Integer.parseInt(numArrayValues[i])) {
                                                defaultIndex = i;
                                            }
                                        }

                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("key", "Original");
                                        hashMap.put("label", getApplicationContext().getResources().getString(R.string.original));
                                        arrImageSize.add(hashMap);

                                        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
                                        singleChoiceDialog.setTitle(getApplicationContext().getResources().getString(R.string.selectImageSize));

                                        String[] strNames = new String[arrImageSize.size()];
                                        for (int s = 0; s < arrImageSize.size(); s++) {
                                            strNames[s] = arrImageSize.get(s).get("label").toString();
                                        }
                                        singleChoiceDialog.setSingleChoiceItems(strNames, defaultIndex
                                                , new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }
                                        );

                                        singleChoiceDialog.setCancelable(false);

                                        // The listener needs a value that is effectively final,
                                        // and realPath is reassigned above.
                                        String finalRealPath = realPath;
                                        singleChoiceDialog.setPositiveButton(
                                                getApplicationContext().getResources().getString(R.string.proceed),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        ListView lw = ((AlertDialog) dialog).getListView();

                                                        if (!(arrImageSize.get(lw.getCheckedItemPosition()).get("key")).equalsIgnoreCase("Original")) {
                                                            compressSingleImage(finalRealPath, Integer.parseInt(arrImageSize.get(lw.getCheckedItemPosition()).get("key").toString()));
                                                        } else {
                                                            try {
                                                                jsonObject.put("media_compressed", true);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                        );
                                        singleChoiceDialog.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        clearDataOnCompressPopupCancel();
                                                    }
                                                });

                                        singleChoiceDialog.show();

                                    }

                                    try {
                                        // Decoded at full size first, then cut down to a centred
                                        // imageSize square for the thumbnail.
                                        selectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), returnUri);

                                        selectedImage = ThumbnailUtils.extractThumbnail(selectedImage, imageSize, imageSize);

                                        ContentResolver contentResolver = getContentResolver();
                                        InputStream imageStream = contentResolver.openInputStream(returnUri);

                                        Cursor returnCursor =
                                                getContentResolver().query(returnUri, null, null, null, null);

                                        if (returnCursor != null) {
                                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

                                            // Only the first row is read. A null display name
                                            // leaves imageEx unset until the "jpeg" fallback
                                            // below.
                                            returnCursor.moveToFirst();

                                            fileName = returnCursor.getString(nameIndex);

                                            if (fileName != null) {
                                                imageEx = Utils.getExtensionFromFileName(fileName);
                                            }

                                            returnCursor.close();
                                        } else {
                                            fileName = returnUri.getPath();
                                            imageEx = Utils.getExtensionFromFileName(fileName);
                                        }
                                        if (imageEx == null) {
                                            imageEx = "jpeg";
                                        }

                                        mime = contentResolver.getType(returnUri);
                                        // Some providers return no type. In that case it is
                                        // derived from the URI through the Utils helper.
                                        if (mime == null) {
                                            mime = Utils.getMimeType(getApplicationContext(), returnUri);
                                        }

                                        byte[] imageBytes = IOUtils.toByteArray(imageStream);
                                        fileSize = Long.toString(imageBytes.length);
                                        encodedImage = android.util.Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT);
                                    } catch (FileNotFoundException e) {
                                        Log.i("TwigMe", e.toString());
                                    }

                                } else {
                                    // outputFileUri must be set before performCrop. selectedImage
                                    // stays null on this path, so the preview block below is
                                    // skipped.
                                    outputFileUri = Uri.fromFile(new File(realPath));
                                    performCrop();


                                }
                            }
                        }


                        // Only the single, uncropped gallery path gets here with a bitmap. Camera,
                        // crop and multi-select results skip it.
                        if (selectedImage != null) {
                            // A single image replaces any multi-image preview still on screen.
                            if (multipleImageTableRow != null && (linMultipleImg != null && linMultipleImg.getChildCount() > 0)) {
                                linMultipleImg.removeAllViews();
                                multipleImageTableRow.removeAllViews();
                                tl.removeView(multipleImageTableRow);
                            }

                            if (thumbnailImageView != null) {
                                thumbnailImageViewTableRow.removeView(thumbnailImageView);
                            }
                            // The on-screen preview is a centred 500x500 crop of the already
                            // reduced thumbnail. With the default size of 200, it is scaled up
                            // from 200x200.
                            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(selectedImage, 500, 500);
                            // The holder row and its views are created once and reused. At the
                            // start of this result they were emptied and detached from the row.
                            if (linImgWithCaption == null) {
                                thumbnailImageViewTableRow = new TableRow(this);
                                linImgWithCaption = new LinearLayout(this);
                                linImgWithCaption.setOrientation(LinearLayout.VERTICAL);
                                linImgWithCaption.setGravity(Gravity.CENTER);
                                thumbnailImageView = new ImageView(this);
                                edtImgCaption = new EditText(this);

                                thumbnailImageViewTableRow.setLayoutParams(new TableRow.LayoutParams());
                                tl.addView(thumbnailImageViewTableRow);
                            }

                            setMargin(linImgWithCaption);
                            thumbnailImageView.setImageBitmap(ThumbImage);
                            linImgWithCaption.addView(thumbnailImageView);

                            if (isImageUploadWithCation) { //Only show caption if this is enabled in config settings
                                // Records the caption box's id. All edits then go to the top-level
                                // media_caption.
                                jsonObject.put("media_id", edtImgCaption.getId());
                                edtImgCaption.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                                edtImgCaption.setHint("Enter image caption");
                                edtImgCaption.setFilters(new InputFilter[]{new InputFilter.LengthFilter(512)});
                                setMargin(edtImgCaption);
                                linImgWithCaption.addView(edtImgCaption);

                                // Each new pick reuses the same EditText and adds one more
                                // watcher. All of them write the same key.
                                edtImgCaption.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        //Update the caption everytime text is changed
                                        try {
                                            jsonObject.put("media_caption", edtImgCaption.getText());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            // The row was emptied at the start of this result, so the holder is
                            // attached again here.
                            thumbnailImageViewTableRow.addView(linImgWithCaption);


                            jsonObject.put("media_name", fileName);
                            // In org.json, putting null removes media_caption. The payload has no
                            // caption until the user types one.
                            jsonObject.put("media_caption", null);
                            jsonObject.put("media_type", mime);
                            jsonObject.put("media_ext", imageEx);
                            jsonObject.put("media_size", fileSize);
                            jsonObject.put("media", new String(encodedImage.getBytes(), "UTF-8"));
                        }


                        // Also runs when a preview view is left from an earlier pick, because the
                        // check is on the view, not on this result.
                        if (thumbnailImageView != null) {
                            for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                                View widgetObject = objectWidgetEntry.getKey();

                                if (imageButtonId != null && widgetObject.getId() == imageButtonId.hashCode()) {
                                    widgetObject.setBackgroundResource(R.drawable.button_primary);

                                    if (widgetObject instanceof Button) {
                                        ((Button) widgetObject).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                        String temp = ((Button) widgetObject).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                        ((Button) widgetObject).setText(temp);
                                    }
                                }
                            }
                        }
                    }

                    break;
                }
                // Camera capture result. The photo is always written to a fixed file,
                // temporary_holder.jpg, so each capture overwrites the previous one.
                case 2: {
                    if (resultCode == Activity.RESULT_OK) {
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_NAME;

                        path = path.concat(File.separator + "Media");

                        //Saving images in folder
                        File f = new File(path);
                        //Create folders if needed
                        if (!f.exists()) {
                            // mkdir creates a single level. This is why the Media directory is
                            // made before the image folder inside it.
                            f.mkdir();
                        }
                        path = path.concat(File.separator + Constants.TWIGME_MEDIA_IMAGE_FOLDER); //Set path for saving captured images
                        f = new File(path);
                        //Create folders if needed
                        if (!f.exists()) {
                            f.mkdir();
                        }
                        path = path.concat(File.separator).concat("temporary_holder.jpg");

                        f = new File(path);

                        Uri fUri = Uri.fromFile(new File(path));

                        // An upload widget that launched the camera takes over the photo. The
                        // method returns here, with no preview and no payload update.
                        if (currClickedUploadFileWidget != null) {

                            if (fUri != null) {
                                currClickedUploadFileWidget.processUpload(fUri);
                                currClickedUploadFileWidget.getBottom();
                            } else {
                                Utils.showToast(this, null);
                            }


                            currClickedUploadFileWidget = null;

                            return;
                        }
                        if(!f.exists()) {
                            f.mkdir();
                        }

                        /************** Image rotation  *************/
                        Log.e("TwigMe", "Image rotation needed: " + String.valueOf(neededRotation(new File(path))));

                        if (thumbnailImageView != null) {
                            thumbnailImageViewTableRow.removeView(thumbnailImageView);
                        }

                        if (fileUploadTextView != null) {
                            fileUploadCardView.removeView(fileUploadTextView);
                            fileUploadCardView.removeView(fileUploadTextViewSize);
                        }

                        // Only a positive angle rewrites the file. The bitmap is rotated and saved
                        // in place as JPEG at quality 85. Bitmap.compress writes no EXIF, so the
                        // orientation tag is gone afterwards and the image is not rotated a second
                        // time.
                        int rotationAngle = neededRotation(new File(path));
                        if (rotationAngle > 0) {
                            Bitmap bmp = BitmapFactory.decodeFile(path);
                            Matrix matrix = new Matrix();

                            matrix.postRotate(rotationAngle);

                            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(path);
                                bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);

                                out.flush();
                                out.close();

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        /******************* Image stream ************************/
                        byte[] imageBytes = null;
                        try {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

                            // Here imageSize only chooses the option preselected in the dialog.
                            int imageSize = 0;

                            try {
                                imageSize = Integer.parseInt(sp.getString("mediaImageSize", "200"));
                            } catch (Exception e) {
                                SharedPreferences.Editor sf = sp.edit();
                                sf.putString("mediaImageSize", "200");
                                sf.commit();
                                imageSize = Integer.parseInt(sp.getString("mediaImageSize", "200"));
                            }


                            File tmpFile = new File(path);
                            // Read after the rotation step, so the payload contains the upright
                            // image.
                            imageBytes = FileUtils.readFileToByteArray(tmpFile);

                            // compress is not recomputed for camera results. It keeps the value
                            // left by the last 911 or 920 result.
                            if (compress) {

                                ArrayList<HashMap<String, String>> arrImageSize = new ArrayList<>();
                                String[] numArray = getResources().getStringArray(R.array.media_image_size_list_preference);
                                String[] numArrayValues = getResources().getStringArray(R.array.media_image_size_values_list_preference);

                                int defaultIndex = -1;
                                for (int i = 0; i < numArray.length; i++) {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("key", numArrayValues[i]);
                                    hashMap.put("label", numArray[i]);
                                    arrImageSize.add(hashMap);
                                    if (imageSize == Integer.parseInt(numArrayValues[i])) {
                                        defaultIndex = i;
                                    }
                                }

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("key", "Original");
                                hashMap.put("label", getApplicationContext().getResources().getString(R.string.original));
                                arrImageSize.add(hashMap);

                                AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
                                singleChoiceDialog.setTitle(getApplicationContext().getResources().getString(R.string.selectImageSize));

                                String[] strNames = new String[arrImageSize.size()];
                                for (int s = 0; s < arrImageSize.size(); s++) {
                                    strNames[s] = arrImageSize.get(s).get("label").toString();
                                }
                                singleChoiceDialog.setSingleChoiceItems(strNames, defaultIndex
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }
                                );

                                singleChoiceDialog.setCancelable(false);

                                String finalPath = path;
                                singleChoiceDialog.setPositiveButton(
                                        getApplicationContext().getResources().getString(R.string.proceed),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                ListView lw = ((AlertDialog) dialog).getListView();

                                                if (!(arrImageSize.get(lw.getCheckedItemPosition()).get("key")).equalsIgnoreCase("Original")) {
                                                    compressSingleImage(finalPath, Integer.parseInt(arrImageSize.get(lw.getCheckedItemPosition()).get("key").toString()));
                                                } else {
                                                    try {
                                                        jsonObject.put("media_compressed", true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                );

                                singleChoiceDialog.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                clearDataOnCompressPopupCancel();
                                            }
                                        });
                                singleChoiceDialog.show();
                            }


                            // The payload is filled from the current bytes right away. The dialog
                            // choice only affects the file at finalPath.
                            String encodedImage = android.util.Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT);

                            String fileSize = Long.toString(imageBytes.length);

                            // The type and extension are fixed because this capture is always
                            // saved as JPEG. No media_name is set on this path.
                            jsonObject.put("media_type", "image/jpg");
                            jsonObject.put("media_ext", "jpg");
                            jsonObject.put("media_size", fileSize);
                            jsonObject.put("media", new String(encodedImage.getBytes(), "UTF-8"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // ARGB_8888 is requested for the preview decode. The thumbnail is again a
                        // centred 500x500 crop.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, 500, 500);

                        // Reuses the preview view when one exists. Otherwise a new row and view
                        // are created, without the caption holder used by gallery picks.
                        if (thumbnailImageView == null) {
                            thumbnailImageViewTableRow = new TableRow(this);
                            thumbnailImageView = new ImageView(this);
                        }
                        setMargin(thumbnailImageView);
                        thumbnailImageView.setImageBitmap(ThumbImage);

                        thumbnailImageViewTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                        thumbnailImageViewTableRow.setGravity(Gravity.CENTER);
                        thumbnailImageViewTableRow.addView(thumbnailImageView);

                        // Removing before adding keeps exactly one preview row, always at the end
                        // of the table.
                        tl.removeView(thumbnailImageViewTableRow);
                        tl.addView(thumbnailImageViewTableRow);

                        if (thumbnailImageView == null) {
                            return;
                        }
                        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                            View widgetObject = objectWidgetEntry.getKey();
                            if (widgetObject != null && imageButtonId != null && widgetObject.getId() == imageButtonId.hashCode()) {
                                widgetObject.setBackgroundResource(R.drawable.button_primary);

                                if (widgetObject instanceof Button) {
                                    ((Button) widgetObject).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                    String temp = ((Button) widgetObject).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                    ((Button) widgetObject).setText(temp);
                                }
                            }
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        checkAndResetCurrentFilePickerWidget();
                    }
                    break;
                }
                // Generic file picker result. An upload widget gets the URI. Otherwise the file is
                // encoded into jsonObject, an image may trigger the size dialog, and a card shows
                // the name and size.
                case 920: {
                    if (resultCode == Activity.RESULT_OK) {

                        Uri uri = null;
                        if (intent != null) {
                            uri = intent.getData();
                        }

                        if (null != intent && null != intent.getData()) {
                            if (null != uri) {

                                // The widget takes over the file. Nothing is added to jsonObject
                                // and no card is shown.
                                if (currClickedUploadFileWidget != null) {

                                    currClickedUploadFileWidget.processUpload(uri);
                                    currClickedUploadFileWidget.getBottom();

                                    currClickedUploadFileWidget = null;

                                    return;
                                }


                                try {
                                    Utils.getFilePathFromUri(thisActivity, uri);
                                    String fileByteArray;
                                    String fileName = Utils.getFileNameFromUri(thisActivity, uri);
                                    String fileMimeType = Utils.getFileMimeType(thisActivity, uri);
                                    long fileSize = Utils.getFileSize(thisActivity, uri);
                                    String fileExtn = Utils.getExtensionFromFileName(fileName);

                                    String realPath;
                                    String filePath = uri.toString();
                                    if (filePath.toLowerCase().startsWith("file://")) {
                                        realPath = (new File(URI.create(filePath))).getAbsolutePath();
                                    } else if (Build.VERSION.SDK_INT < 19) {
                                        realPath = RealPathUtil.getRealPathFromURI_API11to18(this,
                                                uri);
                                    } else {
                                        realPath = RealPathUtil.getRealPathFromURI_API19(this,
                                                uri);
                                    }
                                    // A resolvable path is required for images only. Other files
                                    // can continue without one and are read through the content
                                    // stream.
                                    if (realPath == null && Utils.isImageFile(fileExtn,true)) {
                                        Utils.showToast(getApplicationContext(), "Either it is not supported or something went wrong. Please try again.");
                                        return;
                                    }

                                    if (realPath != null) {
                                        // When a path is known, its last segment replaces the
                                        // provider's display name.
                                        fileName = realPath.substring(realPath.lastIndexOf("/") + 1);
                                        if (fileExtn == null) {
                                            fileExtn = Utils.getExtensionFromFileName(realPath);
                                        }
                                    }

                                    // Appends the known extension to a bare name. For example,
                                    // "report" with extension "pdf" becomes "report.pdf".
                                    if (!fileName.contains(".") && fileExtn != null) {
                                        fileName = fileName.concat(".").concat(fileExtn);
                                    }

                                    // Only image files go through the compression check and
                                    // dialog. Every other file is read and encoded as it is.
                                    if (null != realPath && Utils.isImageFile(realPath,false)) {

                                        InputStream fileInputStream = getContentResolver().openInputStream(uri);
                                        byte[] imageBytes = IOUtils.toByteArray(fileInputStream);
                                        fileByteArray = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                                        // Recomputed from the FileInput properties. Crop settings
                                        // are not consulted for this result.
                                        compress = true;
                                        for (Map.Entry<String, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : widgetToWidgetPropertiesMap.entrySet()) {
                                            if (objectWidgetEntry.getKey().equals("FileInput")) {
                                                Map<String, InputWidgetDataModel.WidgetProperties> widgetAttri = objectWidgetEntry.getValue();
                                                if (widgetAttri.get("compress") != null) {
                                                    if ("false".equals(widgetAttri.get("compress").getValue().toString()))
                                                        compress = false;
                                                }

                                            }
                                        }


                                        if (compress) {

                                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

                                            int imageSize = 0;

                                            try {
                                                // Same rule as above: a preference that does not
                                                // parse is rewritten as "200".
                                                imageSize = Integer.parseInt(sp.getString("mediaImageSize", "200"));
                                            } catch (Exception e) {
                                                SharedPreferences.Editor sf = sp.edit();
                                                sf.putString("mediaImageSize", "200");
                                                sf.commit();
                                                imageSize = Integer.parseInt(sp.getString("mediaImageSize", "200"));
                                            }

                                            ArrayList<HashMap<String, String>> arrImageSize = new ArrayList<>();
                                            String[] numArray = getResources().getStringArray(R.array.media_image_size_list_preference);
                                            String[] numArrayValues = getResources().getStringArray(R.array.media_image_size_values_list_preference);

                                            int defaultIndex = -1;
                                            for (int i = 0; i < numArray.length; i++) {
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("key", numArrayValues[i]);
                                                hashMap.put("label", numArray[i]);
                                                arrImageSize.add(hashMap);
                                                if (imageSize == Integer.parseInt(numArrayValues[i])) {
                                                    defaultIndex = i;
                                                }
                                            }

                                            HashMap<String, String> hashMap = new HashMap<>();
                                            hashMap.put("key", "Original");
                                            hashMap.put("label", getApplicationContext().getResources().getString(R.string.original));
                                            arrImageSize.add(hashMap);

                                                AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
                                                singleChoiceDialog.setTitle(getApplicationContext().getResources().getString(R.string.selectImageSize));

                                                String[] strNames = new String[arrImageSize.size()];
                                                for (int s = 0; s < arrImageSize.size(); s++) {
                                                    strNames[s] = arrImageSize.get(s).get("label").toString();
                                                }
                                                singleChoiceDialog.setSingleChoiceItems(strNames, defaultIndex
                                                        , new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        }
                                                );

                                                singleChoiceDialog.setCancelable(false);

                                                // Captured for the listener. On this branch realPath
                                                // is non-null.
                                                String finalRealPath = realPath;
                                                singleChoiceDialog.setPositiveButton(
                                                        getApplicationContext().getResources().getString(R.string.proceed),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                ListView lw = ((AlertDialog) dialog).getListView();

                                                                if (!(arrImageSize.get(lw.getCheckedItemPosition()).get("key")).equalsIgnoreCase("Original")) {
                                                                    compressSingleImage(finalRealPath, Integer.parseInt(arrImageSize.get(lw.getCheckedItemPosition()).get("key").toString()));
                                                                } else {
                                                                    try {
                                                                        jsonObject.put("media_compressed", true);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                );

                                                singleChoiceDialog.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                clearDataOnCompressPopupCancel();

                                                            }
                                                        });

                                            singleChoiceDialog.show();
                                        }

                                    } else {
                                        InputStream fileInputStream = getContentResolver().openInputStream(uri);
                                        byte[] fileBytes = IOUtils.toByteArray(fileInputStream);
                                        fileByteArray = Base64.encodeToString(fileBytes, Base64.DEFAULT);
                                    }

                                    // All media_* keys are written for every file. media_size here
                                    // is the long value from the Utils helper, not a count of the
                                    // bytes read.
                                    jsonObject.put("media_name", fileName);
                                    jsonObject.put("media_type", fileMimeType);
                                    jsonObject.put("media_ext", fileExtn);
                                    jsonObject.put("media_size", fileSize);
                                    try {
                                        jsonObject.put("media", new String(fileByteArray.getBytes(), "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        Log.e("utf8", "conversion", e);
                                    }

                                    /*********** Clear and display thumbnail holder ************/
                                    if (thumbnailImageView != null) {
                                        thumbnailImageViewTableRow.removeView(thumbnailImageView);
                                    }

                                    if (fileUploadTextView != null) {
                                        fileUploadCardView.removeView(fileUploadTextView);
                                        fileUploadCardView.removeView(fileUploadTextViewSize);
                                    }

                                    // The card and its two text views are created and added once.
                                    // Later results only swap their contents.
                                    if (fileUploadTextView == null) {
                                        fileUploadCardView = new CardView(this);
                                        fileUploadTextView = new TextView(this);
                                        fileUploadTextViewSize = new TextView(this);

                                        fileUploadCardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        tl.addView(fileUploadCardView);
                                    }
                                    setMargin(fileUploadTextView);
                                    setMargin(fileUploadTextViewSize);
                                    fileUploadTextView.setText(fileName);
                                    fileUploadTextView.setTextSize(16);
                                    // The leading <br> puts the formatted size on its own line,
                                    // below the file name.
                                    fileUploadTextViewSize.setText(Html.fromHtml("<br>" + Formatter.formatFileSize(this, fileSize)));
                                    fileUploadTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.black));

                                    fileUploadCardView.addView(fileUploadTextView);
                                    fileUploadCardView.addView(fileUploadTextViewSize);

                                    // A marquee only scrolls while the view is selected.
                                    // Single-line mode is what lets a long name scroll instead of
                                    // wrap.
                                    fileUploadTextView.setSelected(true);
                                    fileUploadTextView.setSingleLine(true);
                                    fileUploadTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    fileUploadCardView.setCardBackgroundColor(ContextCompat.getColor(thisActivity, R.color.material_drawer_selected));
                                    // The Utils call that follows shows a toast for any failure
                                    // while reading or encoding; passing null leaves the message
                                    // text to that helper.
                                    setCardMargin(fileUploadCardView, 20, 10, 5, 5);

                                        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                                            Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = objectWidgetEntry.getValue();
                                            View widgetObject = objectWidgetEntry.getKey();

                                            if (imageButtonId != null && widgetObject.getId() == imageButtonId.hashCode()) {
                                                widgetObject.setBackgroundResource(R.drawable.button_primary);

                                                if (widgetObject instanceof Button) {
                                                    ((Button) widgetObject).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                                    String temp = ((Button) widgetObject).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                                    ((Button) widgetObject).setText(temp);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Utils.showToast(getApplicationContext(), null);
                                    }
                                }
                        } else {
                            // No file data returned
                            performCrop();
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        // Select canceled
                        checkAndResetCurrentFilePickerWidget();
                    }


                    break;
                }
                // Result from the table editor. All three extras are required to update the
                // widgets and the table card.
                case 933: {
                    if (resultCode == Activity.RESULT_OK) {

                        String result = null;
                        String tableId = null;
                        String tableCardId = null;

                        // extract values
                        if (intent.hasExtra("result")) {
                            result = intent.getStringExtra("result");
                        }

                        if (intent.hasExtra("tableId")) {
                            tableId = intent.getStringExtra("tableId");
                        }

                        if (intent.hasExtra("tableCardId")) {
                            tableCardId = intent.getStringExtra("tableCardId");
                        }


                        if (result != null && tableId != null && tableCardId != null) {
                            updateWidgetsAndTableCard(result, tableId, tableCardId);

                        } else {
                            Utils.showToast(this, null);
                        }

                        //Maintaining autosave state
                        autoSavedData = getAllInputValues(true).toString();

                    }
                    break;
                }
                // Book scan result. The scanned value is appended as is to the ISBN search URL,
                // and the response fills the fields.
                case 917: {
                    if (resultCode == Activity.RESULT_OK) {
                        String scanResult = intent.getStringExtra("scanresult");
                        String uuid = intent.getStringExtra("id");
                        String isbnUrl = Constants.ISBN_SEARCH_URL + scanResult;
                        // The callbacks run after this method has returned. uuid is captured so
                        // the correct button can still be marked when the response arrives.
                        TwigmeAPI.fetch(thisActivity, isbnUrl, "GET", null, false, new TwigmeAPI.IAPICallback() {
                            @Override
                            public void success(TwigmeAPI.CallResult result) {
                                populateFields(result.getResponseText());

                                String imgUrl = Utils.getImageUrlOfTheBook(result.getResponseText());
                                // A cover image row is added only when the response contains an
                                // image URL. Each scan adds another row.
                                if (imgUrl != null) {
                                    ImageView imageBook = new ImageView(thisActivity);
                                    setMargin(imageBook);
                                    Picasso.with(thisActivity).load(imgUrl).into(imageBook);
                                    TableRow rowBookImage = new TableRow(thisActivity);
                                    rowBookImage.setLayoutParams(new TableRow.LayoutParams());
                                    rowBookImage.addView(imageBook);
                                    tl.addView(rowBookImage);
                                }
                                for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                                    Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = objectWidgetEntry.getValue();

                                    if (widgetProperties.get("id") != null && widgetProperties.get("id").getValue().toString().equals(uuid)) {
                                        objectWidgetEntry.getKey().setBackgroundResource(R.drawable.button_primary);

                                        if (objectWidgetEntry.getKey() instanceof Button) {
                                            ((Button) objectWidgetEntry.getKey()).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                            String temp = ((Button) objectWidgetEntry.getKey()).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                            ((Button) objectWidgetEntry.getKey()).setText(temp);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(TwigmeAPI.CallResult result) {
                                // The "" + prefix turns a null failure message into the text
                                // "null" instead of throwing.
                                Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                Log.i("INTERACTION", "" + result.getFailureMessage());
                            }
                        });
                    }
                    break;
                }
                case 932: {
                    if (Activity.RESULT_CANCELED == resultCode) {

                /* GPS was not enabled from the settings screen. Start tracking
                 * if either GPS or network is enabled. */
                        boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean networkEnabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                        // With neither provider enabled, the method simply returns and tracking is
                        // not started.
                        if (!gpsEnabled && !networkEnabled) {
                            return;
                        } else {
                            initLocationTrack();
                        }
                    }
                    break;
                }
                default: {
                }
            }
        } catch (IOException ioe) {
            // The IOException and JSONException handlers only log. Whatever UI changes were made
            // before the failure remain on screen.
            Log.i("INTERACTION", "IOException in onActivityResult : " + ioe.getMessage());
        } catch (JSONException jsone) {
            Log.i("INTERACTION", "JSONException in onActivityResult : " + jsone.getMessage());
        }
    }




}
