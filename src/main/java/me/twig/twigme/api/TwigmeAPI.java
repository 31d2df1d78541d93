/*
 * Every call goes through request, which opens the connection, sends the body, reads the answer
 * and sorts it into a CallResult. The call method runs request on a new thread and posts the
 * result to the main looper; fetchSynchronously runs it on the caller's own thread. The public
 * entry points differ only in whether the user headers go along and which APILocalHelper rides in
 * the result. A successful asynchronous answer is offered to saveOffline before the callback sees
 * it.
 */
package me.twig.twigme.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.twig.twigme.R;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.logger.Log;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

/**
 * The app's calls to its server, through HttpURLConnection on a worker thread; fetch hands the
 * answer to an IAPICallback on the main thread, fetchSynchronously returns it.
 * A call fails when no answer comes (no connection or a time-out: CONNECTION_TIMEOUT_ERROR_CODE)
 * or when the answer says "error": true (its error_code and message come with it); any other
 * answer is a success, a "message" alone included. The signed-in user (StoredData "uname" and
 * "token", kept by loginGoogle) goes with each call in the headers "username" and "token", except
 * for fetch_for_dummy_user and the calls made before a login. The APILocalHelper handed in comes
 * back in the CallResult; its offline time-out flag shortens the time-outs.
 * The boolean "isCached" callers pass says they already show a stored copy; the call is made all
 * the same.
 */
public class TwigmeAPI {

    /**
     * The ###USERNAME### marker is never replaced here; getUserLoginState sends its url exactly as
     * given.
     */
    public static final String LOGIN_GET_USER_STATE_URL = Constants.URL_HOST + "/" + Constants.API_VERSION + "/user/###USERNAME###/state";
    private static final String LOGIN_GOOGLE_URL = Constants.URL_HOST + "/" + Constants.API_VERSION + "/user/login/google";
    // A form: the page that shows it to fill, and the search over its submissions (POST)
    public static final String SCAN_QR_MASTER_FORM_ADD_NEW_URL = Constants.URL_HOST + "/" + Constants.API_VERSION + "/org/" + Constants.BUSINESS_ID_PLACE_IN_URL + "/forms/" + Constants.FORM_ID_PLACE_IN_URL;
    /**
     * The form page's path plus /search, so both share the business and form id markers.
     */
    public static final String SCAN_QR_MASTER_SEARCH_URL = SCAN_QR_MASTER_FORM_ADD_NEW_URL + "/search";
    public static final String DASHBOARD_CHART_TABLE_URL = Constants.URL_HOST + "/" + Constants.API_VERSION + "/org/" + Constants.BUSINESS_ID_PLACE_IN_URL + "/dashboard/charts";

    /**
     * Given to every call that got no answer, whatever the IOException was.
     */
    public static final int CONNECTION_TIMEOUT_ERROR_CODE = 408;
    /**
     * Milliseconds, so 30 s, applied separately to connecting and to reading.
     */
    private static final int CONNECTION_TIMEOUT = 30000;
    /**
     * 5 s, used instead when the helper asks for the offline time-out.
     */
    private static final int OFFLINE_CONNECTION_TIMEOUT = 5000;

    public interface IAPICallback {
        void success(CallResult result);

        void failure(CallResult result);
    }

    /**
     * What a call got: the answer's text, and on a failure its code and message. errorMessage is
     * null unless the server answered with an error.
     */
    public static class CallResult {
        private final APILocalHelper apiLocalHelper;
        private String responseText;
        private String failureMessage;
        private String errorMessage;
        private int errorCode;
        /**
         * Set only when request caught an IOException; responseText then stays null.
         */
        private boolean noAnswer;

        CallResult(APILocalHelper apiLocalHelper) {
            this.apiLocalHelper = apiLocalHelper;
        }

        public String getResponseText() {
            return responseText;
        }

        public String getFailureMessage() {
            return failureMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public APILocalHelper getApiLocalHelper() {
            return apiLocalHelper;
        }

        private boolean isSuccess() {
            // A failure is either no answer or a set errorMessage, so a 200 answer of
            // {"message":"done"} counts as a success.
            return !noAnswer && errorMessage == null;
        }
    }

