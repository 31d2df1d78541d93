package me.twig.twigme.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.listeners.CheckBoxOnCheckedChangeListener;
import me.twig.twigme.listeners.RadioGroupOnCheckedChangeListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "FieldCanBeLocal", "JavaDoc", "unused", "UnnecessaryLocalVariable"})
public class InteractionActivity extends BaseActivity {

    InputWidgetDataSource inputWidgetDataSource;
    // holds widget views that create tableCard i.e. views that needs to update table card on change
    private Map<String, View> tableCardsViews = new HashMap<>();

    Activity thisActivity;
    private Uri outputFileUri;

    final JSONObject jsonObject = new JSONObject();

    /**
     * Radio group click listener method.
     *
     * @param rgView in response to clicking this radio group
     * @param ele    - element
     * @param widget - widget properties.
     */
    private void setOnRadioChangeListener(final View rgView, final String ele, final InputWidgetDataModel.WidgetProperties[] widget) {
        final RadioGroupOnCheckedChangeListener rOnListener = new RadioGroupOnCheckedChangeListener(this, thisActivity, getIdOfWidget(widget), ele,
                rgView, new RadioGroupOnCheckedChangeListener.AfterOnRadioCheckChanged() {
            @Override
            public void afterOnCheckChanged(String elmVal, String url, View view, int selectedItem) {
                // Order per change: URL handling, then table card refresh, then dependent widgets.
                if (url != null) handleOnClickURL(url, elmVal, view);

                // Skipped when no widget feeds a table card.
                if (tableCardsViews.size() > 0)
                    tableCardUpfrontWidgetChanged(view);

                if (getWidgetDependency() != null) {
                    // The dependency is driven by the label text of the checked button, not by
                    // elmVal.
                    int selected = ((RadioGroup) rgView).getCheckedRadioButtonId();
                    RadioButton selectedRdoBtn = (RadioButton) ((RadioGroup) rgView).findViewById(selected);
                    performWidgetDependency(selectedRdoBtn.getText().toString(), rgView, false);
                }
            }
        });
        ((RadioGroup) rgView).setOnCheckedChangeListener(rOnListener);
    }

    /**
     * Checkbox change listener
     *
     * @param btn            checkbox View
     * @param ele            element
     * @param selectedWidget widget.
     */
    private void setOnCheckChangeListener(final View btn, final String ele, final InputWidgetDataModel.WidgetProperties[] selectedWidget) {
        final CheckBoxOnCheckedChangeListener cOnListener = new CheckBoxOnCheckedChangeListener(this, thisActivity,
                getIdOfWidget(selectedWidget), ele, btn, new CheckBoxOnCheckedChangeListener.AfterOnCheckBoxChanged() {
            @Override
            public void afterOnCheckChanged(String elmVal, String url, View view, boolean isChecked) {
                if (url != null) handleOnClickURL(url, elmVal, view);

                if (tableCardsViews.size() > 0)
                    tableCardUpfrontWidgetChanged(view);

                // Checkbox dependencies receive "true" or "false".
                if (getWidgetDependency() != null)
                    performWidgetDependency(String.valueOf(isChecked), view, false);
            }

            // not used for a single checkbox
            @Override
            public void afterOnCheckChanged(String elmVal, String[] url, View view, boolean isChecked) {
            }
        });
        ((CheckBox) btn).setOnCheckedChangeListener(cOnListener);
    }

