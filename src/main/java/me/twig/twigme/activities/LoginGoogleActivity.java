/*
 * Signs a user in with a Google account, either reusing a stored username when the launching
 * intent carries autologin=1 or letting the user pick an account, then fetching an OAuth token on
 * a background task. With a token, it either loads the user's business list into a spinner and
 * waits for a pick (when business switching is allowed) or goes straight to the user-state query.
 * The state query either resends an activation mail, returns to the login screen, or calls the
 * Google login endpoint with the saved token. A successful login's response is checked for a newer
 * app version before MainActivity is opened with that response. The fields mAccountName and
 * accessToken carry the account and token across these asynchronous steps, and the progress dialog
 * is shown and hidden around most network calls.
 */
package me.twig.twigme.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.twig.twigme.R;
import me.twig.twigme.adapters.CustomSuperSpinnerAdapter;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.ConfigHelper;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.MyBusinessListModel;
import me.twig.twigme.models.SuperSpinnerModel;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * This class handles the Google log-in process.
 */
public class LoginGoogleActivity extends BaseActivity {

    /**
     * Request code for the consent screen started by RetrieveTokenTask when the token needs the
     * user's permission; an OK result for it makes onActivityResult ask for the token again.
     */
    private static final int REQ_SIGN_IN_REQUIRED = 55664;
    /**
     * Account name from the picker or the stored username; the user-state, business-list,
     * Google-login and resend-activation calls all use it, so it must be set before any of them
     * runs.
     */
    private String mAccountName;
    /**
     * Request code for the account picker; only a RESULT_OK answer carrying this code supplies
     * mAccountName.
     */
    private int REQUEST_CODE = 123;
    /**
     * Saved by RetrieveTokenTask.onPostExecute and read later when getUserState calls googleLogin,
     * so a token must have arrived before the user state is checked.
     */
    private String accessToken;
    private TransparentProgressDialog transparentProgressDialog;
    /**
     * Written on the background thread when consent is needed; tells onPostExecute that a null
     * token means waiting for the user rather than a failure.
     */
    private boolean foundAllowDenyScreen = false;
    Activity thisActivity;
    /**
     * Backs the business spinner; it is filled once by setMyBusinessInSpinner, and both listeners
     * index it by spinner position.
     */
    List<SuperSpinnerModel> spinnerValues = new ArrayList<SuperSpinnerModel>();
    SuperSpinner spnSelectMyBusiness;
    /**
     * True until the spinner's first selection event, which is ignored.
     */
    private boolean isFirstTime = true;
    Button btnLogin;

