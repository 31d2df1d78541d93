package me.twig.twigme.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.InputWidgetDataModel.WidgetProperties;
import me.twig.twigme.models.WidgetDependencyModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InteractionActivity
        extends BaseActivity {

    /**
     * View to maintain mapping of Widget's properties.
     */
    final Map<View, Map<String, WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();

    /**
     * ScrollView to auto scroll the interact screen
     */
    private ScrollView sv;

    /**
     * tl: TableLayout instance to show widgets.
     */
    private static TableLayout tl;

    /**
     * First widget added to the screen, used as the auto scroll target.
     */
    private View firstView;

    /**
     * Activity used to show messages
     */
    Activity thisActivity;

    /**
     * A single spacer row, created on first use and reused for later clicks.
     */
    TableRow dummySpaceTableRow;

    /**
     * Scratch list of views to remove for one onClick parent; it is refilled on each call.
     */
    ArrayList<View> arrOnClickDeleteChildViews;

    /**
     * toolbar_progress_spinner: View reference to the ProgressBar Spinner
     * which will be shown till the calls are working on
     * the background.
     */
    ProgressBar toolbar_progress_spinner;

    InputWidgetDataSource inputWidgetDataSource;

    final JSONObject jsonObject = new JSONObject();

    /**
     * Set from the latest onClick response; null means scroll to the clicked widget.
     */
    String autoScrollDirection;


    /*****************************************  NETWORKING CALLS [On Click Interaction] *********************************************/

    private void handleOnClickURL(final String onClickURL, final String parentId, final View parent) {
        try {
            // With a null URL or parentId, no request is sent.
            if (onClickURL == null || parentId == null)
                Utils.showToast(this, null);
            else {
                showScanProgress(true);
                // The POST body is the JSON of all current input values.
                TwigmeAPI.fetch(getApplicationContext(), onClickURL, "POST", getAllInputValues(false).toString(), false, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult result) {
                        // Reset on every response so a direction from an earlier click does not
                        // carry over. A body that fails to parse also leaves it null.
                        autoScrollDirection = null;
                        try {
                            JSONObject jasonResult = new JSONObject(result.getResponseText());
                            if (jasonResult.has("autoScrollDirection")) {
                                autoScrollDirection = jasonResult.getString("autoScrollDirection");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showScanProgress(false);
                        // Old dependants of this parent are removed before the duplicate check, so
                        // their formElementIds are gone from the map and the same widgets can be
                        // added again from the new response.
                        removeExistingOnClickDependantWidgets(parentId);
                        Gson gson = new Gson();
                        final InputWidgetDataSource onClickDataSource = (InputWidgetDataSource) gson.fromJson(result.getResponseText(), InputWidgetDataSource.class);
                        // Drops incoming widgets whose formElementId matches a widget already on
                        // screen. Widgets without a formElementId are always added.
                        final InputWidgetDataSource onClickDataSourceToAdd = checkDuplicateWidgetsAfterOnClick(onClickDataSource);
                        generateAndAddwidgetsOnScreen(onClickDataSourceToAdd);

                        // A spacer row is appended so the scroll view has content below the new
                        // widgets and can bring them to the top.
                        if (autoScrollDirection != null) {
                            /* creating dummy space so that scroll view can work */
                            addDummyWidgetSpaceForScroll();
                        }

                        //Scroll to top or bottom of new linked widget
                        if (onClickDataSourceToAdd != null && onClickDataSourceToAdd.inputs != null && onClickDataSourceToAdd.inputs.length > 0) {
                            // Posted so the scroll runs after the next layout pass; before that
                            // the new widgets have no measured position and getTop or getBottom
                            // would not give their final place.
                            sv.post(new Runnable() {
                                @Override
                                public void run() {
                                    // TOP and BOTTOM are matched ignoring case. Any other
                                    // direction, or no firstView, scrolls to the bottom of the
                                    // widget that was clicked.
                                    if (firstView != null && autoScrollDirection != null) {
                                        if (autoScrollDirection.toUpperCase().equals("TOP")) {
                                            sv.smoothScrollTo(0, firstView.getTop());

                                        } else if (autoScrollDirection.toUpperCase().equals("BOTTOM")) {
                                            sv.smoothScrollTo(0, firstView.getBottom());

                                        } else {
                                            sv.smoothScrollTo(0, parent.getBottom());

                                        }
                                    } else {
                                        sv.smoothScrollTo(0, parent.getBottom());

                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult result) {
                        toolbar_progress_spinner.setVisibility(View.GONE);
                        // A null failure message is shown as the text "null".
                        Utils.showToast(thisActivity, "" + result.getFailureMessage());
                        showScanProgress(false);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void addDummyWidgetSpaceForScroll() {
        // Remove Dummy Table row
        if (dummySpaceTableRow != null) {
            // The existing spacer is removed and added back so it stays the last row of the table.
            tl.removeView(dummySpaceTableRow);
        } else {
            dummySpaceTableRow = new TableRow(this);
        }
        dummySpaceTableRow.setLayoutParams(new TableRow.LayoutParams());
        TextView dummyTextView = new TextView(this);
        // Height is 500 times the integer part of the pixel density: density 3.0 gives 1500 px and
        // 2.75 gives 1000 px.
        dummyTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) Utils.getPixelDensity(this) * 500));
        dummySpaceTableRow.addView(dummyTextView);
        tl.addView(dummySpaceTableRow);
    }

    /**
     * Filters the source in place and returns that same object. Null or empty inputs are returned
     * unchanged.
     */
    private InputWidgetDataSource checkDuplicateWidgetsAfterOnClick(InputWidgetDataSource onClickDataSource) {
        if (onClickDataSource.inputs != null && onClickDataSource.inputs.length != 0) {

            ArrayList<InputWidgetDataModel> arr = new ArrayList<InputWidgetDataModel>();
            for (int i = 0; i < onClickDataSource.inputs.length; i++) {
                InputWidgetDataModel onClickWidget = onClickDataSource.inputs[i];

                String onClickWidgetFormId = getPropertyOfWidget(onClickWidget.getProperties(), "formElementId");
                if (onClickWidgetFormId != null) {
                    boolean exist = false;
                    for (Map.Entry<View, Map<String, WidgetProperties>> wdigetView :
                            viewWidgetPropertiesMap.entrySet()) {
                        View view1 = wdigetView.getKey();
                        WidgetProperties[] widgetProperties = wdigetView.getValue().values().toArray(new WidgetProperties[wdigetView.getValue().size()]);
                        String widgetViewFormId = getPropertyOfWidget(widgetProperties, "formElementId");
                        if (widgetViewFormId != null && widgetViewFormId.equals(onClickWidgetFormId)) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        arr.add(onClickWidget);
                    }
                } else {
                    arr.add(onClickWidget);
                }

            }
            InputWidgetDataModel[] array = new InputWidgetDataModel[arr.size()];
            onClickDataSource.setInputs(arr.toArray(array));

            return onClickDataSource;
        } else {
            return onClickDataSource;
        }
    }

    private void removeExistingOnClickDependantWidgets(String parentId) {
        if (arrOnClickDeleteChildViews == null) {
            arrOnClickDeleteChildViews = new ArrayList<>();
        } else {
            arrOnClickDeleteChildViews.clear();
        }
        generateChildrenOfOnClickParent(parentId);
        // The list is cleared first, so each pass removes only the current parent's descendants.
        for (int i = 0; i < arrOnClickDeleteChildViews.size(); i++) {
            View view = arrOnClickDeleteChildViews.get(i);
            // The map entry goes first so later lookups and duplicate checks no longer see this
            // view.
            viewWidgetPropertiesMap.remove(view);
            // A spinner is removed together with its parent row from the table. A failure here is
            // logged so the remaining views are still removed.
            if (view instanceof Spinner || view instanceof SuperSpinner) {
                try {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    ViewGroup tableLayout = (ViewGroup) parent.getParent();
                    tableLayout.removeView(parent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Collects into arrOnClickDeleteChildViews every widget whose onClickParentId equals parentId.
     * A child that has its own onClickURL and id is a parent too, so its children are collected by
     * recursing on its id. The id check stops a widget that names itself as its own parent.
     */
    private void generateChildrenOfOnClickParent(String parentId) {
        for (Map.Entry<View, Map<String, WidgetProperties>> onClickWidget :
                viewWidgetPropertiesMap.entrySet()) {
            View view = onClickWidget.getKey();
            Map<String, WidgetProperties> properties = onClickWidget.getValue();
            WidgetProperties widgetOnClickParentId = properties.get("onClickParentId");

            if (widgetOnClickParentId == null || widgetOnClickParentId.getValue() == null)
                continue;
            // parentId must be non-null; a null value throws here.
            if (parentId.equals(widgetOnClickParentId.getValue())) {
                arrOnClickDeleteChildViews.add(view);

                WidgetProperties widgetOnClickURL = properties.get("onClickURL");
                if (widgetOnClickURL != null && widgetOnClickURL.getValue() != null) {
                    WidgetProperties widgetProperties = properties.get("id");
                    if (widgetProperties != null && widgetProperties.getValue() != null) {
                        if (!parentId.equalsIgnoreCase(widgetProperties.getValue()))
                            generateChildrenOfOnClickParent(widgetProperties.getValue());
                    }
                }
            }
        }
    }

    public void scrollToBottomOfWidget(final View view, final boolean isSpinner) {
        if (sv != null) {
            sv.post(new Runnable() {
                @Override
                public void run() {
                    if (isSpinner) {
                        // With isSpinner, the view's parent must be a TableRow; scrolling goes to
                        // that row's bottom.
                        sv.smoothScrollTo(0, ((TableRow) view.getParent()).getBottom());
                    } else {
                        sv.smoothScrollTo(0, view.getBottom());
                    }
                }
            });
        }
    }

    /*
    * Return value against ONCLICKURL key from properties of widget
    * */
    private String hasOnClickURL(WidgetProperties[] properties) {
        // The first name match ignoring case wins; returns null when there is none.
        for (int i = 0; i < properties.length; i++) {
            if (properties[i].getName().toUpperCase().equalsIgnoreCase("ONCLICKURL")) {
                return properties[i].getValue();
            }
        }
        return null;
    }

    private String getIdOfWidget(WidgetProperties[] properties) {
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                if (properties[i].getName().toUpperCase().equalsIgnoreCase("ID")) {
                    return properties[i].getValue();
                }
            }
        }
        return null;
    }

    /**
     * With checkTrue, the result is whether the first matching property's value equals TRUE
     * ignoring case; without it, only whether the property is present. Names and checked values
     * must be non-null.
     */
    private boolean hasPropertyOfWidget(WidgetProperties[] properties, String value, boolean checkTrue) {
        for (int i = 0; i < properties.length; i++) {
            String currentValue = properties[i].getName().toUpperCase();
            if (currentValue != null && currentValue.equalsIgnoreCase(value)) {
                if (checkTrue)
                    if (properties[i].getValue().toUpperCase().equals("TRUE"))
                        return true;
                    else
                        return false;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value of the first property whose name matches ignoring case, or null. The array
     * must be non-null.
     */
    public String getPropertyOfWidget(WidgetProperties[] properties, String value) {
        for (int i = 0; i < properties.length; i++) {
            String currentValue = properties[i].getName().toUpperCase();
            if (currentValue != null && currentValue.equalsIgnoreCase(value)) {
                return properties[i].getValue();
            }
        }
        return null;
    }

    public WidgetProperties[] setPropertyOfWidget(WidgetProperties[] strProperties, String key, String value) {

        Map<String, WidgetProperties> propertyMap = new HashMap<>();
        // Properties with the same exact name collapse to the last one. The returned order follows
        // the HashMap, not the input.
        for (WidgetProperties strPropObj : strProperties) {
            propertyMap.put(strPropObj.getName(), strPropObj);
        }

        boolean isKeysavedInProperties = false;
        for (WidgetProperties widgetProperty : strProperties) {

            if (widgetProperty.getName() != null && widgetProperty.getName().toUpperCase().equalsIgnoreCase(key)) {
                // Every property matching key ignoring case is updated in place, so the caller's
                // objects change too.
                widgetProperty.setValue(value);
                isKeysavedInProperties = true;
            }
        }

        if (!isKeysavedInProperties) {
            InputWidgetDataModel dataModel = new InputWidgetDataModel();
            WidgetProperties selectedProperties = dataModel.new WidgetProperties();
            selectedProperties.setName("default");
            selectedProperties.setValue(value);
            propertyMap.put(selectedProperties.getName(), selectedProperties);
        }

        WidgetProperties[] finalProperties = new WidgetProperties[propertyMap.size()];
        finalProperties = propertyMap.values().toArray(finalProperties);

        return finalProperties;
    }


    /**
     * Order of precedence: a dependency id, then an onClickURL, then the screen's widget
     * dependency map.
     */
    private void performLocalAutoCompleteClick(LocalAutoComplete selectedWidget, AutoCompleteTextViewAdapter instance, int position) {
        ((LocalAutoComplete) selectedWidget).setEnableDismissDropDown(true);
        ((LocalAutoComplete) selectedWidget).setText(instance.getItem(position).getDisplayText());
        ((LocalAutoComplete) selectedWidget).setSearchSuggestionModel(instance.getItem(position));
        ((LocalAutoComplete) selectedWidget).dismissDropDown();

        //Handle Dependency
        if (instance.getItem(position).getDep_id() != null) {
            if ((AutoCompleteTextViewAdapter) instance != null && ((AutoCompleteTextViewAdapter) instance).getItem(position).getDep_id() != null) {
                handleDependency(((AutoCompleteTextViewAdapter) instance).getItem(position).getDep_id());
            }
        } else if (instance.getItem(position).getOn_click_url() != null) {
            handleOnClickURL(instance.getItem(position).getOn_click_url(), instance.getItem(position).getParent_id(), (View) selectedWidget);
        } else if (getWidgetDependency() != null) {
            performWidgetDependency(instance.getItem(position).getDisplayText(), (View) selectedWidget, false);
        }
    }

    private void performWidgetDependency(String selectedValue, View widgetView, boolean isHide) {
        Map<String, WidgetDependencyModel.ElementShowHide> widgetDependencyMap = getWidgetDependency();
        String parentLabel = getPropertyOfWidget(getViewWidgetProperties(widgetView), "label");
        // The lookup key is "label:value", e.g. label "Country" with value "India" gives
        // "Country:India". If either part is null, nothing is shown or hidden.
        String key = "";
        if (parentLabel != null && selectedValue != null)
            key = parentLabel.concat(":").concat(selectedValue);
        else
            return;

        WidgetDependencyModel.ElementShowHide elementShowHide = widgetDependencyMap.get(key);

        // Hides run before shows, so a label in both lists ends up visible unless isHide is set.
        if (elementShowHide != null && elementShowHide.hideWidgets != null && elementShowHide.hideWidgets.size() > 0) {
            for (String widgetToHideLabel : elementShowHide.hideWidgets) {
                changeWidgetVisibility(widgetToHideLabel, false);
            }
        }

        if (elementShowHide != null && elementShowHide.showWidets != null && elementShowHide.showWidets.size() > 0) {
            for (String widgetToShowLabel : elementShowHide.showWidets) {
                if (isHide)
                    changeWidgetVisibility(widgetToShowLabel, false);
                else
                    changeWidgetVisibility(widgetToShowLabel, true);
            }
        }
    }

    /**
     * The view must be a key in viewWidgetPropertiesMap, otherwise this throws. The array order is
     * unspecified.
     */
    private WidgetProperties[] getViewWidgetProperties(View view) {
        Map<String, WidgetProperties> map = viewWidgetPropertiesMap.get(view);
        WidgetProperties[] widgetProperties = new WidgetProperties[map.size()];
        widgetProperties = map.values().toArray(widgetProperties);

        return widgetProperties;
    }

    private void changeWidgetVisibility(String label, boolean isShow) {
        ArrayList<View> views = getViewsFromProperty("label", label);
        if (views == null)
            return;
        for (View view :
                views) {
            if (isShow) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
                WidgetProperties[] currentProperties = getViewWidgetProperties(view);
                // Must run before setWidgetToDefaulValues, which replaces the value being read.
                String viewValue = getValueFromWidget(view, false);
                String defaultValue = getPropertyOfWidget(currentProperties, "default");
                setWidgetToDefaulValues(view, defaultValue, currentProperties);
                // The value is read before the reset so that the widgets this value had shown get
                // hidden as well. With isHide true, the show list is hidden instead, and the
                // hiding cascades down the chain.
                performWidgetDependency(viewValue, view, true);
            }
        }

    }

    /**
     * Returns null if any level is missing, so callers must check before use.
     */
    private Map<String, WidgetDependencyModel.ElementShowHide> getWidgetDependency() {
        if (inputWidgetDataSource.getInteractionAttributes() != null && inputWidgetDataSource.getInteractionAttributes().getWidgetDependency() != null && inputWidgetDataSource.getInteractionAttributes().getWidgetDependency().getWidgetMap() != null)
            return inputWidgetDataSource.getInteractionAttributes().getWidgetDependency().getWidgetMap();
        else
            return null;
    }


    /**
     * Only top-level keys are searched. A string is returned as is, an array as its JSON text, and
     * any other type or unparsable input gives null.
     */
    private String getExistInAutoSavedDataForWidget(String autoSavedJsonData, String widgetName) {
        try {
            JSONObject autoSavedJsonObject = new JSONObject(autoSavedJsonData);
            Iterator<String> keys = autoSavedJsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equals(widgetName)) {
                    String value = null;
                    if (autoSavedJsonObject.get(key) instanceof String) {
                        value = (String) autoSavedJsonObject.get(key);
                    }
                    if (value != null) {
                        return value;
                    } else {
                        try {
                            JSONArray array = null;
                            if (autoSavedJsonObject.get(key) instanceof JSONArray) {
                                array = (JSONArray) autoSavedJsonObject.get(key);
                            }
                            if (array != null) {
                                return array.toString();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True if widgetName is a top-level key, or a key inside RequestBody of the element at
     * parentPosition in any top-level array. A position out of range matches nothing nested.
     */
    private boolean checkKeyExistInAutoSavedData(String autoSavedJsonData, String widgetName, int parentPosition) {
        try {
            JSONObject autoSavedJsonObject = new JSONObject(autoSavedJsonData);
            Iterator<String> keys = autoSavedJsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equals(widgetName)) {
                    return true;
                } else {
                    try {
                        JSONArray array = null;
                        if (autoSavedJsonObject.get(key) instanceof JSONArray) {
                            array = (JSONArray) autoSavedJsonObject.get(key);
                        }
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                if (i == parentPosition) {
                                    JSONObject nestedJsonObject = null;
                                    if (array.getJSONObject(i).has("RequestBody")) {
                                        nestedJsonObject = array.getJSONObject(i).getJSONObject("RequestBody");
                                    }
                                    if (nestedJsonObject != null) {
                                        Iterator<String> nestedKeys = nestedJsonObject.keys();
                                        while (nestedKeys.hasNext()) {
                                            String nestedKey = (String) nestedKeys.next();
                                            if (nestedKey.equals(widgetName)) {
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A top-level string value wins. Otherwise, in each array, an element whose FormSubmissionID
     * equals formSubmissionId is searched, and failing that the element at parentPosition. The
     * first hit in key order is returned.
     */
    private String getDefaultValueFromAutoSavedData(String autoSavedJsonData, String widgetName, int parentPosition, String formSubmissionId) {
        try {
            JSONObject autoSavedJsonObject = new JSONObject(autoSavedJsonData);
            Iterator<String> keys = autoSavedJsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equals(widgetName)) {
                    String value = null;
                    if (autoSavedJsonObject.get(key) instanceof String) {
                        value = (String) autoSavedJsonObject.get(key);
                    }
                    if (value != null) {
                        return value;
                    }
                } else {
                    try {
                        JSONArray array = null;
                        if (autoSavedJsonObject.get(key) instanceof JSONArray) {
                            array = (JSONArray) autoSavedJsonObject.get(key);
                        }
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // The match uses equals on the stored object, so a numeric
                                // FormSubmissionID never matches the string formSubmissionId.
                                if (array.getJSONObject(i).has("FormSubmissionID") && array.getJSONObject(i).get("FormSubmissionID").equals(formSubmissionId)) {
                                    String nestedValue = searchWidgetValueInNestedForm(widgetName, array.getJSONObject(i));
                                    if (nestedValue != null)
                                        return nestedValue;
                                } else if (i == parentPosition) {
                                    String nestedValue = searchWidgetValueInNestedForm(widgetName, array.getJSONObject(i));
                                    if (nestedValue != null)
                                        return nestedValue;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * String values are returned directly, and Integer, Double and Float as their text. Long,
     * Boolean or nested values give null.
     */
    private String searchWidgetValueInNestedForm(String widgetName, JSONObject formObject) {
        try {
            JSONObject nestedJsonObject = null;
            if (formObject.has("RequestBody")) {
                nestedJsonObject = formObject.getJSONObject("RequestBody");
            }
            if (nestedJsonObject != null) {
                Iterator<String> nestedKeys = nestedJsonObject.keys();
                while (nestedKeys.hasNext()) {
                    String nestedKey = (String) nestedKeys.next();
                    if (nestedKey.equals(widgetName)) {
                        if (nestedJsonObject.get(nestedKey) instanceof String) {
                            return (String) nestedJsonObject.get(nestedKey);
                        } else if ((nestedJsonObject.get(nestedKey) instanceof Integer) || (nestedJsonObject.get(nestedKey) instanceof Double) || (nestedJsonObject.get(nestedKey) instanceof Float)) {
                            return (String.valueOf(nestedJsonObject.get(nestedKey)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
