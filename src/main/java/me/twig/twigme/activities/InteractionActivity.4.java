package me.twig.twigme.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.R;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomProgressSlider;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.TableRowAsCardWidget;
import me.twig.twigme.helpers.TimePickerCustom;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.InputWidgetDataModel.WidgetMetadata;
import me.twig.twigme.models.InputWidgetDataModel.WidgetProperties;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {
    InputWidgetDataSource inputWidgetDataSource;
    private ScrollView sv;
    Activity thisActivity;

    final Map<View, Map<String, WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    final Map<String, ArrayList<View>> tableViews = new HashMap<>();
    private Map<String, View> tableCardsViews = new HashMap<>();
    private Map<String, ArrayList<String>> tableHeaderMap = new HashMap<>();
    private Map<String, TableRowAsCardDetailsModel> tableCardDetailsMap = new HashMap<>();
    private boolean resetPasswordScreen;


    private void updateWidgetsAndTableCard(String actionUrl, final String cardTableId, String rowId) {
        // rowId must key a card in tableCardsViews, and cardTableId must have entries in both the
        // header map and the details map. Otherwise the lookups return null and the calls below
        // throw.
        if(tableCardsViews.size() > 0) {
            TableRowAsCardWidget tableCard = (TableRowAsCardWidget) tableCardsViews.get(rowId);
            ArrayList<String> headers = tableHeaderMap.get(cardTableId);
            TableRowAsCardDetailsModel tableRowAsCardDetailsModel = tableCardDetailsMap.get(cardTableId);

            /***** Updating widget values *****/
            for (int i = 0; i < tableCard.getColWidgets().size(); i++){
                View view = tableCard.getColWidgets().get(i);
                try {

                    // The JSON is parsed again for every column widget. A parse or conversion
                    // failure is printed and skips only that widget, including its property
                    // update.
                    JSONObject row = new JSONObject(actionUrl);
                    Iterator<String> iterator = row.keys();

                    /**
                     * JSON object
                     * key hash code = widget id
                     * value = widget value
                     * */

                    String key, value;
                    while(iterator.hasNext()) {
                        key = iterator.next();
                        value = row.getString(key);

                        // Widget ids are the hash codes of the JSON keys, so a key applies to the
                        // column widget whose id equals key.hashCode(). Only the first matching
                        // key is applied to each widget.
                        if(key.hashCode() == view.getId()) {
                            updateTableRowWidget(view, value);
                            updateViewWidgetProperties(view, value);
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /***** Update table card view *****/
            updateTableCardView(tableCard, tableCard.getColWidgets(), headers, tableRowAsCardDetailsModel);

            // The position is read when the runnable runs. A later call made before then
            // overwrites it, and both scrolls go to the newer card.
            smoothScrollToPosition = tableCard.getTop();
            sv.post(new Runnable() {
                @Override
                public void run() {
                    sv.smoothScrollTo(0, smoothScrollToPosition);
                }
            });
        }
    }

    int smoothScrollToPosition;

    /**
     * Sets the widget's displayed value from its string form
     * */
    private void updateTableRowWidget(View view, String value) {
        // The first matching instanceof branch wins, so each specific widget type must stay above
        // the generic TextView branch, which takes any TextView subclass not matched earlier.
        if(view instanceof CheckBox) {
            // Only the exact string "true" checks the box. Any other value, including null,
            // unchecks it.
            if("true".equals(value)) {
                ((CheckBox)view).setChecked(true);
            } else {
                ((CheckBox)view).setChecked(false);
            }
        } else if(view instanceof RadioGroup) {
            RadioGroup rg = (RadioGroup)view;
            int radioButtonCount = rg.getChildCount();
            View rbView;
            ArrayList<String> radioButtonValues = new ArrayList<>();
            for (int i = 0; i < radioButtonCount; i++){
                rbView = rg.getChildAt(i);
                if(rbView instanceof RadioButton) {
                    // A button is checked when its label equals the value, and the group keeps
                    // only the last match. With no match, the current selection is left unchanged.
                    if(((RadioButton)rbView).getText().equals(value)) {
                        rg.check(rbView.getId());
                    }
                }
            }
        } else if(view instanceof LocalAutoComplete) {
            LocalAutoComplete autoCompleteTextView = (LocalAutoComplete) view;
            AutoCompleteTextViewAdapter adapter = (AutoCompleteTextViewAdapter) autoCompleteTextView.getAdapter();
            if(adapter != null) {
                // Matching is on the return object, but the text shown is the display text. With
                // no adapter or no match, the widget is left untouched.
                for (SearchSuggestionModel searchSuggestionModel : adapter.getAllItems()) {
                    if(searchSuggestionModel.getReturnObject().equals(value)) {
                        autoCompleteTextView.setText(searchSuggestionModel.getDisplayText());
                        autoCompleteTextView.setAfterTextChange(false);
                        autoCompleteTextView.setSearchSuggestionModel(searchSuggestionModel);
                        break;
                    }
                }
            }
        } else if(view instanceof ScanWidget) {
            ScanWidget scanWidget = (ScanWidget) view;
            scanWidget.setDefaultValue(value);
            scanWidget.setScanValueText(value);
        } else if(view instanceof UploadFileWidget) {
            UploadFileWidget uploadFileWidget = (UploadFileWidget) view;
            uploadFileWidget.resetView();
            uploadFileWidget.setDefaultValue(value);
        } else if(view instanceof LocationCaptureWidget) {
            // The literal string "null" clears the capture model just as a real null does.
            // setDefaultValue still receives the raw value.
            if(value == null || value.equals("null")) {
                ((LocationCaptureWidget)view).setFormLocationCaptureModel(null);
            }
            ((LocationCaptureWidget)view).setDefaultValue(value);
        } else if (view instanceof DateTimePicker) {
            final Calendar calendar = Calendar.getInstance();
            final TimeZone timeZone = calendar.getTimeZone();

            // The incoming value is "yyyy-MM-dd HH:mm:ss" and is shown as "dd-MM-yyyy HH:mm:ss"
            // through the local-time conversion.
            String dateString = Utils.convertDateTimeLocal(value, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss");
            ((DateTimePicker) view).setText(dateString);
        } else if (view instanceof DatePickerCustom) {
            String dateString = value;
            // Null or blank values show an empty field instead of being passed to the date
            // conversion.
            if(value != null && value.trim().length() > 0) {
                dateString = Utils.convertDateTime(value, "yyyy-MM-dd", "dd-MM-yyyy");
                ((DatePickerCustom) view).setText(dateString);
            } else {
                ((DatePickerCustom) view).setText("");
            }

        } else if (view instanceof TimePickerCustom) {
            String timeString = value;
            ((TimePickerCustom) view).setText(timeString);
        } else if(view instanceof CustomProgressSlider) {
            ((CustomProgressSlider)view).getProgressSeekBar().setProgress(Integer.parseInt(value));
        } else if(view instanceof CustomAutoCompleteTextView) {
            try {
                // The value must be JSON with "title" and "select". If it does not parse, the
                // exception is printed and the widget keeps its old text.
                JSONObject jsonObject = new JSONObject(value);
                ((CustomAutoCompleteTextView)view).setPerformInitialAutoSearch(false);
                ((CustomAutoCompleteTextView)view).setText(jsonObject.getString("title"));
                // The model uses an empty subtitle and the string "null" as image URL. This is the
                // same shape that updateViewWidgetProperties stores as the default.
                SearchSuggestionModel suggestionModel = new SearchSuggestionModel(jsonObject.getString("title"), "", "null", jsonObject.getString("select"));
                ((CustomAutoCompleteTextView)view).setSearchSuggestionModel(suggestionModel);
            } catch (Exception e ) {
                e.printStackTrace();
            }
        } else if (view instanceof RatingBar) {
            ((RatingBar)view).setRating(Float.parseFloat(value));
        } else if (view instanceof TextView) {
            ((TextView)view).setText(value);
        } else if (view instanceof EditText) {
            ((EditText)view).setText(value);
        } else if (view instanceof RTEditText) {
            ((RTEditText)view).setText(value);
        }
    }

    private void updateViewWidgetProperties(final View widgetView, String viewValue) {
        // Every widget passed here must have an entry in viewWidgetPropertiesMap; a missing entry
        // throws.
        final Map<String, WidgetProperties> widgetPropertiesMap = viewWidgetPropertiesMap.get(widgetView);
        // A "default" property is added when absent, so the new value is always recorded
        // somewhere. The add happens before the loop, because putting into a HashMap while
        // iterating it throws ConcurrentModificationException.
        if(widgetPropertiesMap.get("default") == null) {
            WidgetProperties defaultWidgetProperty = new InputWidgetDataModel().new WidgetProperties();
            defaultWidgetProperty.setName("default");
            widgetPropertiesMap.put(defaultWidgetProperty.getName(), defaultWidgetProperty);
        }
        for (Map.Entry<String, WidgetProperties> entry : widgetPropertiesMap.entrySet()) {
            WidgetProperties widgetProperty = entry.getValue();
            if(entry.getKey().equalsIgnoreCase("default")) {
                if(widgetView instanceof CustomAutoCompleteTextView) {
                    try {
                        JSONObject jsonObject = new JSONObject(viewValue);
                        // A value carrying "select" is rewritten into the four-field
                        // select/title/imgurl/subtitle form. A value without it, or one that is
                        // not JSON, is stored as given.
                        if(jsonObject.has("select")) {
                            JSONObject obj = new JSONObject();
                            obj.put("select", jsonObject.getString("select"));
                            obj.put("title", jsonObject.getString("title"));
                            obj.put("imgurl", "null");
                            obj.put("subtitle", "");
                            String defaultValue = obj.toString();
                            widgetProperty.setValue(defaultValue);
                        } else {
                            widgetProperty.setValue(viewValue);
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            widgetProperty.setValue(viewValue);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if(widgetView instanceof LocalAutoComplete) {
                    LocalAutoComplete autoCompleteTextView = (LocalAutoComplete) widgetView;
                    // For local auto-complete the default keeps the display text, not the return
                    // object. It is left unchanged when there is no selected model, no adapter or
                    // no matching item.
                    if(autoCompleteTextView.getSearchSuggestionModel() != null) {
                        if(autoCompleteTextView.getSearchSuggestionModel().getReturnObject() != null) {
                            AutoCompleteTextViewAdapter adapter = (AutoCompleteTextViewAdapter) autoCompleteTextView.getAdapter();
                            if(adapter != null) {
                                for (SearchSuggestionModel searchSuggestionModel : adapter.getAllItems()) {
                                    if(searchSuggestionModel.getReturnObject().equals(viewValue)) {
                                        widgetProperty.setValue(searchSuggestionModel.getDisplayText());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    widgetProperty.setValue(viewValue);
                }
            } else if(entry.getKey().equalsIgnoreCase("text")) {
                // The "text" property is kept in step only for EditText widgets.
                if(widgetView instanceof EditText) {
                    widgetProperty.setValue(viewValue);
                }
            }
        }
    }


    /**
     * The widget is found by identity among the column widgets of every card, and only the first
     * card containing it is refreshed. Widgets that belong to no card are ignored.
     */
    public void tableCardUpfrontWidgetChanged(View widgetView) {
        for (Map.Entry<String, View> entry : tableCardsViews.entrySet()) {
            String key = entry.getKey();
            TableRowAsCardWidget tableRowAsCardWidget = (TableRowAsCardWidget) entry.getValue();
            for(View view : tableRowAsCardWidget.getColWidgets()){
                if(widgetView == view) {
                    TableRowAsCardWidget tableCard = (TableRowAsCardWidget) tableCardsViews.get(tableRowAsCardWidget.getCardId());
                    ArrayList<String> headers = tableHeaderMap.get(tableRowAsCardWidget.getTableId());
                    TableRowAsCardDetailsModel tableRowAsCardDetailsModel = tableCardDetailsMap.get(tableRowAsCardWidget.getTableId());
                    updateTableCardView(tableCard, tableCard.getColWidgets(), headers, tableRowAsCardDetailsModel);
                    updateViewWidgetProperties(widgetView, getValueFromWidget(widgetView, false));
                    return;
                }

            }
        }
    }

    /**
     * Each card section receives null when its column list is null or empty, rather than an empty
     * placeholder.
     */
    private void updateTableCardView(TableRowAsCardWidget tableRowAsCardWidget, ArrayList<View> views, ArrayList<String> headers, TableRowAsCardDetailsModel model) {
        tableRowAsCardWidget.setValues(model.getTitleCols() != null && model.getTitleCols().length > 0 ? getTableCardPlaceHolderValue(views, model.getTitleCols(), headers) : null,
                model.getSubtitleCols() != null && model.getSubtitleCols().length > 0 ? getTableCardPlaceHolderValue(views, model.getSubtitleCols(), headers) : null,
                model.getDesc() != null && model.getDesc().length > 0 ? getTableCardPlaceHolderValue(views, model.getDesc(), headers) : null,
                model.getTags() != null && model.getTags().length > 0 ? getTableCardTagsHolderValue(views, model.getTags(), headers) : null,
                model.getUpFrontWidgetsCols() != null && model.getUpFrontWidgetsCols().length > 0 ? getTableCardUpfrontView(views, model.getUpFrontWidgetsCols()) : null
        );
    }

    /**
     * Radio groups and check boxes get change listeners only when they have no "onClickURL"
     * property. Rating bars always get one. Every view here must be registered in
     * viewWidgetPropertiesMap.
     */
    private void setOnValueChangeListener(final ArrayList<View> widgetViews) {
        for (int i = 0; i < widgetViews.size(); i++) {
            final View view = widgetViews.get(i);
            final Map<String, WidgetProperties> widgetProperties = viewWidgetPropertiesMap.get(view);
            WidgetProperties widgetProperty = widgetProperties.get("onClickURL");

            if (widgetProperty == null) {

                if (view instanceof RadioGroup) {
                    setOnRadioChangeListener(view, null, null);
                } else if (view instanceof CheckBox) {
                    setOnCheckChangeListener(view, null, null);
                }
            }

            if (view instanceof RatingBar) {
                setOnRatingChangeListener((RatingBar) view);
            } else if (view instanceof RatingBar) {
                setOnRatingChangeListener((RatingBar) view);
            }
        }
    }

    /**
     * The first non-empty numeric cell of the row, in list order, starts the balance and each
     * later one is subtracted. For example 100, 30, 20 gives 50. A running total of zero counts as
     * not yet started, so 50, 50, 10 ends at 10. Cells equal to -1 are skipped.
     */
    private void calculateBalanceOfRow(String tableId, int row) {
        if(tableViews != null) {
            ArrayList<View> views = tableViews.get(tableId);
            if(views == null) {
                return;
            }
            double total = 0;
            CustomTextView balanceTextView = null;
            for (View view : views) {
                if(view instanceof CustomEditText) {
                    int intValue;
                    CustomEditText customEditText = (CustomEditText) view;
                    if(customEditText.getRow() == row) {
                        // First value is the start, the following ones are subtracted
                        try{
                            String value = customEditText.getText().toString();
                            if(value.length() > 0) {
                                if(Utils.checkIsNumber(value)) {
                                    try {
                                        // Integer parsing is tried first. Values such as "12.5" or
                                        // "100." fail it and take the decimal path below.
                                        intValue = Integer.parseInt(value); // if string is integer
                                        if(intValue != -1) {
                                            if(total == 0) {
                                                total = intValue;
                                            } else {
                                                total = total - intValue;
                                            }
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        try {
                                            // Fall back to a decimal value
                                            String lastValue = value.substring(value.length() - 1);
                                            if (lastValue.equals(".")) { // trailing dot, e.g. 100.
                                                value = value + "0";
                                            }
                                            double doubleValue = Double.parseDouble(value);
                                            if(doubleValue != -1) {
                                                if(total == 0) {
                                                    total = doubleValue;
                                                } else {
                                                    total = total - doubleValue;
                                                }
                                            }
                                        } catch (NumberFormatException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if(view instanceof CustomTextView) {
                    CustomTextView customTextView = (CustomTextView) view;
                    if(customTextView.isBalanceType() && customTextView.getRow() == row) {
                        // If several balance cells share the row, the last one in the list
                        // receives the result.
                        balanceTextView = customTextView;
                    }
                }
            }
            if(balanceTextView != null) {
                // A zero balance shows "0" in green. Anything else, negative included, is shown in
                // red with at most two decimals.
                if(total == 0) {
                    balanceTextView.setText("0");
                    balanceTextView.setTextColor(thisActivity.getResources().getColor(R.color.md_green_700));
                } else {
                    BigDecimal totalBigDecimal = new BigDecimal(total);
                    // toPlainString after stripTrailingZeros avoids exponent form: 100 strips to
                    // 1E+2 but prints as "100".
                    BigDecimal result = totalBigDecimal.setScale(2, BigDecimal.ROUND_HALF_EVEN)
                            .stripTrailingZeros();
                     String finalResult = result.toPlainString();
                    // 19.1234 result -> 19.12,  10.0 result -> 10
                    balanceTextView.setText(finalResult);
                    balanceTextView.setTextColor(thisActivity.getResources().getColor(R.color.md_red_500));
                }
            }
        }
    }

    /**
     * The sum covers editable cells and non-total text cells of the column, and excludes the total
     * cell itself. Views of other types contribute "", which is skipped.
     */
    private void calculateTotalOfColumn(String tableId, int column) {
        if(tableViews != null) {
            ArrayList<View> views = tableViews.get(tableId);
            if(views == null) {
                return;
            }
            int intValue;
            double total = 0;
            CustomTextView totalTextView = null;
            for (View view : views) {
                String value = "";
                if(view instanceof CustomEditText) {
                    CustomEditText customEditText = (CustomEditText) view;
                    if(customEditText.getColumn() == column) {
                        value = customEditText.getText().toString();
                    }
                } else if(view instanceof CustomTextView) {
                    CustomTextView customTextView = (CustomTextView) view;
                    if(customTextView.isTotalType() && customTextView.getColumn() == column) {
                        totalTextView = customTextView;
                    } else {
                        if(customTextView.getColumn() == column) {
                            value = customTextView.getText().toString();
                        }
                    }
                }
                // Adding
                try{
                    if(value.length() > 0) {
                        if(Utils.checkIsNumber(value)) {
                            try {
                                intValue = Integer.parseInt(value); // if string is integer
                                // Adding the parsed int to the double total avoids int overflow
                                // across many cells. Each single cell is still limited to int
                                // range before the decimal fallback.
                                total += intValue;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                try {
                                    // Fall back to a decimal value
                                    String lastValue = value.substring(value.length() - 1);
                                    if (lastValue.equals(".")) { // trailing dot, e.g. 100.
                                        value = value + "0";
                                    }
                                    double doubleValue = Double.parseDouble(value);
                                    total += doubleValue;
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if(totalTextView != null) {
                if(total == 0) {
                    totalTextView.setText("0");
                } else {
                    BigDecimal totalBigDecimal = new BigDecimal(total);
                    BigDecimal result = totalBigDecimal.setScale(2, BigDecimal.ROUND_HALF_EVEN)
                            .stripTrailingZeros();;
                      String finalResult = result.toPlainString();
                    // 19.1234 result -> 19.12,  10.0 result -> 10
                    totalTextView.setText(finalResult + "");
                }
            }
        }
    }



    /**
     * Only "android.widget.SuperSpinner" widgets are handled, and their views are cast to
     * LocalAutoComplete. The outer loop stops once a default value has been clicked in a list
     * entry that has a dep id.
     */
    private void checkAndPerformInitialDepedency(InputWidgetDataSource inputWidgetDataSource) {
        boolean isDefaultReturtedObjectTrue = false;
        for(int i = 0; i < inputWidgetDataSource.inputs.length && !isDefaultReturtedObjectTrue; i++) {
            InputWidgetDataModel eachWidgetDataModel = inputWidgetDataSource.inputs[i];
            WidgetProperties[] properties = eachWidgetDataModel.getProperties();
            String widget = eachWidgetDataModel.getWidget();
            View view = null;
            String widgetId = "";
            if(widget.equals("android.widget.SuperSpinner")) {
                for (WidgetProperties property : properties) {
                    // The ID property is matched case-insensitively, but the view is then looked
                    // up under the lowercase key "id".
                    if(property.getName() != null && property.getName().toUpperCase().equalsIgnoreCase("ID")) {
                        widgetId = property.getValue();
                        view = getViewFromProperty("id", widgetId);
                        break;
                    }
                }
                if(view != null) {
                    for (WidgetProperties property : properties) {
                        // Upper case all constants
                        String name = property.getName().toUpperCase();
                        String value = property.getValue();
                        property.getValues();
                        property.getMetadata();

                            if (name.equalsIgnoreCase("DEFAULT") && value != null) {
                                if (getWidgetDependency() != null) {
                                    performWidgetDependency(value, view, false);
                                }
                                for (WidgetProperties property1 : properties) {
                                    if (property1.getName().toUpperCase().equalsIgnoreCase("LIST")) {
                                        WidgetMetadata[] metadataList = property1.getMetadata();
                                        // j is the index in the LIST metadata and is passed as the
                                        // adapter position. The adapter items must be in the same
                                        // order as this metadata.
                                        int j = 0;
                                        for (WidgetMetadata metadata1 : metadataList) {
                                            if (metadata1.getDep_id() != null && metadata1.getDisplayText().equals(value)) {
                                                LocalAutoComplete autoCompleteTextView = ((LocalAutoComplete) view);
                                                performLocalAutoCompleteClick(autoCompleteTextView, (AutoCompleteTextViewAdapter) autoCompleteTextView.getAdapter(), j);
                                                isDefaultReturtedObjectTrue = true;
                                                // This break leaves only the metadata loop. The
                                                // remaining properties are still scanned, and the
                                                // outer loop checks the flag afterwards.
                                                break;
                                            }
                                            j++;
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }

    }

    /**
     * With several views sharing the value, the one returned depends on HashMap iteration order,
     * which is unspecified.
     */
    private View getViewFromProperty(String key, String value) {
        for (Map.Entry<View, Map<String, WidgetProperties>> entry :viewWidgetPropertiesMap.entrySet()) {
            View view = entry.getKey();
            Map<String, WidgetProperties> propertiesMap = entry.getValue();
            WidgetProperties property = propertiesMap.get(key);
            if(property != null) {
                if(property.getValue().toString().equals(value)) {
                    return view;
                }
            }
        }
        return null;
    }

    // Collects every view whose property under the given key has the given value
    private ArrayList<View> getViewsFromProperty(String key, String value) {
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null.
        ArrayList<View> views = null;
        for (Map.Entry<View, Map<String, WidgetProperties>> entry :viewWidgetPropertiesMap.entrySet()) {
            View view = entry.getKey();
            Map<String, WidgetProperties> propertiesMap = entry.getValue();
            WidgetProperties property = propertiesMap.get(key);
            if(property != null) {
                if(property.getValue().toString().equals(value)) {
                    if(views == null) {
                        views = new ArrayList<>();
                    }
                    views.add(view);
                }
            }
        }
        return views;
    }

    @Override
    public void onBackPressed() {
        // When back is disabled, the press is ignored entirely. The reset-password screen closes
        // without asking for confirmation.
        if (!inputWidgetDataSource.isBackDisable()) {
            Utils.hideKeyboard(this);
            if (resetPasswordScreen) {
                finish();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(thisActivity).setTitle(getString(R.string.confirm))
                        .setMessage(getString(R.string.areYouSureGoBack))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                                overridePendingTransition(R.anim.left_to_right,
                                        R.anim.right_to_left);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }

    private TransparentProgressDialog transparentProgressDialog;
    /**
     * transparentProgressDialog must be created before either method is called. The methods are
     * synchronized, so show and dismiss calls cannot interleave.
     */
    public synchronized void showScanProgressDialog(boolean show) {
        if(show) {
            transparentProgressDialog.show();
        } else {
            transparentProgressDialog.dismiss();
        }
    }

    public synchronized void showScanProgress(boolean isShow) {
        showScanProgressDialog(isShow);
    }
}
