package me.twig.twigme.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import me.twig.twigme.R;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.AssetPickerView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomProgressSlider;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.MultiChoiceListLayout;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.TimePickerCustom;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.util.Utils;

public class InteractionActivity extends BaseActivity
{
    private UploadFileWidget currClickedUploadFileWidget;
    private LocationCaptureWidget currLocationCaptureWidget;
    private ScanWidget currentClickedScanWidget;
    private LocationCaptureWidget getLocationOnSubmitLocationCaptureWidget;
    Activity thisActivity;
    /**
     * Properties of each built view, keyed by property name. The search filter reads the "hidden",
     * "search" and "show_on_click" entries from here.
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    /**
     * When this map is non-empty, clearing a field also notifies the table cards through
     * tableCardUpfrontWidgetChanged.
     */
    private Map<String, View> tableCardsViews = new HashMap<>();
    private boolean resetPasswordScreen;
    boolean isGetLocationOnSubmit;
    private boolean offlineMode;


    /**
     * Builds the input view for a widget key. Special keys get a configured custom view, and any
     * other name is loaded as a class. The method returns null when the view cannot be created.
     */
    public View getDynamicView(String key, InputWidgetDataModel.WidgetProperties[] props) {
        View toReturn = null;
        try {
            // These keys get no special view. They fall through to the reflective path as a plain
            // Button, and because the name already contains a dot it is not prefixed.
            if (key.equals("FileInput"))
                key = "android.widget.Button";

            if (key.equals("IdentityInput"))
                key = "android.widget.Button";

            if(key.equals("ISBNIdentityInput"))
                key = "android.widget.Button";

            if(key.equals("android.widget.RatingBar")){
                // The indicator style sets the look, but setIsIndicator(false) below keeps the bar
                // accepting user input.
                RatingBar rate = new RatingBar(this, null, android.R.attr.ratingBarStyleIndicator);
                rate.setIsIndicator(false);
                toReturn = rate;
                return toReturn;
            }

            if(key.equals("AssetPickerInput")) {

                AssetPickerView assetPickerView = new AssetPickerView(getApplicationContext(), thisActivity);
                assetPickerView.initView();
                toReturn = assetPickerView;
                return toReturn;
            }

            if(key.equals("ProgressSlideBar")){

                CustomProgressSlider customProgressSlider = new CustomProgressSlider(this);
                if(hasPropertyOfWidget(props, "READ_ONLY", true)) {
                    customProgressSlider.setEnable(false);
                }

                // Defaults used when a property is absent or fails to parse. A default value of -1
                // is passed on unchanged to the slider.
                int min=1, max=100, step=1, defaultVal = -1;

                // All four values are parsed in one try block, so the first bad number stops the
                // rest. For example, MIN_VAL "5", MAX_VAL "abc" and STEP "2" give min 5, max 100,
                // step 1 and default -1: STEP is never read, and the values keep their defaults
                // from the line above.
                try {
                    String minValue = getPropertyOfWidget(props, "MIN_VAL");
                    min = minValue != null ? Integer.parseInt(minValue) : 1;

                    String maxValue = getPropertyOfWidget(props, "MAX_VAL");
                    max = maxValue != null ? Integer.parseInt(maxValue) : 100;

                    String stepValue = getPropertyOfWidget(props, "STEP");
                    step = stepValue != null ? Integer.parseInt(stepValue) : 1;

                    String defValue = getPropertyOfWidget(props, "DEFAULT");
                    defaultVal = defValue != null ? Integer.parseInt(defValue) : -1;
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                customProgressSlider.setMin(min);
                customProgressSlider.setMax(max);
                customProgressSlider.setStep(step);
                customProgressSlider.setDefaultValue(defaultVal);
                customProgressSlider.createProgressSliderWidget();

                toReturn = customProgressSlider;

                return  toReturn;
            }

            if (key.equals("android.widget.FormSearchView")) {
                final FormSearchWidget searchWidget = new FormSearchWidget(this);
                searchWidget.setParentActivity(this);
                String search = getPropertyOfWidget(props, "MetaData");
                searchWidget.setMetaData(search);
                searchWidget.createFormSearchWidget();
                toReturn = searchWidget;

                return toReturn;
            } else if (key.equals("android.widget.AutoCompleteTextView")) {



                final CustomAutoCompleteTextView autoCompleteTextView = new CustomAutoCompleteTextView(this);
                autoCompleteTextView.setSingleLine(true);


                // The close icon shows both when the first TYPING check fails and when both checks
                // pass. Only the case where the first check passes and the second fails shows the
                // drop-down arrow.
                if(hasPropertyOfWidget(props, "TYPING", false)) {

                    if(hasPropertyOfWidget(props, "TYPING", true)){
                        autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_close,0);
                    } else {
                        autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_arrow_drop_down,0);
                    }

                } else {
                    autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_close,0);
                }

                autoCompleteTextView.setDrawableClickListener(new CustomAutoCompleteTextView.DrawableClickListener() {
                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                // When typing is allowed, the right icon clears the text.
                                // Otherwise it acts as a tap on the field itself.
                                if(autoCompleteTextView.isTypingAllowed()) {

                                    if(autoCompleteTextView.getText().toString().length() > 0)
                                        autoCompleteTextView.setText("");

                                } else {
                                    autoCompleteTextView.performClick();
                                }

                                // Table-card listeners are notified only when table cards exist.
                                // This runs even if the text was already empty.
                                if(tableCardsViews.size() > 0){
                                    tableCardUpfrontWidgetChanged(autoCompleteTextView);
                                }

                                break;

                            default:
                                break;
                        }
                    }

                });

                toReturn = autoCompleteTextView;

                return  toReturn;

            } else if(key.equals("android.widget.WidgetSearch")){
                final CustomEditText editText = new CustomEditText(this);
                editText.setSingleLine(true);
                editText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_close,0);
                editText.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                if(editText.getText().toString().length() > 0)
                                    editText.setText("");
                                break;
                            default:
                                break;
                        }

                    }

                });

                // Every text change re-filters the other widgets against the typed text.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                         searchAndShowWidget(editText, s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                toReturn = editText;
                return toReturn;
            }
            else {
                if (key.equals("MultiChoiceListView"))
                    key = "me.twig.twigme.helpers.MultiChoiceListView";

                if (key.equals("UploadFileWidget"))
                    key = "me.twig.twigme.helpers.UploadFileWidget";

                if (key.equals("GPS"))
                    key = "me.twig.twigme.helpers.LocationCaptureWidget";

                if(key.equals("SCAN"))
                    key = "me.twig.twigme.helpers.ScanInteractionWidget";

                // The else-if keeps the "android.widget." prefix off names that already contain a
                // dot. ResetPasswordInput becomes a plain Button and also sets resetPasswordScreen
                // as a side effect.
                if (key.equals("ResetPasswordInput")) {
                    key = "android.widget.Button";
                    resetPasswordScreen = true;
                }
                else if (!key.contains("."))
                    key = "android.widget." + key;

                if (key.equals("android.widget.RichTextEditor"))
                    key = "me.twig.rte.rteditor.RTEditText";

                if (key.equals("android.widget.SuperSpinner")) {
                    toReturn = new LocalAutoComplete(this);
                    return toReturn;
                }

                if (key.equals("android.widget.ContactPickerEditText")) {
                    key = "me.twig.twigme.helpers.CustomEditText";
                }



                if (key.equals("android.widget.ContactsCompletionView")) {
                    key = "me.twig.twigme.helpers.ContactsCompletionView";
                }

                // This alias name is never loaded by reflection. A MultiChoiceListLayout is built
                // in its place.
                if (key.equals("me.twig.twigme.helpers.MultiChoiceListView")) {
                    toReturn = new MultiChoiceListLayout(this);
                    ((MultiChoiceListLayout) toReturn).setOrientation(LinearLayout.VERTICAL);
                    return toReturn;
                }

                // As with the multi-choice list, the ScanInteractionWidget name is only a marker,
                // and a ScanWidget is constructed directly.
                if(key.equals("me.twig.twigme.helpers.ScanInteractionWidget")){

                    boolean enable = true;

                    if(hasPropertyOfWidget(props, "READ_ONLY", true)) {
                        enable = false;
                    }

                    final ScanWidget scanWidgetView = new ScanWidget(this);
                    scanWidgetView.setEnable(enable);
                    scanWidgetView.setDefaultValue(getPropertyOfWidget(props, "DEFAULT"));
                    scanWidgetView.startCreatingWidget();
                    if(enable) {
                        scanWidgetView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only one scan can be pending at a time. Each tap replaces the
                                // remembered widget before request 913 is started.
                                currentClickedScanWidget = (ScanWidget) v;
                                Intent scanIntent = new Intent(InteractionActivity.this, ScanQRIdentityActivity.class);
                                scanIntent.putExtra("scanAllTypesOfCodes", true);
                                startActivityForResult(scanIntent, 913);

                            }
                        });
                    }

                    toReturn = scanWidgetView;
                    return toReturn;

                }

                if (key.equals("me.twig.twigme.helpers.UploadFileWidget")) {

                    boolean enable = true;

                    if(hasPropertyOfWidget(props, "READ_ONLY", true)) {
                        enable = false;
                    }

                    final UploadFileWidget uploadFileWidget = new UploadFileWidget(this);

                    uploadFileWidget.setOfflineMode(offlineMode);
                    uploadFileWidget.setEnable(enable);
                    uploadFileWidget.createFileWidget();
                    toReturn = uploadFileWidget;

                    uploadFileWidget.uploadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The count limit applies only when multi-upload is enabled. A
                            // single-upload widget can always be tapped again.
                            if(uploadFileWidget.isMultiUploadEnabled() && uploadFileWidget.isMaxLimitReached()){
                                Utils.showToast(InteractionActivity.this, "Not allowed. Max limit reached!");
                                return;
                            }

                            // The widget is recorded before the permission check, so it is already
                            // known whether the picker opens now or after the permission request
                            // with code 206. A later tap on another upload widget overwrites it.
                            currClickedUploadFileWidget = uploadFileWidget;

                            int storagePermission = ContextCompat.checkSelfPermission(InteractionActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            int cameraPermission = ContextCompat.checkSelfPermission(InteractionActivity.this, android.Manifest.permission.CAMERA);
                            // Both camera and storage permission are required. If either is
                            // missing, the file picker is not opened on this tap; the permission
                            // screen is launched instead.
                            if(storagePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED){

                                final Intent permissionManagerIntent = new Intent(InteractionActivity.this, PermissionManagerActivity.class);
                                permissionManagerIntent.putExtra("permissionNames", new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                permissionManagerIntent.putExtra("message" , "Camera and Storage access is required to take photos, pick and store files on device.");
                                permissionManagerIntent.putExtra("type", "file/*");
                                startActivityForResult(permissionManagerIntent, 206);
                                return;
                            }

                            openFilePickerIntent("*/*");
                        }
                    });
                    return toReturn;
                }

                if (key.equals("me.twig.twigme.helpers.LocationCaptureWidget")) {

                    boolean enable = true;

                    if(hasPropertyOfWidget(props, "READ_ONLY", true)) {
                        enable = false;
                    }
                    // isGetLocationOnSubmit is an activity field that this method sets but never
                    // clears. Every location widget built after the first one carrying
                    // GetLocationOnSubmit is therefore also treated as capture-on-submit and
                    // hidden.
                    if(hasPropertyOfWidget(props,"GetLocationOnSubmit",true))
                    {
                        isGetLocationOnSubmit=true;
                    }
                    final LocationCaptureWidget locationCaptureWidget = new LocationCaptureWidget(this);
                    locationCaptureWidget.setGetLocationOnSubmit(isGetLocationOnSubmit);
                    locationCaptureWidget.setEnable(enable);
                    locationCaptureWidget.createLocationCaptureWidget();
                    toReturn = locationCaptureWidget;

                    locationCaptureWidget.locationCaptureBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currLocationCaptureWidget = locationCaptureWidget;
                            canTrackLocation();

                        }
                    });
                    if (isGetLocationOnSubmit)
                    {
                        // Only the most recently built capture-on-submit widget is remembered. An
                        // earlier one is replaced here.
                        getLocationOnSubmitLocationCaptureWidget=locationCaptureWidget;
                        locationCaptureWidget.setVisibility(View.GONE);
                    }

                    return toReturn;
                }

                // Picker fields are not focusable and have no key listener, so text cannot be
                // typed. The value is set only through the dialog or cleared with the right icon.
                if (key.equals("android.widget.TimePicker")) {
                    final TimePickerCustom timePickerCustom = new TimePickerCustom(this);
                    timePickerCustom.setFocusable(false);
                    timePickerCustom.setClickable(true);
                    timePickerCustom.setSingleLine(true);
                    timePickerCustom.setInputType(InputType.TYPE_CLASS_DATETIME);
                    timePickerCustom.setKeyListener(null);
                    timePickerCustom.setLongClickable(false);
                    timePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_access_time,0);
                    timePickerCustom.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                        public void onClick(DrawablePosition target) {
                            switch (target) {
                                case RIGHT:
                                    // On a disabled field the right icon does nothing. When
                                    // enabled, a filled field is cleared and table cards are
                                    // notified; an empty field opens the dialog instead.
                                    if(timePickerCustom.isEnabled()) {
                                        timePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);

                                        if (timePickerCustom.getText().toString().length() > 0) {

                                            timePickerCustom.setText("");
                                            if(tableCardsViews.size() > 0){
                                                tableCardUpfrontWidgetChanged(timePickerCustom);
                                            }

                                        } else {
                                            showTimePickerDialog(thisActivity, timePickerCustom);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    });

                    timePickerCustom.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            showTimePickerDialog(thisActivity, timePickerCustom);
                        }
                    });

                    // The focus listener opens the dialog if the field gains focus despite being
                    // non-focusable.
                    timePickerCustom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus){
                                showTimePickerDialog(thisActivity, timePickerCustom);
                            }
                        }
                    });

                    toReturn = timePickerCustom;

                    return toReturn;
                }
                else if (key.equals("android.widget.DatePicker")) {

                    final DatePickerCustom datePickerCustom = new DatePickerCustom(thisActivity);
                    datePickerCustom.setFocusable(false);
                    datePickerCustom.setClickable(true);
                    datePickerCustom.setSingleLine(true);
                    datePickerCustom.setInputType(InputType.TYPE_CLASS_DATETIME);
                    datePickerCustom.setKeyListener(null);
                    datePickerCustom.setLongClickable(false);
                    datePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_event,0);
                    datePickerCustom.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                        public void onClick(DrawablePosition target) {
                            switch (target) {
                                case RIGHT:
                                    if(datePickerCustom.isEnabled()) {
                                        datePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_event, 0);

                                        if (datePickerCustom.getText().toString().length() > 0) {
                                            datePickerCustom.setText("");
                                            if(tableCardsViews.size() > 0){
                                                tableCardUpfrontWidgetChanged(datePickerCustom);
                                            }
                                        } else {
                                            showDatePickerDialog(thisActivity, datePickerCustom);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    });

                    datePickerCustom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePickerDialog(thisActivity, datePickerCustom);
                        }
                    });

                    datePickerCustom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus){
                                showDatePickerDialog(thisActivity, datePickerCustom);
                            }
                        }
                    });

                    toReturn = datePickerCustom;

                    return toReturn;
                }
                else if(key.equals("android.widget.DateTimePicker")) {
                    final DateTimePicker dateTimePicker = new DateTimePicker(thisActivity);
                    dateTimePicker.setFocusable(false);
                    dateTimePicker.setClickable(true);
                    dateTimePicker.setSingleLine(true);
                    dateTimePicker.setInputType(InputType.TYPE_CLASS_DATETIME);
                    dateTimePicker.setKeyListener(null);
                    dateTimePicker.setLongClickable(false);

                    dateTimePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
                    dateTimePicker.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                        public void onClick(DrawablePosition target) {
                            switch (target) {
                                case RIGHT:
                                    if (dateTimePicker.isEnabled()) {
                                        dateTimePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);

                                        if (dateTimePicker.getText().toString().length() > 0) {
                                            dateTimePicker.setText("");
                                            if(tableCardsViews.size() > 0){
                                                tableCardUpfrontWidgetChanged(dateTimePicker);
                                            }
                                        } else {
                                            showDateTimePickerDialog(thisActivity, dateTimePicker);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    });

                    dateTimePicker.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            showDateTimePickerDialog(thisActivity, dateTimePicker);
                        }
                    });

                    dateTimePicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus){
                                showDateTimePickerDialog(thisActivity, dateTimePicker);
                            }
                        }
                    });

                    toReturn = dateTimePicker;

                    return toReturn;

                } else if(key.equals("android.widget.ColorPicker")) {

                    // Unlike the date and time pickers, the colour field has no right-icon
                    // handler, so it cannot be cleared that way.
                    final CustomEditText editText = new CustomEditText(thisActivity);
                    editText.setFocusable(false);
                    editText.setClickable(true);
                    editText.setSingleLine(true);
                    editText.setKeyListener(null);
                    editText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_change_color,0);

                    editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showColorPickerDialog(thisActivity, editText);
                        }
                    });

                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus) {
                                showColorPickerDialog(thisActivity, editText);
                            }
                        }
                    });

                    toReturn = editText;

                    return toReturn;
                }

            }

            // Reached only for keys not returned above. A bare "EditText" was prefixed earlier and
            // is swapped for CustomEditText here.
            if(key.equals("android.widget.EditText"))
            {
                key ="me.twig.twigme.helpers.CustomEditText";
            }

            // Any other widget is instantiated reflectively by class name
            Class<?> c = Class.forName(key);
            // Reflection needs a public constructor taking a single Context. A class without one
            // throws here, and the method returns null.
            Constructor<?> cons = c.getConstructor(Context.class);

            toReturn = (View) cons.newInstance(this);


        } catch (Exception e) {
            // Any failure, including an unknown class name, is logged and yields null. Callers
            // must handle a null view.
            Log.e("INTERACTION", e.toString());
            toReturn = null;
        }

        return toReturn;
    }

    /**
     * Filters the widgets in viewWidgetPropertiesMap by a case-insensitive substring match on
     * their "search" property. For example, a search value of "Phone Number" stays visible for the
     * text "num". Widgets without a search value are hidden.
     */
    private void searchAndShowWidget(CustomEditText editText, String searchText) {

        // The search box's tag identifies itself among the widgets. Without a tag nothing is
        // filtered.
        if(editText.getTag() == null) return;

        clearScrollView(editText);

        // Empty text restores the default visibility instead of hiding every widget.
        if(searchText.length() == 0){
            showDefaultScrollViewWidgets(editText);
            return;
        }

        String id = editText.getTag().toString();

        for(Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {

            View v = entry.getKey();

            // The search box itself is skipped, so it never hides itself.
            if (v.getTag() != null && v.getTag().toString().equals(id)) continue;

            Map<String, InputWidgetDataModel.WidgetProperties> propertiesMap = entry.getValue();

            InputWidgetDataModel.WidgetProperties hiddenProp = propertiesMap.get("hidden");
            // Widgets marked hidden are left as they are, so a search never reveals them.
            if (hiddenProp != null && hiddenProp.getValue() != null && hiddenProp.getValue().equalsIgnoreCase("true")) {
                continue;
            }

            InputWidgetDataModel.WidgetProperties searchProp = propertiesMap.get("search");

            if(searchProp != null && searchProp.getValue() != null && searchProp.getValue().toLowerCase().contains(searchText.toLowerCase())){
                v.setVisibility(View.VISIBLE);
            }
            else{
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Default visibility: a widget with any show_on_click value starts hidden, and all others are
     * shown. The editText tag must be non-null; the only caller shown checks this first.
     */
    private void showDefaultScrollViewWidgets(CustomEditText editText) {

        String id = editText.getTag().toString();

        for(Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()){

            View v = entry.getKey();

            if(v.getTag() != null && v.getTag().toString().equals(id)) continue;

            Map<String, InputWidgetDataModel.WidgetProperties> propertiesMap = entry.getValue();

            InputWidgetDataModel.WidgetProperties hiddenProp = propertiesMap.get("hidden");
            if (hiddenProp != null && hiddenProp.getValue() != null && hiddenProp.getValue().equalsIgnoreCase("true")) {
                continue;
            }

            InputWidgetDataModel.WidgetProperties showOnClickProp = propertiesMap.get("show_on_click");

            if(showOnClickProp != null && showOnClickProp.getValue() != null){
                v.setVisibility(View.GONE);
            }
            else{
                v.setVisibility(View.VISIBLE);
            }
        }
    }
}