    /**
     * Rating bar change listener
     *
     * @param rtBar  - rating bar View.
     */
    private void setOnRatingChangeListener(final RatingBar rtBar) {
        rtBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            // fromUser is not checked, so programmatic rating changes also update table cards and
            // dependencies.
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (tableCardsViews.size() > 0)
                    tableCardUpfrontWidgetChanged(ratingBar);

                // The rating is passed as its float text, e.g. 3.5 becomes "3.5".
                if (getWidgetDependency() != null)
                    performWidgetDependency(String.valueOf(rating), ratingBar, false);
            }
        });
    }

    private void submitPasswordReset() {
        Utils.hideKeyboard(this);
        // Only OK proceeds; dismissing the dialog submits nothing.
        if (inputWidgetDataSource.isAskForConfirmation()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(inputWidgetDataSource.getConfirmationMessage());
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitActionPasswordReset();
                }
            });
            alertDialog.show();

        } else {
            submitActionPasswordReset();
        }
    }

    private void submitActionPasswordReset() {
        // Only "INPUT" is handled; any other action type does nothing.
        switch (inputWidgetDataSource.actionType) {
            case "INPUT": {
                boolean validated = isInputValid();
                if (validated) {
                    getAllInputValues(false);

                    // The progress indicator is hidden only on failure or invalid input; on
                    // success the activity finishes instead.
                    showScanProgress(true);
                    // jsonObject is one final instance shared by every submit and is sent as the
                    // request body.
                    TwigmeAPI.fetch_for_dummy_user(this, inputWidgetDataSource.actionUrl, inputWidgetDataSource.method, jsonObject.toString(), false, new TwigmeAPI.IAPICallback() {
                        @Override
                        public void success(TwigmeAPI.CallResult callResult) {

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", callResult.getResponseText());

                            String jsonStr = callResult.getResponseText();

                            try {
                                JSONObject jsonWithRefresh = new JSONObject(jsonStr);
                                if (jsonWithRefresh.has("refresh")) {
                                    jsonWithRefresh.getBoolean("refresh");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // On success the app restarts at SplashActivity and this screen is
                            // closed.
                            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                            startActivity(intent);

                            finish();
                        }

                        @Override
                        public void failure(TwigmeAPI.CallResult callResult) {
                            showScanProgress(false);
                            // Concatenating with "" turns a null failure message into the text
                            // "null" instead of passing null.
                            Utils.showToast(thisActivity, "" + callResult.getFailureMessage());
                            Log.i("Interaction", "" + callResult.getFailureMessage());
                        }
                    });
                } else {
                    String msg = getInputValidationErrorMessage();
                    // Messages longer than 200 characters are cut to their first 199 before the
                    // toast.
                    if (msg.length() > 200)
                        Utils.showToast(this, msg.substring(0, 199));
                    else
                        Utils.showToast(this, msg);
                    showScanProgress(false);
                    return;
                }
                break;
            }

        }
    }

    /**
     * opens the image chooser intent to select image of files.
     *
     * @param type - type of the file.
     * @param id   - id of the clicked widget.
     */
    private void openImageIntent(final String type, String id) {

        // Determine Uri of camera image to save.
        final File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_NAME + File.separator);
        // mkdirs returns false both when the directory already exists and when creation fails, so
        // a false result is only logged and the flow continues.
        boolean result = root.mkdirs();
        if(!result) Log.i("INTERACTION", "Unable to create directory. Either it exists or no SD card or no permissions.");
        String fname = Utils.getUniqueImageFilename("jpg");
        File sdImageMainDirectory = new File(root, fname);
        // Kept in a field so it outlives this call. Every camera intent below gets this same URI
        // as EXTRA_OUTPUT, so whichever camera app is picked writes to this one file.
        outputFileUri = Uri.fromFile(sdImageMainDirectory);

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            // One explicit copy per resolved camera activity, pinned by component and package, so
            // each camera app appears as its own entry in the chooser.
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType(type);
        // EXTRA_ALLOW_MULTIPLE exists from API 18 (JELLY_BEAN_MR2); older devices get single
        // selection only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        chooserIntent.putExtra("id", id);
        // Request code 911 is what identifies this chooser's result when it comes back to
        // onActivityResult.
        startActivityForResult(chooserIntent, 911);

    }

    // Public with a single View parameter so a layout can bind it through android:onClick.
    public void finishActivity(View v) {
        finish();
    }

    private void saveAsDraft() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getString(R.string.areYouSureSaveDraft));
        builder1.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // true marks this submission as a draft; submit() passes false.
                        submitAction(true);
                    }
                });

        builder1.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder1.show();

    }

    public void submit() {
        Utils.hideKeyboard(this);
        // Same confirmation rule as the password reset: without OK nothing is sent.
        if (inputWidgetDataSource.isAskForConfirmation()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(inputWidgetDataSource.getConfirmationMessage());
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitAction(false);
                }
            });
            alertDialog.show();
        } else {
            submitAction(false);
        }
    }

}