    public static void fetch(Context context, String url, String method, String jsonData, boolean isCached, IAPICallback callback) {
        // Runs as the signed-in user with no helper, so getApiLocalHelper returns null in the
        // callback.
        call(context, url, method, jsonData, true, null, callback);
    }

    /**
     * uniqueId names the caller's offline row; the helper's uniqueId is what comes back.
     */
    public static void fetch(Context context, long uniqueId, String url, String method, String jsonData, boolean isCached, APILocalHelper apiLocalHelper, IAPICallback callback) {
        call(context, url, method, jsonData, true, apiLocalHelper, callback);
    }

    /**
     * A call on behalf of no signed-in user (e.g. a password reset form).
     */
    public static void fetch_for_dummy_user(Context context, String url, String method, String jsonData, boolean isCached, IAPICallback callback) {
        call(context, url, method, jsonData, false, null, callback);
    }

    /**
     * For background services: blocks until the answer. Returns null when no answer came; a
     * failure message is shown unless the helper turns toasts off. Every caller passes false
     * last; it changes nothing.
     */
    public CallResult fetchSynchronously(final Context context, long uniqueId, String url, String method, String jsonData, boolean isCached, APILocalHelper apiLocalHelper, boolean flag) {
        // Runs on the calling thread, which therefore must not be the main thread, where Android
        // rejects network calls; unlike fetch, the answer is never passed to saveOffline.
        final CallResult result = request(context, url, method, jsonData, true, apiLocalHelper);
        if (!result.isSuccess() && (apiLocalHelper == null || apiLocalHelper.isShowToastMessage())) {
            // Posted to the main looper because this method runs on a worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Utils.showToast(context.getApplicationContext(), result.getFailureMessage());
                }
            });
        }
        // A server error still returns its CallResult with code and message, so only null means
        // the network failed.
        return result.noAnswer ? null : result;
    }

    public static void getUserLoginState(Context context, String url, String username, IAPICallback callback) {
        // Sent without user headers; the username argument is not used.
        call(context, url, "GET", null, false, null, callback);
    }

    /**
     * Signs the user in with a Google account and its token; on success the account becomes the
     * signed-in user. The answer holds the app version check and the dashboard.
     */
    public static void loginGoogle(final Activity activity, final String account, final String token, final IAPICallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", account);
            body.put("token", token);
            body.put("version", Constants.BUILD_NUMBER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        call(activity, LOGIN_GOOGLE_URL, "POST", body.toString(), false, null, new IAPICallback() {
            @Override
            public void success(CallResult result) {
                // Stored before the callback, so any call started from the callback already
                // carries the new user's headers.
                StoredData.set(activity, "uname", account);
                StoredData.set(activity, "token", token);
                callback.success(result);
            }

            @Override
            public void failure(CallResult result) {
                // Nothing is stored on failure, so any previously stored user stays signed in.
                callback.failure(result);
            }
        });
    }

    /**
     * Has the server send the user's account activation link.
     */
    public static void resetPassword(Context context, String username, IAPICallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent without user headers, so it works while nobody is signed in.
        call(context, Constants.RESEND_USER_ACTIVATION_LINK, "POST", body.toString(), false, null, callback);
    }

    /**
     * The signed-in user's account name, or null.
     */
    public static String getUsername(Context context) {
        return Utils.getUsername(context);
    }

    private static void call(Context context, final String url, final String method, final String jsonData, final boolean asUser, final APILocalHelper apiLocalHelper, final IAPICallback callback) {
        // The application context is kept rather than the one given, so the thread does not hold a
        // finishing activity.
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new thread for each call; calls are not queued, so their callbacks may arrive in any
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CallResult result = request(appContext, url, method, jsonData, asUser, apiLocalHelper);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            // Stored before success runs, so the copy is in the store by the time
                            // the callback could read it.
                            saveOffline(appContext, url, method, jsonData, result.getResponseText());
                            callback.success(result);
                        } else {
                            callback.failure(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * An answer that says "saveOffline": true is kept in the offline store under its call, where
     * the card lists look for a copy to show first (OfflineDbHelper.getOfflineEntry).
     */
    private static void saveOffline(Context context, String url, String method, String jsonData, String responseText) {
        try {
            // A non-JSON answer throws here and is skipped, and a JSON answer without the flag is
            // not stored; a null method is stored as GET, as request sends it.
            if (new JSONObject(responseText).optBoolean("saveOffline")) {
                OfflineDbHelper offlineDbHelper = new OfflineDbHelper(context);
                offlineDbHelper.open();
                offlineDbHelper.createEntry(url, method == null ? "GET" : method, jsonData, responseText);
                offlineDbHelper.close();
            }
        } catch (JSONException e) {
            // not JSON: nothing to keep
        }
    }

    /**
     * The URL with the characters that a URL may not hold as they are (the quotes and braces of a
     * users= parameter, spaces) percent-encoded, as Android's own HTTP client sends them.
     */
    private static String encodeUrl(String url) throws IOException {
        StringBuilder encoded = new StringBuilder();
        // Works on the UTF-8 bytes: printable ASCII other than the listed characters stays,
        // everything else becomes %XX. A space gives %20, "{" gives %7B, and a letter of two UTF-8
        // bytes gives two escapes; "%" itself is kept, so an already escaped URL is not escaped
        // twice.
        for (byte b : url.getBytes("UTF-8")) {
            char c = (char) (b & 0xff);
            encoded.append(c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0 ? String.valueOf(c) : String.format("%%%02X", b & 0xff));
        }
        return encoded.toString();
    }

    private static CallResult request(Context context, String url, String method, String jsonData, boolean asUser, APILocalHelper apiLocalHelper) {
        CallResult result = new CallResult(apiLocalHelper);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
            int timeout = apiLocalHelper != null && apiLocalHelper.isSetOfflineConnectionTimeOut() ? OFFLINE_CONNECTION_TIMEOUT : CONNECTION_TIMEOUT;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // A null method means GET, and others are upper-cased, so "post" is sent as POST.
            connection.setRequestMethod(method == null ? "GET" : method.toUpperCase());
            // Headers go only when a user is stored; with none, the call goes without them even
            // when asUser is true.
            if (asUser && getUsername(context) != null) {
                connection.setRequestProperty("username", getUsername(context));
                connection.setRequestProperty("token", StoredData.get(context, "token"));
            }
            // A GET is sent without a body even when jsonData is given.
            if (jsonData != null && !"GET".equals(connection.getRequestMethod())) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(jsonData.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // From 400 up the body is in the error stream, which may be null and then gives an
            // empty text.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            result.responseText = in != null ? IOUtils.toString(in, "UTF-8") : "";
            try {
                JSONObject json = new JSONObject(result.responseText);
                // The JSON flag fails the call whatever the HTTP status:
                // {"error":true,"error_code":12,"message":"x"} with status 200 gives code 12 and
                // message x; a missing error_code gives 0.
                if (json.optBoolean("error")) {
                    result.errorCode = json.optInt("error_code");
                    result.errorMessage = json.optString("message");
                }
            } catch (JSONException e) {
                // not JSON: the caller reads the text as it is
            }
            // An HTTP error without the JSON flag falls back to the status, so a 500 with body {}
            // gives code 500 and the reason phrase.
            if (status >= 400 && result.errorMessage == null) {
                result.errorCode = status;
                result.errorMessage = connection.getResponseMessage();
            }
            // On success both messages stay null.
            result.failureMessage = result.errorMessage;
        } catch (IOException e) {
            Log.e("TwigMe", "API : no answer from " + url + " : " + e);
            result.noAnswer = true;
            result.errorCode = CONNECTION_TIMEOUT_ERROR_CODE;
            // Any IOException, whether a time-out, an unknown host or a refused connection, lands
            // here, so the message speaks of the connection.
            result.failureMessage = context.getString(R.string.not_connect_to_internet_or_slow);
        } finally {
            if (connection != null) {
                // Runs on every path, success or exception.
                connection.disconnect();
            }
        }
        return result;
    }
}
