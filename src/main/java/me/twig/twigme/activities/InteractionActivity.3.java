package me.twig.twigme.activities;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.R;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomProgressSlider;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.helpers.TableRowAsCardWidget;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.InputWidgetDataModel.WidgetProperties;
import me.twig.twigme.models.LabelsModel;
import me.twig.twigme.models.SuperSpinnerModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel.TableCardTags;
import me.twig.twigme.models.TableRowAsCardDetailsModel.TableTagsColorDetails;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {
    private static TableLayout tl;
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    final Map<String, Map<String, InputWidgetDataModel.WidgetProperties>> widgetToWidgetPropertiesMap = new HashMap<>();
    private String clickedCardId;
    private String autoSavedData;
    private Map<String, View> tableCardsViews = new HashMap<>();
    private Map<String, ArrayList<String>> tableHeaderMap = new HashMap<>();
    private Map<String, TableRowAsCardDetailsModel> tableCardDetailsMap = new HashMap<>();
    private boolean offlineMode = false;

    /**
     * Wraps a table cell in a bordered box at least 150dp wide, laid out 200dp wide with weight 1.
     * ro == 0 marks a header cell: at least 30dp tall, with bold, centred white text.
     */
    public LinearLayout createAndAddLinearLayout(View widget, int ro) {
        LinearLayout ll2 = new LinearLayout(this);
        ll2.setGravity(Gravity.CENTER);
        ll2.setMinimumWidth((int) (150 * Utils.getPixelDensity(InteractionActivity.this)));
        if (ro == 0) {
            ll2.setMinimumHeight((int) (30 * Utils.getPixelDensity(InteractionActivity.this)));
            if (widget instanceof TextView) {
                TextView tv = (TextView) widget;
                tv.setTextColor(ContextCompat.getColor(InteractionActivity.this, R.color.md_white_1000));
                tv.setGravity(Gravity.CENTER);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
        TableRow.LayoutParams lp = new TableRow.LayoutParams((int) (200 * Utils.getPixelDensity(InteractionActivity.this)), TableRow.LayoutParams.MATCH_PARENT, (float) 1.0);
        // The multiplier is 0, so the cells touch with no margin. Only the 0.5dp stroke separates
        // them.
        int pix5 = (int) (0 * Utils.getPixelDensity(InteractionActivity.this));
        lp.setMargins(pix5, pix5, pix5, pix5);
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke((int) (0.5 * Utils.getPixelDensity(InteractionActivity.this)), ContextCompat.getColor(InteractionActivity.this, R.color.md_grey_800));
        ll2.setBackground(gd);
        ll2.setLayoutParams(lp);
        ll2.addView(widget);
        return ll2;
    }

    private void startMakingCardListFromTable(String widgetId, WidgetProperties[] props, String tableData, TableRowAsCardDetailsModel cardDetails, boolean hidden) {
        try {
            JSONArray tableArr = new JSONArray(tableData);
            ArrayList<String> headerArr = new ArrayList<>();

            // tableId and cardId are millisecond timestamps taken when the table starts and when
            // each row starts.
            String tableId = String.valueOf(Calendar.getInstance().getTimeInMillis());
            for (int row = 0; row < tableArr.length(); row++) {
                String cardId = String.valueOf(Calendar.getInstance().getTimeInMillis());
                JSONArray tableRowArr = tableArr.getJSONArray(row);
                TableRowAsCardWidget card = new TableRowAsCardWidget(InteractionActivity.this);
                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                card.setLayoutParams(lp);
                card.setUseCompatPadding(true);
                card.setPreventCornerOverlap(true);
                card.setMaxCardElevation(Utils.getPixelDensity(InteractionActivity.this) * 4);
                card.setCardElevation(4 * Utils.getPixelDensity(InteractionActivity.this));
                card.setRadius(Utils.getPixelDensity(InteractionActivity.this) * 6);
                if (hidden) {
                    card.setVisibility(View.GONE);
                }
                // These three lists stay index-aligned. A cell is added to all of them together,
                // and only when its widget is non-null.
                ArrayList<View> cardColWidgets = new ArrayList<>();
                ArrayList<String> cardColWidgetsNames = new ArrayList<>();
                ArrayList<WidgetProperties[]> cardPropertiesList = new ArrayList<>();
                Map<View, Map<String, WidgetProperties>> cardViewWidgetPropertiesMap = new HashMap<>();
                // Overwritten for every cell, so after the loop it holds the value of the row's
                // last cell, which may be null.
                String parentMappingId = null;
                for (int ro = 0; ro < tableRowArr.length(); ro++) {
                    JSONObject tableColJson = tableRowArr.getJSONObject(ro);
                    Gson gson = new Gson();
                    InputWidgetDataModel data = gson.fromJson(tableColJson.toString(), InputWidgetDataModel.class);
                    WidgetProperties[] setProperties = data.getProperties();
                    Map<String, WidgetProperties> widgetPropertiesMap = new HashMap<>();
                    for (WidgetProperties widgetProperties : setProperties) {
                        widgetPropertiesMap.put(widgetProperties.getName(), widgetProperties);
                    }
                    parentMappingId = getPropertyOfWidget(setProperties, "onClickParentId");
                    View widget = getDynamicView(data.getWidget(), setProperties);
                    // Rows after the header row. A CheckBox with blank text, or an
                    // UploadFileWidget, takes its column header as its label. headerArr is indexed
                    // by the cell position ro, so the header row must list its columns in the same
                    // order.
                    if (row != 0) {
                        if (widget instanceof CheckBox && (getPropertyOfWidget(setProperties, "text") == null || getPropertyOfWidget(setProperties, "text").trim().length() == 0)) {
                            WidgetProperties wp = new InputWidgetDataModel().new WidgetProperties();
                            wp.setName("text");
                            wp.setValue(headerArr.get(ro));
                            widgetPropertiesMap.put("text", wp);
                            setProperties = (widgetPropertiesMap.values()).toArray(new WidgetProperties[widgetPropertiesMap.size()]);
                        } else if (widget instanceof UploadFileWidget) {
                            if (widgetPropertiesMap.get("text") != null) {
                                // This object is the same instance that sits in setProperties, so
                                // setting its value is enough. The array does not need rebuilding
                                // as it does in the other branches.
                                WidgetProperties widgetProperties = widgetPropertiesMap.get("text");
                                widgetProperties.setValue(headerArr.get(ro));
                                widgetPropertiesMap.put("text", widgetProperties);
                            } else {
                                WidgetProperties wp = new InputWidgetDataModel().new WidgetProperties();
                                wp.setName("text");
                                wp.setValue(headerArr.get(ro));
                                widgetPropertiesMap.put("text", wp);
                                setProperties = (widgetPropertiesMap.values()).toArray(new WidgetProperties[widgetPropertiesMap.size()]);
                            }
                        }
                    }
                    if (widget != null) {
                        cardColWidgets.add(widget);
                        cardColWidgetsNames.add(data.getWidget());
                        cardPropertiesList.add(setProperties);
                        applyProperties(card, widget, setProperties, card, -1, null, true);
                        // SuperSpinner cells are not entered in the property maps, so a lookup in
                        // viewWidgetPropertiesMap never finds them.
                        if (!(widget instanceof SuperSpinner)) {
                            cardViewWidgetPropertiesMap.put(widget, widgetPropertiesMap);
                            viewWidgetPropertiesMap.put(widget, widgetPropertiesMap);
                            widgetToWidgetPropertiesMap.put(data.getWidget(), widgetPropertiesMap);
                        }
                        // Row 0 is the header row. Each cell's text becomes a column header. One
                        // missing header aborts the whole table, and since this happens in row 0,
                        // no card has been added to tl yet.
                        if (row == 0) {
                            String header = getPropertyOfWidget(setProperties, "text");
                            if (header != null) {
                                headerArr.add(header);
                            } else {
                                Log.e("TwigMe", "Header is null");
                                Utils.showToast(InteractionActivity.this, "Issue: Found table header null");
                                return;
                            }
                        }
                    }
                }
                // The header row produces no card. It only records the headers and the card layout
                // details under this tableId.
                if (row == 0) {
                    tableHeaderMap.put(tableId, headerArr);
                    tableCardDetailsMap.put(tableId, cardDetails);
                } else {
                    //Fetch Data from cardColWidgets and put it into card
                    String title = null;
                    String subtitle = null;
                    String desc = null;
                    ArrayList<LabelsModel> tagsArr = null;
                    ArrayList<View> upFrontArr;
                    // Each part of the card is built only when its columns are configured.
                    // Otherwise null is passed to setValues. Column numbers in cardDetails are
                    // 1-based.
                    if (cardDetails.getTitleCols() != null && cardDetails.getTitleCols().length > 0) {
                        title = getTableCardPlaceHolderValue(cardColWidgets, cardDetails.getTitleCols(), headerArr);
                    }
                    if (cardDetails.getSubtitleCols() != null && cardDetails.getSubtitleCols().length > 0) {
                        subtitle = getTableCardPlaceHolderValue(cardColWidgets, cardDetails.getSubtitleCols(), headerArr);
                    }

                    if (cardDetails.getDesc() != null && cardDetails.getDesc().length > 0) {
                        desc = getTableCardPlaceHolderValue(cardColWidgets, cardDetails.getDesc(), headerArr);
                    }

                    if (cardDetails.getTags() != null && cardDetails.getTags().length > 0) {
                        tagsArr = getTableCardTagsHolderValue(cardColWidgets, cardDetails.getTags(), headerArr);
                    }

                    if (cardDetails.getUpFrontWidgetsCols() != null && cardDetails.getUpFrontWidgetsCols().length > 0) {
                        upFrontArr = getTableCardUpfrontView(cardColWidgets, cardDetails.getUpFrontWidgetsCols());
                    } else {
                        upFrontArr = null;
                    }
                    if (upFrontArr != null && upFrontArr.size() > 0) {
                        setOnValueChangeListener(upFrontArr);
                    }
                    card.setTableId(tableId);
                    card.setCardId(cardId);
                    card.setupLayout();
                    card.setColWidgets(cardColWidgets);
                    card.setColWidgetsNames(cardColWidgetsNames);
                    card.setHeaderArr(headerArr);
                    card.setValues(title, subtitle, desc, tagsArr, upFrontArr);
                    tableCardsViews.put(cardId, card);
                    if (cardDetails.isClickThrough()) {
                        card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    InputWidgetDataSource data = makeInputWidgetDataSourceFromTableCard(
                                            ((TableRowAsCardWidget) v).getColWidgets(),
                                            ((TableRowAsCardWidget) v).getColWidgetsNames(),
                                            ((TableRowAsCardWidget) v).getHeaderArr(),
                                            ((TableRowAsCardWidget) v).getCardId(),
                                            ((TableRowAsCardWidget) v).getTableId());
                                    // A new InteractionActivity is opened only when at least one
                                    // input was built. The inputs travel as gzipped JSON, and
                                    // result code 933 identifies the returning result.
                                    if (data != null && data.getInputs() != null && data.getInputs().length > 0) {

                                        Intent intent = new Intent(InteractionActivity.this, InteractionActivity.class);
                                        Gson gson = new Gson();
                                        intent.putExtra("INPUT_WIDGETS", Utils.gzip(gson.toJson(data)));
                                        intent.putExtra("saveOffline", offlineMode);
                                        // This passes the activity's clickedCardId field, not the
                                        // id of the card that was tapped.
                                        intent.putExtra("cardID", clickedCardId);
                                        intent.putExtra("autoSavedData", autoSavedData);
                                        startActivityForResult(intent, 933);
                                        // sets the animation
                                        InteractionActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utils.showToast(InteractionActivity.this, null);
                                }
                            }
                        });
                    }
                    Map<String, WidgetProperties> cardPropertiesMap = new HashMap<>();
                    // The card gets the table widget's own properties, minus the TableData
                    // payload, plus onClickParentId from the row.
                    for (WidgetProperties eachProp : props) {
                        if (!eachProp.getName().equals("TableData")) {
                            cardPropertiesMap.put(eachProp.getName(), eachProp);
                        }
                    }
                    if (parentMappingId != null) {
                        WidgetProperties wp = new InputWidgetDataModel().new WidgetProperties();
                        wp.setName("onClickParentId");
                        wp.setValue(parentMappingId);
                        cardPropertiesMap.put(wp.getName(), wp);
                    }
                    viewWidgetPropertiesMap.put(card, cardPropertiesMap);
                    // Keyed by the table's widgetId, so each row replaces the previous entry and
                    // the last card's map remains.
                    widgetToWidgetPropertiesMap.put(widgetId, cardPropertiesMap);
                    tl.addView(card);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the input screen for one card: one slot per column, in column order, tagged with the
     * card and table ids. It returns null when no column widget is found in
     * viewWidgetPropertiesMap.
     */
    private InputWidgetDataSource makeInputWidgetDataSourceFromTableCard(ArrayList<View> colWidgets, ArrayList<String> colWidgetsNames, ArrayList<String> heagerArr, String cardId, String tableId) {
        InputWidgetDataSource data = null;
        int colWidgetsSize = 0;
        // calculate number of cells in the card
        for (int i = 0; i < colWidgets.size(); i++) {
            View widget = colWidgets.get(i);
            if (widget instanceof CheckBox || widget instanceof UploadFileWidget) {
                colWidgetsSize = colWidgetsSize + 1;
            } else {
                colWidgetsSize = colWidgetsSize + 2;
            }
        }
        int index = 0;
        for (int ro = 0; ro < colWidgets.size(); ro++) {

            View widget = colWidgets.get(ro);
            // Finds the column's property map by identity (==), not equals. Only widgets
            // registered while the cards were built are found.
            for (Map.Entry<View, Map<String, WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                if (entry.getKey() == widget) {
                    if (data == null) {
                        data = new InputWidgetDataSource();
                        data.setTitle(getResources().getString(R.string.please_fill_details));
                        data.setActionType("INPUT");
                        data.setSubmitType("INTERACTION_TO_INTERACTION");
                        data.setTableId(tableId);
                        data.setTableCardId(cardId);
                        // Sizes the array to the slot count counted above. Slots are then filled
                        // in column order through index.
                        InputWidgetDataModel[] inputDataArr = new InputWidgetDataModel[colWidgetsSize];
                        data.setInputs(inputDataArr);
                    }
                    if (!(entry.getKey() instanceof CheckBox) && !(widget instanceof UploadFileWidget)) {
                        InputWidgetDataModel headerLabelData = new InputWidgetDataModel();
                        headerLabelData.setWidget("android.widget.TextView");
                        WidgetProperties[] widgetPropertiesArr = new WidgetProperties[1];
                        WidgetProperties wp = new InputWidgetDataModel().new WidgetProperties();
                        wp.setName("text");
                        wp.setValue(heagerArr.get(ro));
                        widgetPropertiesArr[0] = wp;
                        headerLabelData.setProperties(widgetPropertiesArr);
                        data.getInputs()[index] = headerLabelData;
                        index = index + 1;
                        InputWidgetDataModel inputData = new InputWidgetDataModel();
                        inputData.setWidget(colWidgetsNames.get(ro));
                        Map<String, WidgetProperties> properties = entry.getValue();
                        inputData.setProperties(properties.values().toArray(new WidgetProperties[properties.size()]));
                        data.getInputs()[index] = inputData;
                        index = index + 1;
                        break;
                    } else {
                        InputWidgetDataModel inputData = new InputWidgetDataModel();
                        inputData.setWidget(colWidgetsNames.get(ro));
                        Map<String, WidgetProperties> properties = entry.getValue();
                        inputData.setProperties(properties.values().toArray(new WidgetProperties[properties.size()]));
                        data.getInputs()[index] = inputData;
                        index = index + 1;
                        break;
                    }
                }
            }
        }
        return data;
    }

    /**
     * Joins "Header: value" pairs for the 1-based columns with <br>, for example "Name:
     * Ann<br>Age: 30". A null value leaves "Header: " with nothing after it. An empty column array
     * returns null.
     */
    private String getTableCardPlaceHolderValue(ArrayList<View> widgetsArr, final int[] placeholderArr, ArrayList<String> heaerArr) {
        String placeHolderValue = null;
        for (int column : placeholderArr) {
            // The card shows text, so this must stay true. With false, a CheckBox would give
            // "true"/"false" instead of the yes/no strings, an UploadFileWidget would give its raw
            // file data, and a CustomAutoCompleteTextView would give JSON. The tag code also
            // compares CheckBox values against the yes string.
            String data = getValueFromWidget(widgetsArr.get(column - 1), true); //Dont change this value to false.
            if (placeHolderValue == null) {
                placeHolderValue = heaerArr.get(column - 1).concat(": ");
                placeHolderValue = data == null ? placeHolderValue.concat("") : placeHolderValue.concat(data);
            } else {
                placeHolderValue = placeHolderValue.concat("<br>").concat(heaerArr.get(column - 1)).concat(": ");
                placeHolderValue = data == null ? placeHolderValue.concat("") : placeHolderValue.concat(data);
            }
        }
        return placeHolderValue;
    }

    private ArrayList<LabelsModel> getTableCardTagsHolderValue(ArrayList<View> widgetsArr, TableCardTags[] tagsCols, ArrayList<String> heaerArr) {
        ArrayList<LabelsModel> data = null;
        for (TableCardTags eachTag : tagsCols) {
            // A column of -1 drops all tags for the card, including any already collected.
            if (eachTag.getColumn() == -1) {
                Log.e("TwigMe", "Not able to make tags on on table row card as column value is null");
                return null;
            }
            View targetView = widgetsArr.get(eachTag.getColumn() - 1);
            String targetViewData = getValueFromWidget(targetView, true);
            // A null value adds no tag. A CheckBox becomes a tag titled with its header, and only
            // when it is ticked. Any other widget's value becomes the tag title.
            if (targetViewData != null) {
                if (data == null) {
                    data = new ArrayList<>();
                }
                LabelsModel singleLabel = new LabelsModel();
                if (targetView instanceof CheckBox) {
                    if (targetViewData.equals(getResources().getString(R.string.yes))) {
                        singleLabel.setTitle(heaerArr.get(eachTag.getColumn() - 1));
                    } else {
                        // The list may already exist at this point, so a card whose only tag
                        // columns are unticked CheckBoxes can return an empty list rather than
                        // null.
                        continue;
                    }
                } else {
                    singleLabel.setTitle(targetViewData);
                }
                if (eachTag.getColorDetails() != null && eachTag.getColorDetails().length > 0) {
                    singleLabel.setLabelColor(getLabelColor(eachTag.getColorDetails(), targetViewData));
                }
                data.add(singleLabel);
            }
        }
        return data;
    }

    /**
     * Picks the widgets themselves for the listed 1-based columns, so the card shows the live
     * views. An empty array returns null.
     */
    private ArrayList<View> getTableCardUpfrontView(ArrayList<View> widgetsArr, final int[] upfrontArr) {
        ArrayList<View> data = null;
        for (int column : upfrontArr) {
            if (data == null) {
                data = new ArrayList<>();
            }
            data.add(widgetsArr.get(column - 1));
        }
        return data;
    }

    /**
     * Order matters: CheckBox is a TextView subclass, so it must be tested before the plain
     * TextView branch, like any other subclass. forDisplay selects human-readable text over the
     * raw value that gets submitted.
     */
    private String getValueFromWidget(View widget, boolean forDisplay) {
        String data = null;
        if (widget instanceof CheckBox) {
            if (forDisplay) {
                data = ((CheckBox) widget).isChecked() ? getResources().getString(R.string.yes) : getResources().getString(R.string.no);
            } else {
                data = ((CheckBox) widget).isChecked() ? "true" : "false";
            }
        } else if (widget instanceof RadioGroup) {
            int selectedId = ((RadioGroup) widget).getCheckedRadioButtonId();
            // -1 means no button is checked, which gives null.
            if (selectedId != -1) {
                RadioButton rb1 = (RadioButton) ((RadioGroup) widget).findViewById(selectedId);
                data = rb1.getText().toString();
            }
        } else if (widget instanceof LocalAutoComplete) {
            // Display text is used only when a return object is present. Otherwise the value is
            // null.
            if (((LocalAutoComplete) widget).getSearchSuggestionModel() != null && ((LocalAutoComplete) widget).getSearchSuggestionModel().getReturnObject() != null) {
                data = ((LocalAutoComplete) widget).getSearchSuggestionModel().getDisplayText();
            }
        } else if (widget instanceof SuperSpinner) {
            if (((SuperSpinner) widget).getSelectedItem() != null && ((SuperSpinnerModel) ((SuperSpinner) widget).getSelectedItem()).getDisplay_text() != null) {
                data = ((SuperSpinnerModel) ((SuperSpinner) widget).getSelectedItem()).getDisplay_text();
            }
        } else if (widget instanceof DateTimePicker) {
            data = ((DateTimePicker) widget).getText().toString();
        } else if (widget instanceof DatePicker) {
            DatePicker datePickerView = (DatePicker) widget;
            // Produces dd-MM-yyyy. getMonth() is zero-based, hence the +1. Day 5 with getMonth() 2
            // gives "05-03-" followed by the year.
            data = ((datePickerView.getDayOfMonth() < 10) ? ("0" + Integer.toString(datePickerView.getDayOfMonth())) : Integer.toString(datePickerView.getDayOfMonth())) + "-" + ((datePickerView.getMonth() + 1 < 10) ? ("0" + Integer.toString(datePickerView.getMonth() + 1)) : Integer.toString(datePickerView.getMonth() + 1)) + "-" + (Integer.toString(datePickerView.getYear()));
        } else if (widget instanceof TimePicker) {
            TimePicker timePickerView = (TimePicker) widget;
            // Produces HH:mm:00 from the picker's hour and minute. 9 and 5 give "09:05:00".
            data = ((timePickerView.getCurrentHour() < 10) ? ("0" + Integer.toString(timePickerView.getCurrentHour())) : Integer.toString(timePickerView.getCurrentHour())) + ":" + ((timePickerView.getCurrentMinute() < 10) ? ("0" + Integer.toString(timePickerView.getCurrentMinute())) : Integer.toString(timePickerView.getCurrentMinute())) + ":" + "00";
        } else if (widget instanceof CustomProgressSlider) {
            data = ((CustomProgressSlider) widget).getValue();
        } else if (widget instanceof CustomAutoCompleteTextView) {
            if (((CustomAutoCompleteTextView) widget).getSearchSuggestionModel() != null) {
                if (forDisplay) {
                    data = ((CustomAutoCompleteTextView) widget).getSearchSuggestionModel().getTitle();
                } else {
                    // Submission form: a JSON object holding both select and title. It stays null
                    // if building the JSON fails.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("select", ((CustomAutoCompleteTextView) widget).getSearchSuggestionModel().getSelect());
                        json.put("title", ((CustomAutoCompleteTextView) widget).getSearchSuggestionModel().getTitle());
                        data = json.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        } else if (widget instanceof RatingBar) {
            RatingBar ratingBar = (RatingBar) widget;
            // Whole ratings drop the decimal part: 4.0 gives "4", while 3.5 stays "3.5".
            data = (ratingBar.getRating() % 1 == 0) ? String.valueOf((int) ratingBar.getRating()) : Float.toString(ratingBar.getRating());
        } else if (widget instanceof ScanWidget) {
            data = ((ScanWidget) widget).getScannedValue();
        } else if (widget instanceof UploadFileWidget) {
            if (forDisplay) {
                // For display, an upload only reports yes or no for whether non-blank data exists.
                // Location capture below works the same way.
                data = ((UploadFileWidget) widget).getFileWidgetData(false) != null && ((UploadFileWidget) widget).getFileWidgetData(false).trim().length() > 0 ? getResources().getString(R.string.yes) : getResources().getString(R.string.no);
            } else {
                data = ((UploadFileWidget) widget).getFileWidgetData(false);
            }
        } else if (widget instanceof LocationCaptureWidget) {
            if (forDisplay) {
                data = ((LocationCaptureWidget) widget).getLocationTrackWidgetData() != null && ((LocationCaptureWidget) widget).getLocationTrackWidgetData().trim().length() > 0 ? getResources().getString(R.string.yes) : getResources().getString(R.string.no);
            } else {
                data = ((LocationCaptureWidget) widget).getLocationTrackWidgetData();
            }
        } else if (widget instanceof TextView) {
            data = ((TextView) widget).getText().toString();
        } else if (widget instanceof RTEditText) {
            data = ((RTEditText) widget).getText().toString();
        } else if (widget instanceof EditText) {
            data = ((EditText) widget).getText().toString();
        }
        return data;
    }

    /**
     * Matches after trimming the configured value and ignoring case, but the widget value is not
     * trimmed. The first match wins. With no match, or a null colour, it returns null.
     */
    private String getLabelColor(TableTagsColorDetails[] colorDetails, String value) {
        for (TableTagsColorDetails eachColorDetails : colorDetails) {
            if (eachColorDetails.getValue() != null && eachColorDetails.getValue().trim().equalsIgnoreCase(value)) {
                return eachColorDetails.getColor() != null ? eachColorDetails.getColor().trim() : null;
            }
        }
        return null;
    }
}
