package me.twig.twigme.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.tokenautocomplete.TokenCompleteTextView;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.R;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.adapters.CustomSuperSpinnerAdapter;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.AssetPickerView;
import me.twig.twigme.helpers.AutoCompleteTextViewClickListener;
import me.twig.twigme.helpers.ContactsCompletionView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomInformationDialog;
import me.twig.twigme.helpers.CustomMovementMethod;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.MultiChoiceListLayout;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.listeners.CheckBoxOnCheckedChangeListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.SuperSpinnerModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This screen turns server-described widget property lists into configured Android views.
 * applyProperties applies one widget's properties in array order.
 */
public class InteractionActivity extends BaseActivity {

    InputWidgetDataSource inputWidgetDataSource;
    Activity thisActivity;
    ProgressBar toolbar_progress_spinner;
    /**
     * Maps each widget view to its properties, keyed by property name. The spinner branches move
     * the entry from the hidden placeholder to the spinner they create.
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    /**
     * When this map is non-empty, picking an autocomplete item also calls
     * tableCardUpfrontWidgetChanged.
     */
    private Map<String, View> tableCardsViews = new HashMap<>();

    /**
     * Rebuilt on every qualifying text change of a dependent LocalAutoComplete, before
     * checkAndResetDependent runs.
     */
    private ArrayList<LocalAutoComplete> arrDepedentLocalAutoCompletes;
    /**
     * When non-null, saved values override DEFAULT for widgets that are not hidden.
     */
    private String autoSavedData;
    /**
     * Set to the CONTACTTYPE value just before the contact permission request with code 208.
     */
    private String currentContactPickerClickedId;
    /**
     * Set to values[1] of a FILETYPE button before request 201 or 206, so the result can be routed
     * to that widget.
     */
    String imageButtonId = null;
    final JSONObject jsonObject = new JSONObject();
    /**
     * Keyed by view id, holding the last search response for each CustomAutoCompleteTextView.
     */
    private HashMap<Integer, JSONObject> autoCompleteTextViewMapping;
    /**
     * Keyed by view id, holding the last search response for each ContactsCompletionView.
     */
    private HashMap<Integer, JSONObject> multiAutoCompleteTextViewMapping;
    private boolean isTyping;
    /**
     * Blocks stacked click-triggered auto searches. The CustomAutoCompleteTextView callbacks reset
     * it on success and failure.
     */
    private boolean isPerforinOnCLickAutoSearch;
    /**
     * Set once any FILETYPE button lists "show_caption". Nothing here sets it back to false.
     */
    private boolean isImageUploadWithCation;

