/*
 * Static helpers with no state of their own, except setBusinessId, which rewrites the business
 * fields and urls kept in Constants that later requests read. The date helpers route through one
 * private convert, which parses strictly in one time zone and writes in another, and returns the
 * input unchanged when it does not parse. The uri helpers share queryColumn, which asks a content
 * provider for a single column and gives null for any other scheme, so name, size and path each
 * fall back on the uri itself. The parsing helpers answer with false, -1 or null instead of
 * throwing.
 */
package me.twig.twigme.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.ProjectTaskFormUrlDetails;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.receivers.CardInteractionSyncAlarmReceiver;
import me.twig.twigme.services.SyncCardInteractionService;

/**
 * Static helpers shared by the app's screens, fragments and services: messages and keyboard,
 * colours and sizes, dates, files, URLs and the business the user works in.
 */
public class Utils {

    /**
     * Request code of the sound recorder started by recordAudio.
     */
    public static final int RECORD_AUDIO_REQUEST_CODE = 211;

    //region messages, keyboard, colours and sizes

    /**
     * Shows a long toast. A null message shows the generic "something went wrong" text.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message != null ? message : context.getString(R.string.somethingWentWrong), Toast.LENGTH_LONG).show();
    }

    /**
     * The focused view's window token tells the input method which window's keyboard to close;
     * when nothing has focus, a new view that is not attached to any window is used so the call
     * can still be made, and its window token is then null.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Pixels per dp, e.g. 2.75 on a 440 dpi screen.
     */
    public static float getPixelDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The colour a theme attribute (e.g. R.attr.appColorPrimary) holds in the context's theme.
     */
    public static int getAttributeColor(Context context, int attributeId) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true the attribute is followed through references: when it names a
        // colour resource, resourceId is nonzero and the colour is loaded from that resource; when
        // it holds a literal colour, resourceId is 0 and data already carries the ARGB value.
        context.getTheme().resolveAttribute(attributeId, typedValue, true);
        return typedValue.resourceId != 0 ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
    }

    /**
     * Tints the item's icon with a colour resource. An item without an icon is left as it is.
     */
    public static void tintMenuIcon(Context context, MenuItem item, int colorResId) {
        if (item == null || item.getIcon() == null) {
            return;
        }
        // Drawables loaded from one resource share their state, so wrapping and mutating first
        // keeps the tint on this item's icon only and off every other user of the same icon.
        Drawable wrapped = DrawableCompat.wrap(item.getIcon()).mutate();
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorResId));
        item.setIcon(wrapped);
    }

    /**
     * A copy of the drawable resource painted in the given colour.
     */
    public static Drawable changeDrawableColor(Context context, int drawableResId, int color) {
        // mutate comes before the filter so that only this instance is recoloured; SRC_IN keeps
        // the drawable's own alpha shape and replaces every visible pixel with the colour.
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * True when the colour's perceived brightness is below half, so light text or icons suit it.
     */
    public static boolean isColorDark(int color) {
        // The channels are weighted by how bright each looks and then scaled to 0..1. For example,
        // pure red #FF0000 gives 0.299*255/255 = 0.299, which is dark, while #FFEB3B gives (76.2 +
        // 137.9 + 6.7)/255 ≈ 0.87, which is light.
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }

    public static Spanned getValueFromHtml(String html) {
        // From API 24 fromHtml takes a mode flag and the one-argument form is deprecated; LEGACY
        // mode separates block elements with blank lines, as the older call does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
    //endregion

    //region value checks

    public static boolean checkIsNumber(String value) {
        // Any parse failure, including the exception a null value raises, gives false. parseDouble
        // also accepts surrounding blanks and forms such as "1e3", "NaN" and "Infinity", so these
        // count as numbers.
        try {
            Double.parseDouble(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The value as an int, or -1 when it is not an integer ("12.5", "abc").
     */
    public static int checkIsInteger(String value) {
        try {
            // A null value, surrounding text, a decimal point or a value past the int range (e.g.
            // "3000000000") all throw and end in -1.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The value as a double, or -1 when it is not a number.
     */
    public static double checkIsDouble(String value) {
        try {
            // A null value throws inside the try and so also gives -1, as do "abc" and "" after
            // trimming.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * True for "true" or "false" in any case, ignoring surrounding blanks.
     */
    public static boolean checkIsBoolean(String value) {
        return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false"));
    }

    /**
     * True when the text is a JSON object or a JSON array.
     */
    public static boolean isJSONValid(String text) {
        // The object form is tried first and the array form only when it fails. A bare number or a
        // quoted string is neither, so it gives false.
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            try {
                new JSONArray(text);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }
    //endregion

    //region compression and text

    /**
     * Gzips the text's UTF-8 bytes, e.g. a form's JSON put in an intent extra or a saved state.
     */
    public static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bytes);
        gzipOutputStream.write(text.getBytes("UTF-8"));
        // close must come before toByteArray: it finishes the deflater and writes the gzip
        // trailer, and without it the bytes read would be incomplete.
        gzipOutputStream.close();
        return bytes.toByteArray();
    }

    /**
     * Reverses gzip.
     */
    public static String ungzip(byte[] compressed) throws IOException {
        // Bytes without a gzip header throw from this constructor, before the try; data that is
        // damaged further on throws inside it, and the finally still closes the stream.
        GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(compressed));
        try {
            return new String(IOUtils.toByteArray(gzipInputStream), "UTF-8");
        } finally {
            gzipInputStream.close();
        }
    }

    /**
     * Text whose UTF-8 bytes were read as single characters, decoded again as UTF-8.
     */
    public static String convertFromUTF8(String text) {
        try {
            // Latin-1 maps each character from 0 to 255 to exactly one byte, so this recovers the
            // original byte sequence and UTF-8 rejoins the multi-byte characters. For example, "é"
            // is C3 A9 in UTF-8 and shows as the two characters "Ã©" when misread, which turns
            // back into "é" here. Characters above 255 become '?' when the bytes are taken.
            return new String(text.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String URLEncodeString(String value) {
        try {
            // This is form encoding: a space becomes '+' and reserved characters become %XX, so "a
            // b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    //endregion

    //region URLs and the business

    /**
     * The "users" URL parameter of a user context, built as the callers build it by hand:
     * "users=" followed by {"selected": context}, where context is a user tag id or a JSON object.
     */
    public static String makeUserContextUrlParameter(Object selectedContext) {
        JSONObject users = new JSONObject();
        try {
            // The value is not URL-encoded here: "123" gives users={"selected":"123"}, and a
            // JSONObject context is nested as an object. A null context adds no key, which leaves
            // "users={}".
            users.put("selected", selectedContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "users=".concat(users.toString());
    }

    /**
     * In business mode with a stored workflow type, appends wftype=<id> unless the url already has
     * a wftype parameter (any case). This is the url that OfflineDbHelper.getOfflineEntry looks up.
     */
    public static String appendWorkFlowTypeToUrl(Context context, String url) {
        String workflowTypeId = StoredData.get(context, "workflow_type_id");
        if (!Constants.IS_WORKFLOW_TYPE_BUSINESS || workflowTypeId == null || url == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // The check ignores case, so a url that already carries "WFTYPE=3" keeps its own value and
        // gets no second parameter.
        for (String key : uri.getQueryParameterNames()) {
            if (key.equalsIgnoreCase(Constants.WF_TYPE)) {
                return url;
            }
        }
        String divider = uri.getQueryParameterNames().size() > 0 ? "&" : "?";
        return url.concat(divider).concat(Constants.WF_TYPE).concat("=").concat(workflowTypeId);
    }

    /**
     * What a click on a project card opens: its action marked callOnCardClick "1", else its
     * click-through url (method GET when none is given). Null when the card opens nothing. The
     * project page lists all its tasks, hence the page context.
     */
    public static ProjectTaskFormUrlDetails getOnClickProjectCardUrl(CardModel cardModel, String projectId) {
        // Actions are scanned in list order, and the first one marked "1" that has a url wins,
        // before the card's own click-through url is considered; a marked action without a url is
        // passed over.
        if (cardModel.getInputWidgetDataSources() != null) {
            for (InputWidgetDataSource action : cardModel.getInputWidgetDataSources()) {
                if ("1".equals(action.getCallOnCardClick()) && action.getActionUrl() != null) {
                    return new ProjectTaskFormUrlDetails(action.getActionUrl(), action.getMethod(), action.getData(), Constants.TASKS_ALL_PAGE_CONTEXT, projectId);
                }
            }
        }
        if (cardModel.getCtUrl() != null) {
            return new ProjectTaskFormUrlDetails(cardModel.getCtUrl(), cardModel.getCtMethod() != null ? cardModel.getCtMethod() : "GET",
                    cardModel.getCtJsonData(), Constants.TASKS_ALL_PAGE_CONTEXT, projectId);
        }
        return null;
    }

    /**
     * Drops from a JSON payload the fields the app adds on its own that change on every call
     * (submitDateFromApp), so that offline lookups match on what the request really asks. Any
     * other payload is returned as it is.
     */
    public static String removeNotRequiredFieldFromPayload(String payload) {
        try {
            // A payload that is not a JSON object (an array, plain text or null) throws here and
            // falls through to return the text untouched. An object without the field is also
            // returned as the original text; only when the field is removed is the text rebuilt by
            // toString, so its spacing may differ from what was sent.
            JSONObject jsonObject = new JSONObject(payload);
            if (jsonObject.has("submitDateFromApp")) {
                jsonObject.remove("submitDateFromApp");
                return jsonObject.toString();
            }
        } catch (Exception e) {
            Log.d("TwigMe", "Payload is not a JSON object");
        }
        return payload;
    }

    /**
     * Switches the app to a business: Constants.BUSINESS_LEGACY_TAG_ID becomes the tag id,
     * Constants.BUSINESS_ID the domain, and the urls built from the tag id are built again.
     */
    public static void setBusinessId(String businessTagId, String businessDomain) {
        // Null parts become "" so the urls below never contain the word "null". The tag id must be
        // stored before the urls are built, because they read it: with tag "42", DASHBOARD_URL
        // becomes URL_HOST + "/" + API_VERSION + "/org/42/dashboard".
        Constants.BUSINESS_LEGACY_TAG_ID = businessTagId != null ? businessTagId : "";
        Constants.BUSINESS_ID = businessDomain != null ? businessDomain : "";
        String apiRoot = Constants.URL_HOST.concat("/").concat(Constants.API_VERSION);
        Constants.DASHBOARD_URL = apiRoot.concat("/org/").concat(Constants.BUSINESS_LEGACY_TAG_ID).concat("/dashboard");
        Constants.WORKFLOW_VIEW_TASKS = apiRoot.concat("/search/").concat(Constants.BUSINESS_LEGACY_TAG_ID).concat("/tags/").concat(Constants.BUSINESS_LEGACY_TAG_ID).concat("/cards");
        Constants.WORKFLOW_GET_CARD = apiRoot.concat("/get/card/").concat(Constants.BUSINESS_LEGACY_TAG_ID).concat("/");
    }

    /**
     * Queues a run of SyncCardInteractionService, which sends the form submits stored offline, and
     * sets its alarm, so that it runs again until nothing is left to sync.
     */
    public static void startCardInteractionDataSynService(Context context) {
        // The work is queued at once for an immediate run, and the alarm is set after it to cover
        // the runs that follow.
        SyncCardInteractionService.enqueueWork(context, new Intent());
        new CardInteractionSyncAlarmReceiver().setAlarm(context);
    }
    //endregion

    //region device and app

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no default network exists, which counts as offline;
        // otherwise the network must also report itself connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The signed-in user's name (account e-mail), or null before sign-in.
     */
    public static String getUsername(Context context) {
        return StoredData.get(context, "uname");
    }

    public static int getVersionCode(Context context) {
        try {
            // This reads the versionCode of the app's own package; 0 is returned if the package
            // manager cannot find it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Opens the device's sound recorder for a recording titled fileName; the result comes back
     * with RECORD_AUDIO_REQUEST_CODE. With showChooser the user picks the recorder app. When no
     * recorder is installed, a message is shown at the bottom of rootLayout.
     */
    public static void recordAudio(Activity activity, String fileName, View rootLayout, boolean showChooser) {
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        // A null result means no installed app handles the record-sound action. Starting the
        // intent anyway would throw ActivityNotFoundException, so the snackbar is shown instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Snackbar.make(rootLayout, R.string.noSoundRecorder, Snackbar.LENGTH_LONG).show();
            return;
        }
        // The chooser reuses fileName as its title. Either way, the recording comes back through
        // the activity's onActivityResult with request code 211.
        activity.startActivityForResult(showChooser ? Intent.createChooser(intent, fileName) : intent, RECORD_AUDIO_REQUEST_CODE);
    }
    //endregion

    //region dates and times

    /**
     * Rewrites a date from one pattern into another, e.g. "2020-03-05" (yyyy-MM-dd) into
     * "05-03-2020" (dd-MM-yyyy). A value that does not parse is returned as it is.
     */
    public static String convertDateTime(String value, String fromFormat, String toFormat) {
        // Both zones are the device's zone, so only the pattern changes and the instant stays the
        // same.
        return convert(value, fromFormat, toFormat, TimeZone.getDefault(), TimeZone.getDefault());
    }

    /**
     * Reads a local date and time and writes it in UTC; in UTC+05:30 "2020-01-01 05:30:00"
     * becomes "2020-01-01 00:00:00".
     */
    public static String convertDateTimeUTC(String value, String fromFormat, String toFormat) {
        return convert(value, fromFormat, toFormat, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    /**
     * Reads a UTC date and time and writes it in local time; the reverse of convertDateTimeUTC.
     */
    public static String convertDateTimeLocal(String value, String fromFormat, String toFormat) {
        return convert(value, fromFormat, toFormat, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    /**
     * Same as convertDateTimeLocal with the time passed last.
     */
    public static String convertUTCTimeToLocalTime(String fromFormat, String toFormat, String time) {
        return convertDateTimeLocal(time, fromFormat, toFormat);
    }

    /**
     * A null value returns null before any formatter is made. New formatters are built on each
     * call because SimpleDateFormat keeps mutable state and cannot be shared between threads.
     */
    private static String convert(String value, String fromFormat, String toFormat, TimeZone fromZone, TimeZone toZone) {
        if (value == null) {
            return null;
        }
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromFormat, Locale.getDefault());
            from.setTimeZone(fromZone);
            // Strict parsing rejects fields out of range: with yyyy-MM-dd, "2020-02-30" fails here
            // and comes back unchanged instead of rolling over to 1 March.
            from.setLenient(false);
            SimpleDateFormat to = new SimpleDateFormat(toFormat, Locale.getDefault());
            to.setTimeZone(toZone);
            return to.format(from.parse(value));
        } catch (Exception e) {
            Log.e("TwigMe", "Date " + value + " does not match " + fromFormat);
            return value;
        }
    }

    /**
     * The date in the text, or null when it does not match the pattern.
     */
    public static Date convertDateStringToDate(String value, String format) {
        try {
            // Parsing here is lenient, unlike convert, so fields out of range roll over:
            // "2020-02-30" with yyyy-MM-dd gives 1 March. A null value or text that does not match
            // throws and gives null.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Now, written in the pattern, in UTC or in local time.
     */
    public static String getDateTimeAsString(boolean inUTC, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        // Without UTC the formatter keeps the device's default zone, which is the local time.
        if (inUTC) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat.format(new Date());
    }

    /**
     * Today plus the given number of days (negative for past days), written in the pattern.
     */
    public static String getCalculatedDate(String format, int days) {
        Calendar calendar = Calendar.getInstance();
        // add carries into the larger fields, so adding 1 day on 31 December gives 1 January of
        // the next year, and -1 on 1 March gives the last day of February.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
    }

    public static int getYearFromDateString(String date) {
        return dateField(date, Calendar.YEAR);
    }

    /**
     * The month of a yyyy-MM-dd date, 0-based as DatePicker wants it.
     */
    public static int getMonthFromDateString(String date) {
        // For example, "2020-03-05" gives 2 for March, and "2020-12-31" gives 11.
        return dateField(date, Calendar.MONTH);
    }

    public static int getDayFromDateString(String date) {
        return dateField(date, Calendar.DAY_OF_MONTH);
    }

    /**
     * A field of a yyyy-MM-dd date; today's when the text is not such a date.
     */
    private static int dateField(String date, int field) {
        Calendar calendar = Calendar.getInstance();
        // This goes through the lenient parser, so an out-of-range date such as "2020-02-30" reads
        // as 1 March rather than falling back to today.
        Date parsed = date != null ? convertDateStringToDate(date, "yyyy-MM-dd") : null;
        if (parsed != null) {
            calendar.setTime(parsed);
        }
        return calendar.get(field);
    }

    public static int getHourFromTimeString(String time) {
        return timeField(time, 0, Calendar.HOUR_OF_DAY);
    }

    public static int getMinutesFromTimeString(String time) {
        return timeField(time, 1, Calendar.MINUTE);
    }

    /**
     * A part of an HH:mm or HH:mm:ss time; the current one when the text is not such a time.
     */
    private static int timeField(String time, int index, int field) {
        try {
            // "09:45" gives 9 at index 0 and 45 at index 1. "9" has no index 1 and null cannot be
            // split; both throw and fall back to the current clock value.
            return Integer.parseInt(time.split(":")[index].trim());
        } catch (Exception e) {
            return Calendar.getInstance().get(field);
        }
    }
    //endregion

    //region files

    /**
     * A file name that no other capture has, e.g. "IMG_20200305_140700_123.jpg".
     */
    public static String getUniqueImageFilename(String extension) {
        // Locale.US keeps the digits in the name ASCII whatever the device language. The
        // milliseconds part separates captures taken within the same second.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + "." + extension;
    }

    /**
     * The part after the last dot of a name or path, or null when there is none.
     */
    public static String getExtensionFromFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // The name is cut at the last '/' first, so a dot in a folder name is ignored.
        // "/docs.v2/report" gives null, "photo.JPG" gives "JPG", "archive." gives null because
        // nothing follows the dot, and ".hidden" gives "hidden".
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
    }

    public static String getFileExtensionFromUrl(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }

    /**
     * Whether a file is an image, judged by its extension; the value is the extension itself when
     * isExtension, else a file name or path.
     */
    public static boolean isImageFile(String value, boolean isExtension) {
        String extension = isExtension ? value : getExtensionFromFileName(value);
        if (extension == null) {
            return false;
        }
        // The comparison ignores case, so "JPG" and "Png" both count as images.
        for (String imageExtension : new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp"}) {
            if (imageExtension.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The content's MIME type as its provider tells it, else as its extension gives it; null when
     * neither is known.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        // Only content uris are asked for their type; file and other uris go straight to the
        // extension.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = context.getContentResolver().getType(uri);
        }
        if (mimeType == null) {
            String extension = getExtensionFromFileName(uri.getPath());
            if (extension != null) {
                // The type map is looked up by lower-case extension, so "JPG" is lowered before
                // the lookup.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
            }
        }
        return mimeType;
    }

    public static String getFileMimeType(Context context, Uri uri) {
        return getMimeType(context, uri);
    }

    /**
     * The file's display name from its provider, else the last segment of the uri.
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        return name != null ? name : uri.getLastPathSegment();
    }

    /**
     * The size in bytes, from the provider or the file; 0 when unknown.
     */
    public static long getFileSize(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // File.length gives 0 for a missing file, which matches the "unknown" answer below.
            return new File(uri.getPath()).length();
        }
        String size = queryColumn(context, uri, OpenableColumns.SIZE);
        // queryColumn returns the provider's size as text, which is parsed here.
        return size != null ? Long.parseLong(size) : 0;
    }

    /**
     * The file's path on the device, or null when the provider does not give one.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Providers that do not expose this column make the query fail, and queryColumn then
        // answers null.
        return queryColumn(context, uri, MediaStore.MediaColumns.DATA);
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        // Other schemes answer null, so each caller falls back on its own source.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            // Only the first row's first column is read. An empty cursor fails moveToFirst and a
            // missing value fails isNull, and both give null. Query errors are caught and also
            // give null, and the finally closes the cursor on every path, including the early
            // return.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The cover image of an ISBN lookup response: the first text value in its "data" (an object,
     * or JSON text) whose key names an image and which is a web address. Null when there is none.
     */
    public static String getImageUrlOfTheBook(String response) {
        try {
            // getString hands back "data" as text whether it is stored as a string or as a nested
            // object, so both forms are parsed here into one object.
            JSONObject data = new JSONObject(new JSONObject(response).getString("data"));
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = data.optString(key, "");
                if (key.toLowerCase(Locale.US).contains("image") && value.startsWith("http")) {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    //endregion
}