    private LinearLayout laySelectBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_google);
        thisActivity = this;
        laySelectBusiness = (LinearLayout) findViewById(R.id.laySelectBusiness);
        spnSelectMyBusiness = (SuperSpinner) findViewById(R.id.spnSelectMyBusiness);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        // Not cancelable, so the user cannot dismiss the dialog while a request is still running.
        transparentProgressDialog = new TransparentProgressDialog(this, R.drawable.progress_dialog);
        transparentProgressDialog.setCancelable(false);

        // The business picker and the login button stay hidden until getBusinessList reveals them,
        // and only when switching is allowed.
        laySelectBusiness.setVisibility(View.GONE);
        btnLogin.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (null != intent) {
            // A value of 1 skips the picker and uses the stored username; any other value,
            // including the default 0 when the extra is absent, opens the picker.
            int autologin = intent.getIntExtra("autologin", 0);
            if (1 == autologin) {
                mAccountName = TwigmeAPI.getUsername(this);
                if (mAccountName != null) {
                    RetrieveTokenTask task = new RetrieveTokenTask();
                    task.execute(mAccountName);
                } else {
                    showLoginScreen();
                }
            } else {
                // The picker lists only Google accounts, with no preselected account and no forced
                // prompt.
                Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null,
                        new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, false, null, null, null, null);
                startActivityForResult(googlePicker, REQUEST_CODE);
            }
        } else {
            Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null,
                    new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, false, null, null, null, null);
            startActivityForResult(googlePicker, REQUEST_CODE);
        }
        // After the first event, picking a business stores its value and domain as the current
        // business and starts the user-state check at once, so a pick alone proceeds without
        // pressing login.
        spnSelectMyBusiness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View view, int position, long id) {
                // The first selection is made by the spinner itself when the adapter is set
                if (isFirstTime) {
                    isFirstTime = false;
                } else {
                    Utils.setBusinessId(spinnerValues.get(position).getReturn_obj(), spinnerValues.get(position).getBusinessDomain());
                    StoredData.changePreference(LoginGoogleActivity.this, Constants.BUSINESS_ID);
                    getUserState(mAccountName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentAdapter) {
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is refused when switching is off or no businesses were loaded, since the
                // spinner would then have nothing to read.
                if (!Constants.ALLOW_BUSINESS_SWITCH || spinnerValues.size() <= 0) {
                    Utils.showToast(LoginGoogleActivity.this, getString(R.string.cannotLoginWithoutBusinessInfo));
                } else {
                    // The business that the spinner shows, also when the user kept its own first
                    // selection, as a selection stores it.
                    int position = spnSelectMyBusiness.getSelectedItemPosition();
                    Utils.setBusinessId(spinnerValues.get(position).getReturn_obj(), spinnerValues.get(position).getBusinessDomain());
                    StoredData.changePreference(LoginGoogleActivity.this, Constants.BUSINESS_ID);
                    getUserState(mAccountName);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // A cancel from either the picker or the consent screen leaves for the login screen;
        // neither branch below matches, because both need RESULT_OK.
        if (resultCode == RESULT_CANCELED) {
            showLoginScreen();
        }

        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            // The dialog shown here is hidden in RetrieveTokenTask.onPostExecute.
            showScanProgress(true);

            RetrieveTokenTask task = new RetrieveTokenTask();
            task.execute(mAccountName);

        } else if (requestCode == REQ_SIGN_IN_REQUIRED && resultCode == RESULT_OK) {
            // Cleared before the retry, so a second null token is reported as a failure instead of
            // being treated as a pending consent.
            foundAllowDenyScreen = false;
            showScanProgress(true);
            RetrieveTokenTask task = new RetrieveTokenTask();
            task.execute(mAccountName);
        }
    }
   /*
   * Login
   */
    private void getUserState(final String username) {

        // A null username, for example when no stored username exists, stops here with a toast and
        // no request.
        if(username == null) {
            Utils.showToast(this, getString(R.string.invalidemail));
            return;
        }

        final String url = TwigmeAPI.LOGIN_GET_USER_STATE_URL.replace("###USERNAME###", username);

        showScanProgress(true);

        TwigmeAPI.getUserLoginState(this, url, username, new TwigmeAPI.IAPICallback() {

            @Override
            public void success(TwigmeAPI.CallResult result) {

                showScanProgress(false);
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(result.getResponseText());
                    // A response without "data", or data without "userState", leads nowhere
                    // further: the dialog is already hidden and the activity stays open.
                    if (jsonObject.has("data")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // The raw business_list text is stored, or an empty string when the key is
                        // absent; setMyBusinessInSpinner reads this stored value later.
                        String business_list = jsonData.has("business_list") ? jsonData.getString("business_list") : "";
                        StoredData.set(LoginGoogleActivity.this, "businessList", business_list);
                        if (jsonData.has("userState")) {
                            // An INACTIVE user gets the activation mail again through
                            // resetPassword and is then returned to the login screen, whether that
                            // call succeeds or fails.
                            if (jsonData.getString("userState").equalsIgnoreCase("INACTIVE")) {
                                showScanProgress(true);
                                TwigmeAPI.resetPassword(getApplicationContext(), username, new TwigmeAPI.IAPICallback() {
                                    @Override
                                    public void success(TwigmeAPI.CallResult result) {
                                        showScanProgress(false);
                                        Utils.showToast(getApplicationContext(), getResources().getString(R.string.activationLinkSentMail));
                                        showLoginScreen();
                                    }

                                    @Override
                                    public void failure(TwigmeAPI.CallResult result) {
                                        showScanProgress(false);
                                        Utils.showToast(getApplicationContext(), "" + result.getFailureMessage());
                                        showLoginScreen();
                                    }
                                });
                            } else if (jsonData.getString("userState").equalsIgnoreCase("DOES_NOT_EXIST")) {
                                //DOES_NOT_EXIST
                                if (jsonObject.has("showmessage") && jsonObject.getBoolean("showmessage") && jsonObject.has("message"))
                                    Utils.showToast(getApplicationContext(), "" + jsonObject.getString("message"));
                                showLoginScreen();
                            } else {
                                // Without switching, the business comes from the app config and is
                                // stored both in StoredData and in Utils before logging in, so
                                // later screens see the same business.
                                if (!Constants.ALLOW_BUSINESS_SWITCH) {
                                    StoredData.setBusinessId(LoginGoogleActivity.this, ConfigHelper.getConfigValue(ConfigHelper.KEY_BUSINESS_DOMAIN), ConfigHelper.getConfigValue(ConfigHelper.KEY_BUSINESS_TAG_ID));
                                    Utils.setBusinessId(ConfigHelper.getConfigValue(ConfigHelper.KEY_BUSINESS_TAG_ID), ConfigHelper.getConfigValue(ConfigHelper.KEY_BUSINESS_DOMAIN));
                                    StoredData.changePreference(LoginGoogleActivity.this, Constants.BUSINESS_ID);

                                }
                                // Uses the token that RetrieveTokenTask saved in the accessToken
                                // field.
                                googleLogin(accessToken);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure is only logged; the dialog was hidden earlier, so the user
                    // is left on this screen.
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                showScanProgress(false);
                Utils.showToast(getApplicationContext(), "" + result.getFailureMessage());
            }
        });
    }

    /**
     * Calls the same user-state endpoint, but uses only its business_list, to fill and reveal the
     * business picker; the user state is acted on only after a business is chosen.
     */
    private void getBusinessList(final String username) {
        if (username == null) {
            Utils.showToast(this, getString(R.string.invalidemail));
            return;
        }
        final String url = TwigmeAPI.LOGIN_GET_USER_STATE_URL.replace("###USERNAME###", username);

        TwigmeAPI.getUserLoginState(this, url, username, new TwigmeAPI.IAPICallback() {

            @Override
            public void success(TwigmeAPI.CallResult result) {

                // This method never shows the dialog; it hides the one that an earlier step may
                // have left open.
                showScanProgress(false);
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(result.getResponseText());
                    if (jsonObject.has("data")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String business_list = jsonData.has("business_list") ? jsonData.getString("business_list") : "";
                        StoredData.set(LoginGoogleActivity.this, "businessList", business_list);
                        if (Constants.ALLOW_BUSINESS_SWITCH) {
                            laySelectBusiness.setVisibility(View.VISIBLE);
                            btnLogin.setVisibility(View.VISIBLE);
                            // The spinner is filled only once, so a repeated response does not
                            // append duplicate entries.
                            if (spinnerValues.size() == 0)
                                setMyBusinessInSpinner();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                showScanProgress(false);
                Utils.showToast(getApplicationContext(), "" + result.getFailureMessage());
            }
        });
    }

    /**
     * Wraps the stored array as {"business_list": [...]} so Gson can map it onto
     * MyBusinessListModel. A stored value that is not a JSON array, such as the empty string saved
     * when the key was absent, makes JSONArray throw and ends in the catch; an empty array yields
     * an empty spinner, which the login button then refuses.
     */
    private void setMyBusinessInSpinner() {
        String companySelectionResponse = StoredData.get(this, "businessList");
        if (companySelectionResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("business_list", new JSONArray(companySelectionResponse));
                MyBusinessListModel myBusinessListModel = new Gson().fromJson(jsonObject.toString(), MyBusinessListModel.class);
                List<MyBusinessListModel.MyBusinessList> myBusinessList = new ArrayList<>();
                if (null != myBusinessListModel && null != myBusinessListModel.getBusinessList()) {
                    myBusinessList = myBusinessListModel.getBusinessList();
                    for (MyBusinessListModel.MyBusinessList myBusiness : myBusinessList) {
                        // The business name and tag ID fill each row, and the domain is attached
                        // so that a selection can store both.
                        SuperSpinnerModel model = new SuperSpinnerModel(myBusiness.getBusinessName(), myBusiness.getBusinessTagID());
                        model.setBusinessDomain(myBusiness.getBusinessDomain());
                        spinnerValues.add(model);
                    }
                    CustomSuperSpinnerAdapter customSuperSpinnerAdapter = new CustomSuperSpinnerAdapter(this, R.layout.super_spinner_rows, spinnerValues);
                    // Setting the adapter triggers the spinner's initial selection event, which
                    // isFirstTime swallows.
                    spnSelectMyBusiness.setAdapter(customSuperSpinnerAdapter);
                } else {
                    Utils.showToast(this, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(this, null);
            }
        } else {
            Utils.showToast(this, null);
        }
    }

    /**
     * Sends the account name and Google token to the backend. On success, the response goes to
     * checkAppVersion. On failure, a not-active error code offers to resend the activation link
     * and keeps this screen open; any other failure shows its message and returns to the login
     * screen.
     */
    private void googleLogin(final String accessToken) {
        showScanProgress(true);
        TwigmeAPI.loginGoogle(thisActivity, mAccountName, accessToken, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                showScanProgress(false);
                checkAppVersion(result);
            }

            @Override
            public void failure(final TwigmeAPI.CallResult result) {
                showScanProgress(false);

                if (result.getErrorCode() == Constants.EMAIL_USER_NOT_ACTIVE_ERROR_CODE) {
                    /*
                     * Show snack bar to ask user to resend the activation link
                     */

                    final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
                    // LENGTH_INDEFINITE keeps the offer visible until the user acts on it, because
                    // this path does not leave the activity.
                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, getResources().getString(R.string.userNotActivateResendActivationLink), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showScanProgress(true);
                                    TwigmeAPI.resetPassword(thisActivity, mAccountName, new TwigmeAPI.IAPICallback() {
                                        @Override
                                        public void success(TwigmeAPI.CallResult result) {
                                            showScanProgress(false);
                                            Snackbar snackbar = Snackbar
                                                    .make(coordinatorLayout, getResources().getString(R.string.activationLinkSentMail), Snackbar.LENGTH_LONG);
                                            snackbar.show();
                                        }

                                        @Override
                                        public void failure(TwigmeAPI.CallResult result) {
                                            showScanProgress(false);
                                            Utils.showToast(getApplicationContext(), result.getFailureMessage());
                                        }
                                    });
                                }
                            });
                    snackbar.show();
                } else {
                    // A null failure message becomes an empty toast text rather than being passed
                    // on.
                    Utils.showToast(getApplicationContext(), result.getFailureMessage() != null ? result.getFailureMessage() : "");
                    showLoginScreen();
                }

            }
        });
    }

    /**
     * Show Google playstore app page
     */
    private void openPlayStoreIntent() {
        final String appPackageName = this.getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Reads the error, new_version_available and force_upgrade flags. getBoolean throws when a key
     * is missing, so such a response ends in the catch with nothing shown. A forced upgrade closes
     * the activity on either button. An optional upgrade's remind-later button, or no new version
     * at all, opens MainActivity with the login response text.
     */
    private void checkAppVersion(final TwigmeAPI.CallResult result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getResponseText());
            boolean isError = jsonObject.getBoolean("error");
            if (!isError) {
                boolean newVersionAvail = jsonObject.getBoolean("new_version_available");
                if (newVersionAvail) {
                    boolean forceUpgrade = jsonObject.getBoolean("force_upgrade");
                    if (forceUpgrade) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginGoogleActivity.this);
                        builder.setMessage(getResources().getString(R.string.newVersionAvailableForce))
                                .setPositiveButton(getResources().getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        openPlayStoreIntent();
                                        finish();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                        // Not cancelable, so the user must pick one of the buttons and cannot
                        // return to a half-finished login.
                        builder.setCancelable(false);
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.newVersionAvailable))
                                .setPositiveButton(getResources().getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        openPlayStoreIntent();
                                        finish();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.remind_later), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(LoginGoogleActivity.this, MainActivity.class);
                                        intent.putExtra("dashboard_response_in_login", result.getResponseText());
                                        // These flags start MainActivity in a cleared task, so
                                        // Back cannot return to this login screen.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        builder.setCancelable(false);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    Intent intent = new Intent(LoginGoogleActivity.this, MainActivity.class);
                    intent.putExtra("dashboard_response_in_login", result.getResponseText());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.failedToCheckAppVersion), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the destroyed
        // activity.
        if (transparentProgressDialog != null)
            transparentProgressDialog.dismiss();
    }

    /**
     * Show or hide the "Loading" UI in a dialog box.
     */
    public synchronized void showScanProgressDialog(boolean show) {
        if (show)
            transparentProgressDialog.show();
        else
            transparentProgressDialog.dismiss();
    }

    /**
     * Show or hide the "Loading" UI.
     */
    public synchronized void showScanProgress(boolean show) {
        showScanProgressDialog(show);
    }

    /**
     * The flags clear the task, so AuthenticationActivity becomes the only screen; finish is
     * called first so this activity is not kept behind it.
     */
    private void showLoginScreen() {
        Intent intent = new Intent(this.getApplicationContext(), AuthenticationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    /**
     * GoogleAuthUtil.getToken blocks and must not run on the main thread, so the token is fetched
     * here and handled in onPostExecute on the main thread.
     */
    public class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String accName = params[0];
            String accessToken = null;

            try {
                // Requests a token for the profile and email scopes for the account passed as the
                // first parameter.
                accessToken = GoogleAuthUtil.getToken(LoginGoogleActivity.this.getApplicationContext(), accName, "oauth2:profile email");
            } catch (IOException e) {
                Log.e("TwigMe", "IOException in getting token" + e.getMessage());
                accessToken = null;
            } catch (UserRecoverableAuthException e) {
                Log.e("TwigMe", "UserRecoverableAuthException in getting token" + e.getMessage());
                accessToken = null;
                // The flag is set before the consent screen is launched so that onPostExecute,
                // which gets a null token here, skips the failure toast and the jump to the login
                // screen while consent is still pending. The consent's answer sets it back to false
                // before the token is asked for again.
                foundAllowDenyScreen = true;
                startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
            } catch (GoogleAuthException e) {
                Log.e("TwigMe", "Exception in getting token" + e.getMessage());
                accessToken = null;
            }
            return accessToken;
        }

        @Override
        protected void onPostExecute(String accessToken) {
            super.onPostExecute(accessToken);
            showScanProgress(false);
            // Logs only whether a token arrived, never the token itself.
            Log.e("TwigMe", "Access Token received:[" + (null != accessToken && accessToken.length() > 0) + "]");
            if (null != accessToken && accessToken.length() > 0) {
                LoginGoogleActivity.this.accessToken = accessToken;
                // With switching allowed, the user must first choose a business from the loaded
                // list; without it, the configured business is used in getUserState.
                if (Constants.ALLOW_BUSINESS_SWITCH) {
                    getBusinessList(mAccountName);
                } else {
                    getUserState(mAccountName);
                }
            } else {
                if (!foundAllowDenyScreen) {
                    Toast.makeText(LoginGoogleActivity.this.getApplicationContext(), getResources().getString(R.string.googleLoginFailed), Toast.LENGTH_LONG).show();
                    showLoginScreen();
                }
            }
        }
    }
}