    /**
     * parentView receives the replacement spinners. containerView decides whether the showDefault
     * step runs. childIndex and tableCardId pick the saved value for repeated rows, and fromResume
     * lets DEFAULT prefer saved data. Later properties can undo earlier ones, so property order
     * matters.
     */
    public void applyProperties(View parentView, View view, InputWidgetDataModel.WidgetProperties[] widgetProperties, View containerView, int childIndex, String tableCardId, boolean fromResume) {
        // This converts dp to px. For example, 3 dp at density 2.0 gives 6 px.
        double density = getResources().getDisplayMetrics().density;
        final TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        int leftMargin = (int) (3 * density);    // dps to px
        int topMargin = (int) (3 * density);
        int rightMargin = (int) (3 * density);
        int bottomMargin = (int) (3 * density);
        tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // RatingBar keeps its own params here. The WIDTH property gives it wrap-content
        // LinearLayout params instead of this full-width, weighted row layout.
        if (!(view instanceof RatingBar))
            view.setLayoutParams(tableRowParams);
        int i;
        // Every EditText first gets multi-line capitalised text. NUMBERTYPE, MULTILINE and
        // INPUTTYPEPASSWORD then replace that input type, so they must be applied after this
        // block.
        if(view instanceof EditText){
            ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            ((EditText) view).setSingleLine(false);
            ((EditText) view).setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            ((EditText) view).setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
            // tableRowParams is the same object already set on the view. Inside a TableLayout the
            // EditText ends up with no side margins and a 10 dp bottom margin.
            if (parentView instanceof TableLayout) {
                rightMargin = (int) (10 * density);
                tableRowParams.setMargins(0, 0, 0, rightMargin);
            }
            ((EditText) view).setLayoutParams(tableRowParams);
            // The padding is 6 dp on the left and right, with none at the top or bottom.
            leftMargin = (int) (6 * density);    // dps to px
            topMargin = (int) (0 * density);
            rightMargin = (int) (6 * density);
            bottomMargin = (int) (0 * density);
            ((EditText) view).setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            ((EditText) view).setBackground(ContextCompat.getDrawable(this,R.drawable.edit_text_box_interaction_light_round));
            ((EditText) view).setLinksClickable(true);
            ((EditText) view).setAutoLinkMask(Linkify.WEB_URLS);
            ((EditText) view).setMovementMethod(CustomMovementMethod.getInstance());
            // addLinks only marks text already present. The auto-link mask set above is what
            // linkifies text set later by TEXT or DEFAULT.
            Linkify.addLinks(((EditText) view), Linkify.WEB_URLS);
        }
        // This records whether a DEFAULT property exists. Without one, saved data is applied after
        // the loop.
        boolean valueFound = false;
        for (InputWidgetDataModel.WidgetProperties widgetProperty : widgetProperties) {
            // Names are uppercased so matching ignores case. Unknown names fall through the switch
            // and are ignored.
            String name = widgetProperty.getName().toUpperCase();
            String value = widgetProperty.getValue();
            String[] values = widgetProperty.getValues();
            InputWidgetDataModel.WidgetMetadata[] metadata = widgetProperty.getMetadata();

            switch (name) {

                case "ID":
                    if (view instanceof RTEditText) {
                        ((RTEditText) view).setSingleLine(false);
                    }

                    // The widget id is the hashCode of the ID string, so other code must find
                    // widgets with the same hashCode. CONTACTTYPE later assigns an id the same way
                    // and can replace this one.
                    view.setId(value.hashCode());
                    if (view instanceof CustomEditText) {
                        view.setTag(value);
                    }
                    break;

                case "ATTRIBUTES":
                    // ATTRIBUTES applies only to UploadFileWidget. Bad JSON is logged and skipped,
                    // and absent keys leave the widget's own defaults.
                    if (view instanceof UploadFileWidget && value != null && value.trim().length() != 0) {
                        try {
                            JSONObject attributes = new JSONObject(value);
                            if (attributes.has("UploadThroughCameraOnly")) {
                                ((UploadFileWidget) view).setCameraAllowed(attributes.getBoolean("UploadThroughCameraOnly"));
                            }
                            if (attributes.has("UploadThroughFileOnly")) {
                                ((UploadFileWidget) view).setFileAllowed(attributes.getBoolean("UploadThroughFileOnly"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;

                case "TEXT":
                    // EditText is tested before TextView because EditText is a TextView. Plain
                    // TextViews render the value as HTML and show empty text for null.
                    if (view instanceof EditText) {
                        ((EditText) view).setText(value);
                    } else if (view instanceof TextView) {
                        ((TextView) view).setText(value != null ? Utils.getValueFromHtml(value) : "");
                        ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
                    } else if (view instanceof CheckBox) {
                        ((CheckBox) view).setText(value);
                    } else if (view instanceof Button) {
                        ((Button) view).setText(value);
                    } else if (view instanceof UploadFileWidget) {
                        ((UploadFileWidget) view).setUploadButtonText(value);
                    } else if (view instanceof ScanWidget) {
                        ((ScanWidget) view).setScanButtonText(value);
                    } else if (view instanceof LocationCaptureWidget) {
                        ((LocationCaptureWidget) view).setSaveLocationButtonText(value);
                    }
                    break;

                case "NUMBERTYPE":
                    if (view instanceof EditText) {
                        // "DECIMAL", in any case, allows a fraction. Null or any other value
                        // allows integers only.
                        if (value != null && value.equalsIgnoreCase("DECIMAL")) {
                            ((EditText) view).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        } else {
                            ((EditText) view).setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                    }
                    break;

                case "MULTILINE":
                    if (view instanceof EditText) {
                        // Only "true", in any case, takes this branch. Null or any other value
                        // makes the field single-line.
                        if (value != null && value.equalsIgnoreCase("true")) {
                            ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                            ((EditText) view).setSingleLine(false);
                            ((EditText) view).setMaxLines(1);
                        } else {
                            ((EditText) view).setSingleLine(true);
                        }
                    }
                    break;

                case "ICON":
                    if (view instanceof Button) {
                        // The value is looked up as a mipmap resource name. A result of 0 means no
                        // such resource, and the button gets no icon. The icon padding is 15 px.
                        int drawablehow = getResources().getIdentifier(value, "mipmap", getPackageName());
                        if (drawablehow != 0) {
                            (((Button) view)).setCompoundDrawablesWithIntrinsicBounds(drawablehow, 0, 0, 0);
                            (((Button) view)).setCompoundDrawablePadding(15);
                        }
                    }

                    break;

                case "HINT":
                    // The literal text "null" counts as no hint.
                    if (value != null && !value.equalsIgnoreCase("null")) {
                        if (view instanceof EditText) {
                            ((EditText) view).setHint(value);
                        }
                        if (view instanceof ContactsCompletionView) {
                            ((ContactsCompletionView) view).setHint(value);
                        }
                        if (view instanceof CustomAutoCompleteTextView) {
                            ((CustomAutoCompleteTextView) view).setHint(value);
                        }
                    }
                    break;

                case "TEXT_SIZE":
                    // Size is in sp. A non-integer value is logged and the size is left unchanged.
                    try {
                        if (view instanceof TextView) {
                            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(value));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "TEXTALIGN":
                    // Null or an unknown value keeps left alignment.
                    int gravity = Gravity.LEFT;
                    if (value != null && value.equalsIgnoreCase("center")) {
                        gravity = Gravity.CENTER;
                    } else if (value != null && value.equalsIgnoreCase("right")) {
                        gravity = Gravity.RIGHT;
                    }
                    if (view instanceof TextView)
                        ((TextView) view).setGravity(gravity);
                    else if (view instanceof EditText)
                        ((EditText) view).setGravity(gravity);

                    break;

                case "TEXT_BOLD":
                    if (view instanceof TextView)
                        ((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.BOLD);
                    break;

                case "TEXT_ITALIC":
                    ((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.ITALIC);
                    break;

                case "TEXT_BOLD_ITALIC":
                    ((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.BOLD_ITALIC);
                    break;

                case "TEXT_UNDERLINE":
                    ((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    break;

                case "TEXT_COLOR":
                    // Only the last six characters are used as RRGGBB, so an alpha prefix is
                    // dropped: "FF336699" becomes "#336699". Shorter values are ignored.
                    if (value.length() >= 6) {
                        int textViewColor = Color.parseColor("#" + value.substring(value.length() - 6));
                        ((TextView) view).setTextColor(textViewColor);
                    }
                    break;

                case "INPUTTYPE":
                    // INPUTTYPE is accepted but changes nothing here.
                    break;

                case "INPUTTYPEPASSWORD":
                    if (view instanceof EditText) {
                        ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    ((EditText) view).setTransformationMethod(PasswordTransformationMethod.getInstance());
                    break;

                case "MAX":
                    // Max and star count get the same number, so "5" shows five stars out of 5.
                    // parseInt is not wrapped in a try here.
                    if (view instanceof RatingBar) {
                        ((RatingBar) view).setMax(Integer.parseInt(value));
                        ((RatingBar) view).setNumStars(Integer.parseInt(value));
                    }
                    break;

                case "CALENDAR":
                    // parseBoolean treats anything but "true", in any case, as false.
                    if (view instanceof DatePicker) {
                        ((DatePicker) view).setCalendarViewShown(Boolean.parseBoolean(value));
                    }
                    break;

                case "WIDTH":
                    // The value is ignored; any WIDTH property gives the RatingBar wrap-content
                    // size with 3 dp margins.
                    if (view instanceof RatingBar) {
                        LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        leftMargin = (int) (3 * density);    // dps to px
                        topMargin = (int) (3 * density);
                        rightMargin = (int) (3 * density);
                        bottomMargin = (int) (3 * density);
                        linearparams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                        ((RatingBar) view).setLayoutParams(linearparams);
                    }
                    break;

                case "BUTTONS":
                    // One RadioButton is added per entry in values. Disabling a RadioGroup does
                    // not disable its children, so READ_ONLY is checked here and each button is
                    // disabled.
                    if (view instanceof RadioGroup) {
                        for (String s : values) {
                            RadioButton radioBTN = new RadioButton(this);
                            radioBTN.setText(s);
                            ((RadioGroup) view).addView(radioBTN);
                        }
                        if (hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
                            for (i = 0; i < ((RadioGroup) view).getChildCount(); i++) {
                                ((RadioGroup) view).getChildAt(i).setEnabled(false);
                            }
                        }
                    }
                    break;

                case "ONCLICKURL":
                    if (view instanceof RadioGroup) {
                        setOnRadioChangeListener(view, value, widgetProperties);
                    } else if (view instanceof CheckBox) {
                       setOnCheckChangeListener(view,value, widgetProperties);
                    }
                    break;

                // values lists the check boxes that handleSelectAll toggles to match this one.
                // Only the array overload of the callback acts.
                case "SELECTALL":
                    if (view instanceof CheckBox) {
                        CheckBoxOnCheckedChangeListener.AfterOnCheckBoxChanged afterOnCheckBoxChanged = new CheckBoxOnCheckedChangeListener.AfterOnCheckBoxChanged() {
                            @Override
                            public void afterOnCheckChanged(String sender, String[] arrIds, View viewContainer, boolean isChecked) {
                                handleSelectAll(arrIds, isChecked);
                            }

                            @Override
                            public void afterOnCheckChanged(String sender, String attrOnClickURL, View viewContainer, boolean isChecked) {
                            }
                        };

                        CheckBoxOnCheckedChangeListener checkBoxOnCheckedChangeListener = new CheckBoxOnCheckedChangeListener(this, thisActivity, values, view, afterOnCheckBoxChanged);
                        ((CheckBox) view).setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);
                    }
                    break;

                case "TYPING":
                    // parseBoolean never fails; only "true", in any case, allows typing.
                    if (view instanceof LocalAutoComplete) {
                        try {
                            ((LocalAutoComplete) view).setTypingAllowed(Boolean.parseBoolean(value));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("TwigMe", "Invalig typing value should be booelan");
                        }
                    } else if (view instanceof CustomAutoCompleteTextView) {
                        try {
                            ((CustomAutoCompleteTextView) view).setTypingAllowed(Boolean.parseBoolean(value));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("TwigMe", "Invalig typing value should be booelan");
                        }
                    }
                    break;

                case "LIST":
                    if (view instanceof LocalAutoComplete) {
                        // The widget's on-click URL and id are copied into every suggestion.
                        final String attrOnClickURL = hasOnClickURL(widgetProperties);
                        final String attrOnClickURLId = getIdOfWidget(widgetProperties);

                        List<SearchSuggestionModel> searchSuggestionModels = new ArrayList<>();
                        boolean hasDependency = false;
                        for (InputWidgetDataModel.WidgetMetadata widgetMetadata : metadata) {
                            // A single metadata entry with a dep_id marks the whole widget as
                            // having dependencies.
                            if (widgetMetadata.getDep_id() != null) {
                                hasDependency = true;
                            }
                            if (widgetMetadata.getOn_dep_id() != null) {

                            }
                            String displayText = widgetMetadata.getDisplayText();
                            String returnObject = widgetMetadata.getReturnObject();
                            String dep_id = widgetMetadata.getDep_id();
                            String on_dep_id = widgetMetadata.getOn_dep_id();
                            searchSuggestionModels.add(new SearchSuggestionModel(displayText, returnObject, dep_id, on_dep_id, attrOnClickURL, attrOnClickURLId, true));
                        }

                        final LocalAutoComplete localAutoComplete = (LocalAutoComplete) view;
                        localAutoComplete.setHasDependency(hasDependency);
                        localAutoComplete.setAdapter(new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, searchSuggestionModels));
                        localAutoComplete.setThreshold(0);
                        localAutoComplete.setSingleLine();

                        String valueChecked = null;
                        // Hidden widgets ignore saved data. The key check uses -1 while the read
                        // uses childIndex.
                        if (autoSavedData != null && !hasPropertyOfWidget(widgetProperties, "hidden", true)) {
                            if (checkKeyExistInAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), -1)) {
                                valueChecked = getDefaultValueFromAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), childIndex, tableCardId);
                            }
                        }

                        // The saved value is matched to a suggestion by display text, ignoring
                        // case. The text watcher is added further down, so this setText is not
                        // seen by it. Setting afterTextChange to false makes the watcher skip its
                        // first non-empty change, which keeps this suggestion model selected.
                        if (valueChecked != null) {
                            for (i = 0; i < searchSuggestionModels.size(); i++) {
                                if (searchSuggestionModels.get(i).getDisplayText().equalsIgnoreCase(valueChecked)) {
                                    localAutoComplete.setText(searchSuggestionModels.get(i).getDisplayText());
                                    localAutoComplete.setAfterTextChange(false);
                                    localAutoComplete.setSearchSuggestionModel(searchSuggestionModels.get(i));
                                    localAutoComplete.dismissDropDown();
                                    localAutoComplete.clearFocus();
                                    break;
                                }
                            }
                        } else {
                            // DEFAULT is consulted only when no saved value was found. A saved
                            // value that matches no suggestion leaves the field empty. Each
                            // DEFAULT property is tried in turn, so the last one that matches
                            // wins.
                            for (InputWidgetDataModel.WidgetProperties property : widgetProperties) {
                                if (property.getName().toUpperCase().equalsIgnoreCase("DEFAULT")) {
                                    String v = property.getValue();
                                    for (i = 0; i < searchSuggestionModels.size(); i++) {
                                        if (searchSuggestionModels.get(i).getDisplayText().equalsIgnoreCase(v)) {
                                            localAutoComplete.setText(searchSuggestionModels.get(i).getDisplayText());
                                            localAutoComplete.setAfterTextChange(false);
                                            localAutoComplete.setSearchSuggestionModel(searchSuggestionModels.get(i));
                                            localAutoComplete.dismissDropDown();
                                            localAutoComplete.clearFocus();
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View selectedView, int i, long l) {
                                if (adapterView.getAdapter() != null) {
                                    Utils.hideKeyboard(InteractionActivity.this);
                                    // A "show more" entry expands the list in place rather than
                                    // selecting. Dismissing is blocked and the selected model is
                                    // cleared so the dropdown stays open with no choice recorded.
                                    if (((AutoCompleteTextViewAdapter) adapterView.getAdapter()).getItem(i).isShowMore()) {
                                        ((LocalAutoComplete) selectedView).setEnableDismissDropDown(false);
                                        ((LocalAutoComplete) view).setAfterTextChange(false);
                                        ((LocalAutoComplete) selectedView).setSearchSuggestionModel(null);
                                        ((AutoCompleteTextViewAdapter) adapterView.getAdapter()).showMore(((AutoCompleteTextViewAdapter) adapterView.getAdapter()).getItem(i), i);
                                    } else {
                                        performLocalAutoCompleteClick((LocalAutoComplete) selectedView, (AutoCompleteTextViewAdapter) adapterView.getAdapter(), i);
                                        ((LocalAutoComplete) selectedView).setSelection(((LocalAutoComplete) selectedView).getText().length());
                                        // Table cards are refreshed only when any are registered.
                                        if (tableCardsViews.size() > 0) {
                                            tableCardUpfrontWidgetChanged(selectedView);
                                        }
                                    }
                                }
                            }
                        };

                        localAutoComplete.setOnItemClickListener(new AutoCompleteTextViewClickListener(localAutoComplete, onItemClickListener));

                        localAutoComplete.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                ((LocalAutoComplete) view).setEnableDismissDropDown(true);
                                // This is the first non-empty change after a programmatic
                                // selection. It only re-arms the flag and returns, so the selected
                                // model survives.
                                if (!((LocalAutoComplete) view).getAfterTextChange() && s.toString().length() > 0) {
                                    ((LocalAutoComplete) view).setAfterTextChange(true);
                                    return;
                                }
                                // For any other change on a widget with dependencies that had a
                                // selection, dependents of the old selection are reset.
                                // arrDepedentLocalAutoCompletes is emptied or created first so
                                // checkAndResetDependent starts from an empty list.
                                if (((LocalAutoComplete) view).isHasDependency() && ((LocalAutoComplete) view).getSearchSuggestionModel() != null) {
                                    if (arrDepedentLocalAutoCompletes == null) {
                                        arrDepedentLocalAutoCompletes = new ArrayList<LocalAutoComplete>();
                                    } else {
                                        arrDepedentLocalAutoCompletes.clear();
                                    }

                                    checkAndResetDependent(((LocalAutoComplete) view).getSearchSuggestionModel());
                                }
                                ((LocalAutoComplete) view).setSearchSuggestionModel(null);
                                ((LocalAutoComplete) view).setError(null);
                                return;
                            }
                        });
                    } else if (view instanceof SuperSpinner) {
                        boolean dependency_apply = false;
                        final String attrOnClickURL = hasOnClickURL(widgetProperties);
                        final String attrOnClickURLId = getIdOfWidget(widgetProperties);
                        List<SuperSpinnerModel> superSpinnerModels = new ArrayList<>();
                        for (InputWidgetDataModel.WidgetMetadata widgetMetadata : metadata) {

                            if (widgetMetadata.getDep_id() != null) {
                                dependency_apply = true;
                            }
                            if (widgetMetadata.getOn_dep_id() != null) {

                            }
                            String displayText = widgetMetadata.getDisplayText();
                            String returnObject = widgetMetadata.getReturnObject();
                            String dep_id = widgetMetadata.getDep_id();
                            String on_dep_id = widgetMetadata.getOn_dep_id();
                            superSpinnerModels.add(new SuperSpinnerModel(displayText, returnObject, dep_id, on_dep_id, attrOnClickURL, attrOnClickURLId));
                        }

                        SuperSpinner superSpinner = new SuperSpinner(this);

                        CustomSuperSpinnerAdapter superSpinnerAdapter = new CustomSuperSpinnerAdapter(this, R.layout.super_spinner_rows, superSpinnerModels);
                        superSpinner.setAdapter(superSpinnerAdapter);
                        // density is truncated to an int before multiplying. At 2.75 this gives a
                        // 200 px minimum width and a 70 px height; at 1.5 it gives 100 px and 35
                        // px.
                        superSpinner.setMinimumWidth(100 * (int) density);
                        superSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 35 * (int) density));

                        LinearLayout linearLayout = new LinearLayout(this);

                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        leftMargin = (int) (2 * density);    // dps to px
                        topMargin = (int) (2 * density);
                        rightMargin = (int) (30 * density);
                        bottomMargin = (int) (2 * density);
                        linearLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                        linearLayout.setLayoutParams(linearLayoutParams);
                        linearLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.form_linear_layout_border_shadow));

                        linearLayout.addView(superSpinner);

                        // Wrap the bordered layout so it can sit in a table row
                        LinearLayout rowLayout = new LinearLayout(this);
                        rowLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        rowLayout.addView(linearLayout);

                        //Add to Table
                        if (parentView instanceof TableLayout) {
                            TableRow tr = new TableRow(this);
                            tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            tr.addView(rowLayout);
                            ((TableLayout) parentView).addView(tr);
                        } else if (parentView instanceof TableRow) {
                            ((TableRow) parentView).addView(rowLayout);
                        }

                        view.setVisibility(View.GONE);

                        if (dependency_apply || attrOnClickURL != null) {
                            superSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View selectedView, int i, long l) {
                                    // Tag null or "0" marks the first selection event as one to
                                    // skip. Spinner reports its initial position as a selection,
                                    // so that event only sets the tag to "1" and returns. Later
                                    // selections trigger handleDependency.
                                    if (((CustomSuperSpinnerAdapter) adapterView.getAdapter()).getItem(i).getDep_id() != null) {
                                        if (((SuperSpinner) adapterView).getTag() == null || ((SuperSpinner) adapterView).getTag().toString().equals("0")) {
                                            ((SuperSpinner) adapterView).setTag("1");
                                            return;
                                        } else {
                                            if (adapterView.getAdapter() != null && ((CustomSuperSpinnerAdapter) adapterView.getAdapter()).getItem(i).getDep_id() != null) {
                                                handleDependency(((CustomSuperSpinnerAdapter) adapterView.getAdapter()).getItem(i).getDep_id());
                                            }
                                        }
                                    }
                                    // The on-click branch does its own tag check. The dep_id
                                    // branch above returns on a skipped event, so an item with
                                    // both dep_id and on_click_url never reaches this check while
                                    // the tag is unset.
                                    if (((CustomSuperSpinnerAdapter) adapterView.getAdapter()).getItem(i).getOn_click_url() != null) {
                                        if (((SuperSpinner) adapterView).getTag() == null || ((SuperSpinner) adapterView).getTag().toString().equals("0")) {
                                            ((SuperSpinner) adapterView).setTag("1");
                                        } else {
                                            String on_click_url = ((CustomSuperSpinnerAdapter) adapterView.getAdapter()).getItem(i).getOn_click_url();
                                            String on_click_id = ((CustomSuperSpinnerAdapter) adapterView.getAdapter()).getItem(i).getParent_id();
                                            handleOnClickURL(on_click_url, on_click_id, adapterView);
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }

                        Map<String, InputWidgetDataModel.WidgetProperties> propertiesMap = new HashMap<>();
                        for (InputWidgetDataModel.WidgetProperties property : widgetProperties) {
                            propertiesMap.put(property.getName(), property);
                            String propertyName = property.getName().toUpperCase();
                            if (propertyName.equalsIgnoreCase("DEFAULT")) {
                                String v = property.getValue();
                                for (i = 0; i < superSpinner.getCount(); i++) {
                                    if (superSpinner.getItemAtPosition(i) != null && ((SuperSpinnerModel) superSpinner.getItemAtPosition(i)).getDisplay_text().equalsIgnoreCase(v)) {
                                        // The tag is set to "1" before selecting, so the listener
                                        // treats the DEFAULT selection as a real choice:
                                        // dependencies and on-click URLs fire for it.
                                        superSpinner.setTag("1");
                                        superSpinner.setSelection(i, true);
                                        break;
                                    }
                                }
                            } else if (propertyName.equalsIgnoreCase("HIDDEN")) {
                                superSpinner.setVisibility(View.GONE);
                            } else if (propertyName.equalsIgnoreCase("READ_ONLY")) {
                                superSpinner.setEnabled(false);
                            }
                        }
                        // The properties are re-keyed from the hidden placeholder to the spinner
                        // that is actually shown, so lookups through viewWidgetPropertiesMap find
                        // the real widget.
                        viewWidgetPropertiesMap.remove(view);
                        viewWidgetPropertiesMap.put(superSpinner, propertiesMap);

                    } else if (view instanceof Spinner) {
                        // A plain Spinner is built from values and placed like the SuperSpinner
                        // above. No selection listener is attached.
                        Spinner spinner = new Spinner(this);
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, values);
                        spinner.setAdapter(spinnerAdapter);
                        spinner.setMinimumWidth(100 * (int) density);
                        spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 35 * (int) density));

                        LinearLayout linearLayout = new LinearLayout(this);

                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        leftMargin = (int) (2 * density);    // dps to px
                        topMargin = (int) (2 * density);
                        rightMargin = (int) (30 * density);
                        bottomMargin = (int) (2 * density);
                        linearLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                        linearLayout.setLayoutParams(linearLayoutParams);
                        linearLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.form_linear_layout_border_shadow));

                        linearLayout.addView(spinner);

                        // Wrap the bordered layout so it can sit in a table row
                        LinearLayout rowLayout = new LinearLayout(this);
                        rowLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        rowLayout.addView(linearLayout);

                        //Add to Table
                        if (parentView instanceof TableLayout) {
                            TableRow tr = new TableRow(this);
                            tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            tr.addView(rowLayout);
                            ((TableLayout) parentView).addView(tr);
                        } else if (parentView instanceof TableRow) {
                            ((TableRow) parentView).addView(rowLayout);
                        }

                        view.setVisibility(View.GONE);

                        Map<String, InputWidgetDataModel.WidgetProperties> propertiesMap = new HashMap<>();
                        for (InputWidgetDataModel.WidgetProperties property : widgetProperties) {
                            propertiesMap.put(property.getName(), property);
                            // DEFAULT is matched against each item's text, ignoring case. The last
                            // matching DEFAULT wins.
                            if (property.getName().toUpperCase().equalsIgnoreCase("DEFAULT")) {
                                String v = property.getValue();
                                for (i = 0; i < spinner.getCount(); i++) {
                                    if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(v)) {
                                        spinner.setSelection(i, true);
                                        break;
                                    }
                                }
                            }
                        }
                        viewWidgetPropertiesMap.remove(view);
                        viewWidgetPropertiesMap.put(spinner, propertiesMap);
                    } else if (view instanceof AssetPickerView) {
                        ((AssetPickerView) view).setAssetArr(values);
                        ((AssetPickerView) view).setAssetBtnOnClickListener();
                        ((AssetPickerView) view).setDefaultValue(value);
                    } else if (view instanceof MultiChoiceListLayout) {
                        // One CheckBox is built per metadata entry, tagged with its return object.
                        // It starts checked when that object appears in values.
                        List<String> checkedItems = new ArrayList<>();
                        for (InputWidgetDataModel.WidgetMetadata widgetMetadata : metadata) {
                            CheckBox checkBox = new CheckBox(this);
                            checkBox.setText(widgetMetadata.getDisplayText());
                            checkBox.setTag(widgetMetadata.getReturnObject());

                            if (values != null) {
                                for (i = 0; i < values.length; i++) {
                                    if (widgetMetadata.getReturnObject().equals(values[i])) {
                                        checkBox.setChecked(true);
                                        break;
                                    }
                                }
                            }

                            ((MultiChoiceListLayout) view).addView(checkBox);
                        }
                    }
                    break;

                case "HIDDEN":
                    // Any HIDDEN property hides the view, whatever its value. The showDefault step
                    // at the end can show it again.
                    view.setVisibility(View.GONE);
                    break;

                case "SEND_WIDGETS_VALUE":
                    // values names other widgets whose values are added to this widget's search
                    // request.
                    if (view instanceof CustomAutoCompleteTextView) {
                        ((CustomAutoCompleteTextView) view).setSendOtherWidgetsValue(values);
                    } else if (view instanceof ContactsCompletionView) {
                        ((ContactsCompletionView) view).setSendOtherWidgetsValue(values);
                    }
                    break;

                case "DEFAULT":
                    // On resume, a saved value for this id and childIndex wins over DEFAULT,
                    // unless the widget is hidden.
                    valueFound = true;
                    if (fromResume) {
                        if (autoSavedData != null && !hasPropertyOfWidget(widgetProperties, "hidden", true)) {
                            if (checkKeyExistInAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), childIndex)) {
                                setWidgetToDefaulValues(view, getDefaultValueFromAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), childIndex, tableCardId), widgetProperties);
                            } else {
                                setWidgetToDefaulValues(view, value, widgetProperties);
                            }
                        } else {
                            setWidgetToDefaulValues(view, value, widgetProperties);
                        }
                    } else {
                        setWidgetToDefaulValues(view, value, widgetProperties);
                    }
                    break;

                case "MULTI_UPLOAD_ENABLED":
                    if (view instanceof UploadFileWidget) {
                        // Only the exact lowercase "true" enables this.
                        if ("true".equals(value)) {
                            ((UploadFileWidget) view).setMultiUploadEnabled(true);
                        }
                    }
                    break;

                case "MAX_MULTI_UPLOAD":
                    if (view instanceof UploadFileWidget) {
                        // A non-integer value is logged and the limit is left unchanged.
                        try {
                            ((UploadFileWidget) view).setMaxMultiUpload(Integer.parseInt(value));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;

                case "UPLOAD_TO_API_FIRST":
                    if (view instanceof UploadFileWidget) {
                        if ("true".equals(value)) {
                            ((UploadFileWidget) view).setUpload_to_api_first(true);
                        }
                    }
                    break;

                case "UPLOAD_URL":
                    if (view instanceof UploadFileWidget) {
                        ((UploadFileWidget) view).setUpload_url(value);
                    }
                    break;

                case "UPLOAD_HTTP_METHOD":
                    if (view instanceof UploadFileWidget) {
                        ((UploadFileWidget) view).setUpload_http_method(value);
                    }
                    break;

                case "UPLOAD_JSON_DATA":
                    if (view instanceof UploadFileWidget) {
                        ((UploadFileWidget) view).setUpload_json_data(value);
                    }
                    break;

                case "BACKGROUDCOLOR":
                    if (view instanceof MultiChoiceListLayout) {
                        // Color.parseColor takes #RRGGBB, #AARRGGBB or a known colour name. Other
                        // values are logged and ignored.
                        try {
                            ((MultiChoiceListLayout) view).setBackgroundColor(Color.parseColor(value));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;

                case "WIDGET_HELP":
                    if (view instanceof CustomEditText) {
                        // A right-hand info icon is shown. Tapping it opens the value in a dialog
                        // that dims the screen behind it by 75 %.
                        if (value != null && value.trim().length() != 0) {
                            ((CustomEditText) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_info_outline, 0);
                            ((CustomEditText) view).setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                                @Override
                                public void onClick(DrawablePosition target) {
                                    switch (target) {
                                        case RIGHT:
                                            CustomInformationDialog dialog = new CustomInformationDialog(InteractionActivity.this, value);
                                            dialog.setCancelable(true);
                                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                            lp.dimAmount = 0.75f;
                                            dialog.getWindow().setAttributes(lp);
                                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                            dialog.show();
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    }
                    break;

                case "READ_ONLY":
                    // Read-only is applied only for the exact string "true".
                    if (value.equals("true")) {
                        if (view instanceof CustomAutoCompleteTextView) {
                            ((CustomAutoCompleteTextView) view).setEnabled(false);
                            ((CustomAutoCompleteTextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            ((CustomAutoCompleteTextView) view).setDrawableClickListener(null);
                        } else if (view instanceof LocalAutoComplete) {
                            ((LocalAutoComplete) view).setEnabled(false);
                        } else if (view instanceof EditText) {
                            String patternType = getPropertyOfWidget(widgetProperties, "text");
                            final String getPattern = getPropertyOfWidget(widgetProperties, "PATTERN");
                            // When the pattern contains "[0-9]", the field stays enabled but
                            // cannot take focus, and it is dimmed to 50 %. A tap hands the trimmed
                            // text to the dialer.
                            if (getPattern != null && getPattern.contains("[0-9]")) {
                                // Numeric pattern: tapping the field opens the phone dialer
                                ((EditText) view).setFocusable(false);
                                ((EditText) view).setLongClickable(false);
                                ((EditText) view).setEnabled(true);
                                ((EditText) view).setAlpha(0.5f);
                                ((EditText) view).setTextColor(ContextCompat.getColor(this, R.color.md_blue_800));

                                ((EditText) view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String phone = ((EditText) view).getText().toString().trim();
                                        // ACTION_DIAL only shows the number in the dialer, so no
                                        // call permission is needed.
                                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((EditText) view).getText().toString().trim()));
                                        startActivity(dialIntent);
                                    }
                                });
                            } else if (patternType != null && Patterns.WEB_URL.matcher(patternType).matches()) {
                                ((EditText) view).setFocusable(false);
                                ((EditText) view).setClickable(true);
                                ((EditText) view).setLongClickable(false);
                                ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT |
                                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                            } else {
                                ((EditText) view).setEnabled(false);
                                ((EditText) view).setTextColor(ContextCompat.getColor(this, R.color.md_black_1000));
                            }
                        } else if (view instanceof RatingBar) {
                            ((RatingBar) view).setEnabled(false);
                        } else if (view instanceof CheckBox) {
                            ((CheckBox) view).setEnabled(false);
                        } else if (view instanceof DatePicker) {
                            ((DatePicker) view).setEnabled(false);
                        } else if (view instanceof TimePicker) {
                            ((TimePicker) view).setEnabled(false);
                        } else if (view instanceof RadioGroup) {
                            ((RadioGroup) view).setEnabled(false);
                        } else if (view instanceof ContactsCompletionView) {
                            ((ContactsCompletionView) view).setEnabled(false);
                        } else if (view instanceof ScanWidget) {
                            ((ScanWidget) view).setEnable(false);
                        } else if (view instanceof UploadFileWidget) {
                            ((UploadFileWidget) view).setEnable(false);
                        } else if (view instanceof LocationCaptureWidget) {
                            ((LocationCaptureWidget) view).setEnable(false);
                        } else if (view instanceof MultiChoiceListLayout) {
                            ((MultiChoiceListLayout) view).setEnabled(false);
                        }
                    }
                    break;

                case "FILETYPE":
                    if (view instanceof Button) {
                        view.setBackgroundResource(R.drawable.button_borders_primary);
                        ((Button) view).setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        ((Button) view).setAllCaps(false);
                        ((Button) view).setGravity(Gravity.LEFT);
                        ((Button) view).setGravity(Gravity.CENTER_VERTICAL);

                        for (i = 0; i < values.length; i++) {
                            if (values[i].equals("show_caption")) {
                                isImageUploadWithCation = true;
                                break;
                            }
                        }

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // On click the button takes the id values[1].hashCode(), using the
                                // same scheme as ID.
                                view.setId(values[1].hashCode());
                                if (values[0].equals("image/*")) {
                                    imageButtonId = values[1];
                                    Intent intent = new Intent(thisActivity, PermissionManagerActivity.class);
                                    intent.putExtra("permissionNames", new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                    intent.putExtra("message", "Camera and Storage access is required to take photos and store them on device.");
                                    intent.putExtra("type", values[0]);
                                    intent.putExtra("id", values[1]);
                                    startActivityForResult(intent, 201);
                                } else if (values[0].equals("file/*")) {
                                    imageButtonId = values[1];
                                    Intent intent = new Intent(thisActivity, PermissionManagerActivity.class);
                                    intent.putExtra("permissionNames", new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                    intent.putExtra("message", "Camera and Storage access is required to take photos, pick and store files on device.");
                                    intent.putExtra("type", values[0]);
                                    startActivityForResult(intent, 206);
                                }
                            }
                        });
                    }
                    break;

                case "CONTACTTYPE":
                    if (view instanceof CustomEditText) {
                        // The id comes from the CONTACTTYPE value, replacing any id set by ID
                        // earlier in the list.
                        view.setId(value.hashCode());
                        ((CustomEditText) view).setSingleLine(true);
                        ((CustomEditText) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_contact_phone, 0);
                        ((CustomEditText) view).setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                            @Override
                            public void onClick(DrawablePosition target) {
                                switch (target) {
                                    case RIGHT:
                                        // The id of the field being filled is stored first, so the
                                        // result of request 208 knows where the contact goes.
                                        currentContactPickerClickedId = value;
                                        Intent intent = new Intent(thisActivity, PermissionManagerActivity.class);
                                        intent.putExtra("permissionNames", new String[]{Manifest.permission.READ_CONTACTS});
                                        intent.putExtra("message", "Phone contact access required to read contacts");
                                        startActivityForResult(intent, 208);
                                        break;

                                    default:
                                        break;
                                }
                            }

                        });
                    }
                    break;

                case "IDTYPE":
                    if (view instanceof Button) {
                        view.setBackgroundResource(R.drawable.button_primary_light);
                        ((Button) view).setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(thisActivity, ScanIdentityActivity.class);
                                // values[0] is the id passed to the identity scanner. Its result
                                // returns with code 912.
                                intent.putExtra("id", values[0]);
                                startActivityForResult(intent, 912);
                            }
                        });
                    }
                    break;

                case "ISBNTYPE":
                    if (view instanceof Button) {
                        view.setBackgroundResource(R.drawable.button_primary_light);
                        ((Button) view).setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(thisActivity, GetBarcodeActivity.class);
                                // values[0] is the id passed to the barcode screen. Its result
                                // returns with code 917.
                                intent.putExtra("id", values[0]);
                                startActivityForResult(intent, 917);
                            }
                        });
                    }
                    break;

                case "METADATA":
                    // value must be JSON with url, method and jsondata. Any missing key throws,
                    // and all listeners below are skipped.
                    if (view instanceof ContactsCompletionView) {
                        ((ContactsCompletionView) view).setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        ((ContactsCompletionView) view).setTextSize(19);
                        ((ContactsCompletionView) view).allowDuplicates(false);
                        ((ContactsCompletionView) view).allowCollapse(false);

                        try {
                            JSONObject jsonMetaData = new JSONObject(value);
                            ((ContactsCompletionView) view).setUrl(jsonMetaData.getString("url"));
                            ((ContactsCompletionView) view).setMethod(jsonMetaData.getString("method"));
                            ((ContactsCompletionView) view).setJsonData(jsonMetaData.getJSONObject("jsondata"));

                            // The handler is created here on the UI thread and shared with the
                            // listeners below, so removeCallbacks can cancel a pending search.
                            final Handler handler = new Handler();
                            final Runnable runnable = new Runnable() {
                                public void run() {
                                    isTyping = false;
                                    toolbar_progress_spinner.setVisibility(View.VISIBLE);
                                    JSONObject jsonObject = ((ContactsCompletionView) view).getJsonData();

                                    // Each run replaces AdditionalGroupIds with the arrayOfValues
                                    // gathered from the widgets named by SEND_WIDGETS_VALUE. If
                                    // none are returned, the key is removed.
                                    if (((ContactsCompletionView) view).getSendOtherWidgetsValue() != null && ((ContactsCompletionView) view).getSendOtherWidgetsValue().length > 0) {
                                        try {
                                            // Get the value of other textboxes
                                            JSONObject jsonObjectNew = getSelectedInputValues(((ContactsCompletionView) view).getSendOtherWidgetsValue(), false);

                                            if (jsonObject.has("AdditionalGroupIds")) {
                                                jsonObject.remove("AdditionalGroupIds");
                                            }
                                            if (jsonObjectNew.has("arrayOfValues")) {
                                                jsonObject.put("AdditionalGroupIds", jsonObjectNew.getJSONArray("arrayOfValues"));
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    String url = ((ContactsCompletionView) view).getUrl();
                                    // The method defaults to GET when none is set.
                                    String method = ((ContactsCompletionView) view).getMethod() != null ? ((ContactsCompletionView) view).getMethod() : "GET";
                                    Uri uri = Uri.parse(url);
                                    String data = null;
                                    try {
                                        // searchQuery is joined with "?" when the URL has no query
                                        // yet, otherwise with "&". It is UTF-8 form-encoded, so
                                        // "/search" with "ann lee" becomes
                                        // "/search?searchQuery=ann+lee".
                                        if (uri.getQueryParameterNames().size() == 0) {
                                            url = url.concat("?searchQuery=").concat(URLEncoder.encode(jsonObject.getString("searchQuery"), "UTF-8"));
                                        } else {
                                            url = url.concat("&searchQuery=").concat(URLEncoder.encode(jsonObject.getString("searchQuery"), "UTF-8"));
                                        }

                                        // For POST the whole jsondata object is also sent as the
                                        // body. The query stays in the URL as well.
                                        if (method.equals("POST")) {
                                            data = jsonObject.toString();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    TwigmeAPI.fetch(thisActivity, url, method, data, true, new TwigmeAPI.IAPICallback() {
                                        @Override
                                        public void success(TwigmeAPI.CallResult result) {
                                            try {
                                                List<SearchSuggestionModel> searchSuggestionModels = new ArrayList<>();
                                                // The expected response is data.elements[], each
                                                // element with title, subtitle, imgurl and select. A
                                                // missing field aborts the whole list, and the old
                                                // adapter stays in place.
                                                JSONObject jsonObject = new JSONObject(result.getResponseText());
                                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("elements");
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
                                                    String title = jsonArrayObject.getString("title");
                                                    String subtitle = jsonArrayObject.getString("subtitle");
                                                    String imgurl = jsonArrayObject.getString("imgurl");
                                                    String select = jsonArrayObject.getString("select");
                                                    searchSuggestionModels.add(new SearchSuggestionModel(title, subtitle, imgurl, select));
                                                }

                                                // This keeps the last parsed response per widget id,
                                                // so later code can read the full data behind a
                                                // token.
                                                if (multiAutoCompleteTextViewMapping.containsKey(view.getId())) {
                                                    multiAutoCompleteTextViewMapping.remove(view.getId());
                                                }

                                                multiAutoCompleteTextViewMapping.put(view.getId(), jsonObject);

                                                AutoCompleteTextViewAdapter adapter = new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, searchSuggestionModels);
                                                ((ContactsCompletionView) view).setAdapter(adapter);
                                                ((ContactsCompletionView) view).setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
                                                if (!((ContactsCompletionView) view).isPopupShowing()) {
                                                    ((ContactsCompletionView) view).showDropDown();
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            // The progress spinner is hidden even when parsing
                                            // fails, because the parse error is caught above.
                                            toolbar_progress_spinner.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void failure(TwigmeAPI.CallResult result) {
                                            toolbar_progress_spinner.setVisibility(View.GONE);
                                            // String concatenation turns a null failure message
                                            // into the text "null" instead of throwing.
                                            Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                        }
                                    });
                                }
                            };

                            // Allow user typing
                            if (!hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
                                ((ContactsCompletionView) view).addTextChangedListener(new MyTextWatcher(((ContactsCompletionView) view)) {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        String currentText = s.toString();
                                        handler.removeCallbacks(runnable);
                                        // Two or more non-blank characters are needed. Shorter
                                        // text clears the hint and stops the typing state.
                                        if (currentText.trim().length() > 1) {
                                            // The search term is the text after the last comma.
                                            // The string is reversed, cut at the first comma and
                                            // reversed back. For "Ann, Bob Le": reversed "eL boB
                                            // ,nnA", cut to "eL boB ", restored and trimmed to
                                            // "Bob Le".
                                            String lastCommaText = new StringBuilder(currentText).reverse().toString().trim();
                                            int indexOf = lastCommaText.indexOf(",");
                                            if (indexOf != -1) {
                                                lastCommaText = lastCommaText.substring(0, indexOf);
                                            }
                                            // A fragment of one character is left unreversed, but
                                            // it then fails the length check below and starts no
                                            // search.
                                            if (lastCommaText.length() > 1) {
                                                lastCommaText = new StringBuilder(lastCommaText).reverse().toString().trim();
                                            }
                                            handler.removeCallbacks(runnable);
                                            if (lastCommaText.trim().length() > 1) {
                                                try {
                                                    // The query is stored in the view's jsondata rather
                                                    // than passed along, because the shared runnable
                                                    // reads searchQuery from there when it fires.
                                                    JSONObject jsonDataObject = (getContactsCompletionParentView().getJsonData() != null ? getContactsCompletionParentView().getJsonData() : new JSONObject());
                                                    jsonDataObject.put("searchQuery", lastCommaText);
                                                    getContactsCompletionParentView().setJsonData(jsonDataObject);
                                                    handler.postDelayed(runnable, 1000);
                                                    if (!isTyping) {
                                                        isTyping = true;
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        } else {
                                            ((ContactsCompletionView) view).setHint("");
                                            isTyping = false;
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                            }

                            // When Field Take foucus Action
                            if (hasPropertyOfWidget(widgetProperties, "ON_CLICK_AUTO_SEARCH", true)) {
                                ((ContactsCompletionView) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        // On focus with an empty field, an empty-query search runs
                                        // after 1000 ms.
                                        if (hasFocus && ((ContactsCompletionView) v).getText().toString().trim().length() == 0) {
                                            try {
                                                JSONObject jsonDataObject = (((ContactsCompletionView) v).getJsonData() != null ? ((ContactsCompletionView) v).getJsonData() : new JSONObject());
                                                jsonDataObject.put("searchQuery", "");
                                                ((ContactsCompletionView) v).setJsonData(jsonDataObject);
                                                handler.postDelayed(runnable, 1000);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }

                            if (hasPropertyOfWidget(widgetProperties, "ON_CLICK_AUTO_SEARCH", true)) {
                                ((ContactsCompletionView) view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (((ContactsCompletionView) v).getText().toString().trim().length() == 0
                                                && !isPerforinOnCLickAutoSearch) {
                                            try {
                                                isPerforinOnCLickAutoSearch = true;
                                                try {
                                                    JSONObject jsonDataObject = (((ContactsCompletionView) v).getJsonData() != null ? ((ContactsCompletionView) v).getJsonData() : new JSONObject());
                                                    jsonDataObject.put("searchQuery", "");
                                                    ((ContactsCompletionView) v).setJsonData(jsonDataObject);
                                                    handler.postDelayed(runnable, 1000);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                handler.postDelayed(runnable, 1000);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // Any JSON error in the metadata leaves this widget without search
                            // listeners.
                            Log.e("TwigMe", "JSON syntax error");
                            ex.printStackTrace();
                        }

                    } else if (view instanceof CustomAutoCompleteTextView) {
                        ((CustomAutoCompleteTextView) view).setThreshold(1);
                        try {
                            JSONObject jsonMetaData = new JSONObject(value);
                            // The helper carries this widget's ID and ONCLICKURL through the
                            // request. It comes back in the result, so every suggestion can fire
                            // the same on-click URL.
                            APILocalHelper apiLocalHelper = new APILocalHelper();
                            ((CustomAutoCompleteTextView) view).setUrl(jsonMetaData.getString("url"));
                            ((CustomAutoCompleteTextView) view).setMethod(jsonMetaData.getString("method"));
                            ((CustomAutoCompleteTextView) view).setJsonData(jsonMetaData.getJSONObject("jsondata"));

                            // All properties are scanned again here. If ID or ONCLICKURL appears
                            // more than once, the last one wins.
                            for (InputWidgetDataModel.WidgetProperties property : widgetProperties) {
                                String propertyName = property.getName().toUpperCase();
                                String propertyValue = property.getValue();
                                String[] propertyValues = property.getValues();
                                InputWidgetDataModel.WidgetMetadata[] propertyMetadata = property.getMetadata();

                                if (propertyName.equalsIgnoreCase("ID")) {
                                    apiLocalHelper.setOnClickId(propertyValue);
                                }

                                if (propertyName.equalsIgnoreCase("ONCLICKURL")) {
                                    apiLocalHelper.setOnClickUrl(propertyValue);
                                }
                            }

                            final Handler handler = new Handler();
                            final Runnable runnable = new Runnable() {
                                public void run() {
                                    isTyping = false;
                                    toolbar_progress_spinner.setVisibility(View.VISIBLE);
                                    JSONObject jsonObject = ((CustomAutoCompleteTextView) view).getJsonData();

                                    if (((CustomAutoCompleteTextView) view).getSendOtherWidgetsValue() != null && ((CustomAutoCompleteTextView) view).getSendOtherWidgetsValue().length > 0) {
                                        try {
                                            // Get the value of other textboxes
                                            JSONObject jsonObjectNew = getSelectedInputValues(((CustomAutoCompleteTextView) view).getSendOtherWidgetsValue(), true);

                                            // Now merge old and new together into one jsonObject
                                            JSONObject jsonObjectMerged = new JSONObject();
                                            // Keys gathered from other widgets are copied after
                                            // the widget's own jsondata, so a shared key takes the
                                            // other widget's value. The merge builds a new object,
                                            // so the stored jsondata is left unchanged.
                                            Iterator<String> keys = jsonObject.keys();
                                            Iterator<String> keysNew = jsonObjectNew.keys();

                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                jsonObjectMerged.put(key, jsonObject.get(key));
                                            }

                                            while (keysNew.hasNext()) {
                                                String key = keysNew.next();
                                                jsonObjectMerged.put(key, jsonObjectNew.get(key));
                                            }

                                            // Assaign jsonObject with merged one
                                            jsonObject = jsonObjectMerged;
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    String url = ((CustomAutoCompleteTextView) view).getUrl();
                                    String method = ((CustomAutoCompleteTextView) view).getMethod() != null ? ((CustomAutoCompleteTextView) view).getMethod() : "GET";
                                    Uri uri = Uri.parse(url);
                                    String data = null;
                                    try {
                                        if (uri.getQueryParameterNames().size() == 0) {
                                            url = url.concat("?searchQuery=").concat(URLEncoder.encode(jsonObject.getString("searchQuery"), "UTF-8"));
                                            // sendAll=true is appended whenever the key is
                                            // present, whatever its value. The focus and click
                                            // handlers add it when typing is not allowed.
                                            if (jsonObject.has("sendAll"))
                                                url = url.concat("&sendAll=true");
                                        } else {
                                            url = url.concat("&searchQuery=").concat(URLEncoder.encode(jsonObject.getString("searchQuery"), "UTF-8"));
                                            if (jsonObject.has("sendAll"))
                                                url = url.concat("&sendAll=true");
                                        }

                                        if (method.equals("POST")) {
                                            data = jsonObject.toString();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    TwigmeAPI.fetch(thisActivity, -1L, url, method, data, true, apiLocalHelper, new TwigmeAPI.IAPICallback() {
                                        @Override
                                        public void success(final TwigmeAPI.CallResult result) {
                                            try {
                                                // The click guard is cleared as soon as a response
                                                // arrives, and again in failure, so a later click
                                                // can start a new search.
                                                isPerforinOnCLickAutoSearch = false;
                                                List<SearchSuggestionModel> searchSuggestionModels = new ArrayList<>();
                                                JSONObject jsonObject = new JSONObject(result.getResponseText());
                                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("elements");
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
                                                    String title = jsonArrayObject.getString("title");
                                                    String subtitle = jsonArrayObject.getString("subtitle");
                                                    String imgurl = jsonArrayObject.getString("imgurl");
                                                    String select = jsonArrayObject.getString("select");
                                                    // Without a helper in the result, suggestions carry
                                                    // no on-click data, and picking one fires no URL.
                                                    searchSuggestionModels.add(result.getApiLocalHelper() != null ? new SearchSuggestionModel(title, subtitle, imgurl, select, result.getApiLocalHelper().getOnClickUrl(), result.getApiLocalHelper().getOnClickId()) : new SearchSuggestionModel(title, subtitle, imgurl, select));
                                                }
                                                if (autoCompleteTextViewMapping.containsKey(view.getId())) {
                                                    autoCompleteTextViewMapping.remove(view.getId());
                                                }

                                                autoCompleteTextViewMapping.put(view.getId(), jsonObject);

                                                AutoCompleteTextViewAdapter adapter = new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, searchSuggestionModels);
                                                ((CustomAutoCompleteTextView) view).setAdapter(adapter);

                                                if (!((CustomAutoCompleteTextView) view).isPopupShowing()) {
                                                    ((CustomAutoCompleteTextView) view).showDropDown();
                                                }

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            toolbar_progress_spinner.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void failure(TwigmeAPI.CallResult result) {
                                            isPerforinOnCLickAutoSearch = false;
                                            toolbar_progress_spinner.setVisibility(View.GONE);
                                            Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                        }
                                    });
                                }
                            };

                            ((CustomAutoCompleteTextView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View selectedView, int i, long l) {
                                    if (adapterView.getAdapter() != null) {
                                        SearchSuggestionModel searchSuggestionModel = (SearchSuggestionModel) adapterView.getAdapter().getItem(i);
                                        String selectText = searchSuggestionModel.getSelect();
                                        ((CustomAutoCompleteTextView) view).setTag(selectText);
                                        ((CustomAutoCompleteTextView) view).setSearchSuggestionModel(searchSuggestionModel);

                                        // Both the URL and the id must be present to fire the
                                        // on-click request.
                                        if (searchSuggestionModel.getOnClickUrl() != null && searchSuggestionModel.getOnClickId() != null) {
                                            handleOnClickURL(searchSuggestionModel.getOnClickUrl(), searchSuggestionModel.getOnClickId(), selectedView);
                                        }

                                        if (tableCardsViews.size() > 0) {
                                            tableCardUpfrontWidgetChanged(view);
                                        }

                                    }
                                    handler.removeCallbacks(runnable);
                                }
                            });

                            // Allow user typing
                            if (!hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
                                ((CustomAutoCompleteTextView) view).addTextChangedListener(new MyTextWatcher((CustomAutoCompleteTextView) view) {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        // While isPerformInitialAutoSearch is false, one text
                                        // change is swallowed and the flag is set. That change is
                                        // typically the text put in by DEFAULT or saved data, so
                                        // it neither clears the selection nor starts a search.
                                        if (!getParentView().isPerformInitialAutoSearch()) {
                                            getParentView().setPerformInitialAutoSearch(true);
                                            return;
                                        }

                                        // Every later change clears the selected suggestion,
                                        // including the change made by picking a dropdown item.
                                        // AutoCompleteTextView replaces the text before it calls
                                        // the item click listener, and that listener sets the
                                        // model again.
                                        getParentView().setSearchSuggestionModel(null);

                                        // isPerformingCompletion is true while a dropdown pick
                                        // replaces the text, so a pick never starts a new search.
                                        if (getParentView().isPerformingCompletion()) { // Text set by selecting a dropdown item
                                            return;
                                        }

                                        String currentText = s.toString();
                                        handler.removeCallbacks(runnable);

                                        // At least two non-blank characters are needed to search.
                                        // The tag holds the last picked "select" value and is
                                        // cleared on any edit, so edited text is never paired with
                                        // a stale selection.
                                        if (currentText.trim().length() > 1) {
                                            try {
                                                JSONObject jsonDataObject = (getParentView().getJsonData() != null ? getParentView().getJsonData() : new JSONObject());
                                                jsonDataObject.put("searchQuery", currentText);
                                                getParentView().setJsonData(jsonDataObject);
                                                // This is a debounce. Every change cancels the
                                                // pending runnable and posts it again, so the
                                                // request goes out 1000 ms after the last qualifying
                                                // keystroke.
                                                handler.postDelayed(runnable, 1000);
                                                if (!isTyping) {
                                                    isTyping = true;
                                                }
                                                getParentView().setTag(null);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            // Short text also drops the stored selection value.
                                            getParentView().setTag(null);
                                            isTyping = false;
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                            }

                            // When Field Take foucus Action
                            if (hasPropertyOfWidget(widgetProperties, "ON_CLICK_AUTO_SEARCH", true)) {
                                ((CustomAutoCompleteTextView) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        // On focus, an empty-query search runs after 100 ms. When
                                        // typing is not allowed, sendAll is added so the URL asks
                                        // for every entry.
                                        if (hasFocus) {
                                            try {
                                                JSONObject jsonDataObject = (((CustomAutoCompleteTextView) v).getJsonData() != null ? ((CustomAutoCompleteTextView) v).getJsonData() : new JSONObject());
                                                jsonDataObject.put("searchQuery", "");
                                                if (!((CustomAutoCompleteTextView) v).isTypingAllowed()) {
                                                    jsonDataObject.put("sendAll", true);
                                                }
                                                ((CustomAutoCompleteTextView) v).setJsonData(jsonDataObject);
                                                handler.postDelayed(runnable, 100);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }

                            if (hasPropertyOfWidget(widgetProperties, "ON_CLICK_AUTO_SEARCH", true)) {
                                ((CustomAutoCompleteTextView) view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                            try {
                                                // The guard stops repeated clicks from queuing more
                                                // requests while one is pending. The
                                                // CustomAutoCompleteTextView search callbacks clear
                                                // it.
                                                if (!isPerforinOnCLickAutoSearch) {
                                                    isPerforinOnCLickAutoSearch = true;
                                                    try {
                                                        JSONObject jsonDataObject = (((CustomAutoCompleteTextView) v).getJsonData() != null ? ((CustomAutoCompleteTextView) v).getJsonData() : new JSONObject());
                                                        jsonDataObject.put("searchQuery", "");
                                                        if (!((CustomAutoCompleteTextView) v).isTypingAllowed()) {
                                                            jsonDataObject.put("sendAll", true);
                                                        }
                                                        ((CustomAutoCompleteTextView) v).setJsonData(jsonDataObject);
                                                        handler.postDelayed(runnable, 100);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // Any JSON error in the metadata leaves this widget without search
                            // listeners.
                            Log.e("TwigMe", "JSON syntax error");
                            ex.printStackTrace();
                        }
                    }
                    break;

                case "RESETPASSWORDTYPE":
                    if (view instanceof Button) {
                        view.setBackgroundResource(R.drawable.button_primary_light);
                        ((Button) view).setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The button only starts the password reset; no values are read
                                // here.
                                submitPasswordReset();
                            }
                        });
                    }
                    break;

            }
        }

        // Widgets with no DEFAULT property still take their saved value, for this childIndex and
        // table card, unless they are hidden.
        if (!valueFound && autoSavedData != null && !hasPropertyOfWidget(widgetProperties, "hidden", true)) {
            if (checkKeyExistInAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), childIndex)) {
                setWidgetToDefaulValues(view, getDefaultValueFromAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), childIndex, tableCardId), widgetProperties);
            }
        }

        // When the interaction lists showDefault ids, a widget is visible only if its label is in
        // that list. This runs last, so it overrides HIDDEN and any earlier visibility.
        if (inputWidgetDataSource.getInteractionAttributes() != null && inputWidgetDataSource.getInteractionAttributes().widgetDependency != null) {
            if (inputWidgetDataSource.getInteractionAttributes().widgetDependency.showDefault != null && inputWidgetDataSource.getInteractionAttributes().widgetDependency.showDefault.size() > 0) {
                // Widgets inside an ExpandableLinearLayout skip the whole showDefault step,
                // including the change listeners registered below.
                if (containerView instanceof ExpandableLinearLayout) {
                    return;
                }
                boolean showWidget = false;
                for (String id : inputWidgetDataSource.getInteractionAttributes().widgetDependency.showDefault) {
                    // Null ids in the showDefault list are skipped.
                    if (id == null)
                        continue;
                    String label = getPropertyOfWidget(widgetProperties, "label");
                    if (label != null && id.equals(label)) {
                        showWidget = true;
                        break;
                    }
                }

                if (showWidget) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }

                // Radio groups, check boxes and rating bars get change listeners with no URL or
                // properties while the showDefault list is in effect.
                if (view instanceof RadioGroup) {
                    setOnRadioChangeListener(view, null, null);
                } else if (view instanceof CheckBox) {
                    setOnCheckChangeListener(view, null, null);
                } else if (view instanceof RatingBar) {
                    setOnRatingChangeListener((RatingBar) view);
                }
            }
        }
    }

}
