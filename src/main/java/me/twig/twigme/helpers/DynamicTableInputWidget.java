/*
 * Builds an editable table of form widgets inside a vertical layout: an optional bold title, a
 * horizontally scrolling TableLayout and an optional Add More button. After the setters are
 * called, startCreatingDynamicTable builds this shell and getDataFromServer loads the table
 * description, first from the offline store when offlineMode is set and then from TwigmeAPI.
 * makeDynamicTable then draws a header row, the returned data rows, rows from auto-saved data and
 * blank rows up to the minimum. Each data row has a TableRowsWidgetsAndOperation entry in one
 * shared list holding its views, widget properties and ADD, UPDATE or DELETE operation. Delete
 * buttons and Add More edit that list, and getDynamicTableInputWidgetDataForSave turns it into the
 * JSON array used on save.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.twig.rte.rteditor.RTEditText;
import me.twig.rte.rteditor.RTManager;
import me.twig.twigme.R;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.models.DynamicTableApiModel;
import me.twig.twigme.models.DynamicTableRowsModel;
import me.twig.twigme.models.DynamicTableWidgetsModel;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ADD in the allowed actions gives the Add More button, and DELETE gives an Actions column with a
 * delete button per row; UPDATE is only compared against row operation types.
 */
public class DynamicTableInputWidget extends LinearLayout {

    // Instance Variables
    private Context context = null;
    /**
     * Holds the header row at child 0, followed by one TableRow per visible data row;
     * setAddMoreButtonVisibility counts data rows as child count minus one.
     */
    TableLayout dynamicTableInputLayout;
    TextView tableTitleTxt;
    HorizontalScrollView horizontalScrollView;
    /**
     * Created only when ADD is allowed, so it stays null otherwise.
     */
    Button btnAddMore;
    // Passed Data
    String parentFormMetaID;
    String tableTitle;
    InteractionActivity parentActivity;
    DynamicTableApiModel dynamicTableApiModel;
    /**
     * Display density from initVariables, multiplied into dp sizes; at density 2.0 the 100 by 35
     * Add More button is 200 by 70 pixels. It is 0 until initVariables runs.
     */
    double pixelDensity;
    /**
     * When set, getDataFromServer draws the offline store's cached response before the network
     * reply arrives.
     */
    boolean offlineMode;
    String widgetId;
    final String OPERATION_TYPE_ADD = "ADD";
    final String OPERATION_TYPE_UPDATE = "UPDATE";
    final String OPERATION_TYPE_DELETE = "DELETE";
    /**
     * Cached response text for the current load; the API callback compares the server reply with
     * it to decide whether to rebuild.
     */
    String offline_response = null;
    /**
     * One entry per data row, in the order rows were created, with the header excluded. Hidden
     * server rows stay here marked DELETE so the save JSON carries the deletion, while deleted ADD
     * rows are removed outright.
     */
    ArrayList<TableRowsWidgetsAndOperation> tableRowsWidgetsAndOperationArrLst = new ArrayList<>();
    /**
     * Last parsed table description; Add More and auto-saved rows read its header widgets, so it
     * must be set before either runs.
     */
    DynamicTableWidgetsModel dynamicTableWidgetsModel;
    /**
     * Rows from an earlier auto-save: each ADD entry becomes a blank new row, and a DELETE entry
     * with a FormSubmissionID hides the matching UPDATE row from the server.
     */
    DynamicTableRowsModel[] autoSavedTableRowsModel;


    /**
     * Only this constructor sets parentActivity and context. The two attribute constructors leave
     * both null, yet nearly every method here calls through them.
     */
    public DynamicTableInputWidget(InteractionActivity parentActivity, Context context) {
        super(context);
        this.parentActivity = parentActivity;
        this.context = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

    }

    public DynamicTableInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicTableInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DynamicTableRowsModel[] getAutoSavedTableRowsModel() {
        return autoSavedTableRowsModel;
    }

    public void setAutoSavedTableRowsModel(DynamicTableRowsModel[] autoSavedTableRowsModel) {
        this.autoSavedTableRowsModel = autoSavedTableRowsModel;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public ArrayList<TableRowsWidgetsAndOperation> getTableRowsWidgetsAndOperationArrLst() {
        return tableRowsWidgetsAndOperationArrLst;
    }

    public void setTableRowsWidgetsAndOperationArrLst(ArrayList<TableRowsWidgetsAndOperation> tableRowsWidgetsAndOperationArrLst) {
        this.tableRowsWidgetsAndOperationArrLst = tableRowsWidgetsAndOperationArrLst;
    }

    public String getTableTitle() {
        return tableTitle;
    }

    public void setTableTitle(String tableTitle) {
        this.tableTitle = tableTitle;
    }

    public String getParentFormMetaID() {
        return parentFormMetaID;
    }

    public void setParentFormMetaID(String parentFormMetaID) {
        this.parentFormMetaID = parentFormMetaID;
    }

    public DynamicTableApiModel getDynamicTableApiModel() {
        return dynamicTableApiModel;
    }

    public void setDynamicTableApiModel(DynamicTableApiModel dynamicTableApiModel) {
        this.dynamicTableApiModel = dynamicTableApiModel;
    }

    // Custom functions required

    void initVariables() {
        pixelDensity = getResources().getDisplayMetrics().density;
    }

    // Call this function from outside after creating an instance of this class to create dynamic table.
    public void startCreatingDynamicTable() {

        // Init Class variables
        initVariables();

        // Show Table Title
        tableTitleTxt = new TextView(context);
        // Without a title no TextView is added, so the scroll view becomes the first child.
        if (tableTitle != null) {
            tableTitleTxt.setText(tableTitle);
            tableTitleTxt.setTypeface(Typeface.DEFAULT_BOLD);
            tableTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(tableTitleTxt);
        }

        // Create and Show Horizontal ScrollView
        horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(horizontalScrollView);

        // Configure button only if add action is present
        if (checkHasAddAction()) {
            // Configure Add More Button
            btnAddMore = new Button(context);
            btnAddMore.setText(context.getString(R.string.addMore));
            btnAddMore.setTypeface(Typeface.DEFAULT_BOLD);
            btnAddMore.setAllCaps(false);
            btnAddMore.setBackgroundResource(R.drawable.button_primary);
            btnAddMore.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000));
            btnAddMore.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams btnAddMoreParams = new LinearLayout.LayoutParams(((int) (pixelDensity * 100)), ((int) (pixelDensity * 35)));
            btnAddMoreParams.setMargins((int) (pixelDensity * 5), (int) (pixelDensity * 5), (int) (pixelDensity * 5), (int) (pixelDensity * 15));

            btnAddMore.setPadding((int) (pixelDensity * 5), (int) (pixelDensity * 5), (int) (pixelDensity * 5), (int) (pixelDensity * 5));
            btnAddMore.setLayoutParams(btnAddMoreParams);
            // Left hidden here; setAddMoreButtonVisibility shows it once makeDynamicTable has
            // drawn rows and the maximum row count allows.
            btnAddMore.setVisibility(GONE);
            // Add button to view
            addView(btnAddMore);
            btnAddMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads dynamicTableWidgetsModel at click time, so a click uses the
                    // description parsed last and adds one blank ADD row with isFromCache false.
                    createRowFromHeaderWidgets(dynamicTableWidgetsModel.getData().getHeaderWidgets(), false);
                }
            });
        }
        // Config table and add to layout
        dynamicTableInputLayout = new TableLayout(context);
        dynamicTableInputLayout.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        horizontalScrollView.addView(dynamicTableInputLayout);
        // With FOCUS_BEFORE_DESCENDANTS and focusable set, the table itself can take focus ahead
        // of the widgets inside it.
        dynamicTableInputLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        dynamicTableInputLayout.setFocusable(true);
        dynamicTableInputLayout.setFocusableInTouchMode(true);

        // Now call API
        if (dynamicTableApiModel.getUrl() != null && dynamicTableApiModel.getMethod() != null) {
            // The table is filled asynchronously from here. Both URL and method must be non-null;
            // otherwise only a toast appears and the table stays empty.
            getDataFromServer();
        } else {
            Utils.showToast(context, context.getString(R.string.invalid_data));
        }
    }

    /**
     * Case-sensitive scan of the allowed actions; a null list counts as no ADD, so there is no Add
     * More button.
     */
    private boolean checkHasAddAction() {
        boolean hasAddAction = false;
        if (dynamicTableApiModel.getAllowedActions() != null) {
            for (String action : dynamicTableApiModel.getAllowedActions()) {
                if (action.equals(OPERATION_TYPE_ADD)) {
                    hasAddAction = true;
                    break;
                }
            }
        }
        return hasAddAction;
    }

    /**
     * The same scan for DELETE. Header and rows both use it to decide on the Actions column, so
     * their column counts agree on that column.
     */
    private boolean checkHasDeleteAction() {
        boolean hasDeleteAction = false;
        if (dynamicTableApiModel.getAllowedActions() != null) {
            for (String action : dynamicTableApiModel.getAllowedActions()) {
                if (action.equals(OPERATION_TYPE_DELETE)) {
                    hasDeleteAction = true;
                    break;
                }
            }
        }
        return hasDeleteAction;
    }

    public void getDataFromServer() {
        // Cleared so the callback below compares only against this load's cached text.
        offline_response = null;

        if (offlineMode) {
            OfflineDbHelper offlineDbHelper = new OfflineDbHelper(getContext());
            offlineDbHelper.open();
            // Only the fourth argument differs: false for GET, true for any other method.
            if (dynamicTableApiModel.getMethod().equalsIgnoreCase("GET")) {
                offline_response = offlineDbHelper.getOfflineEntry(dynamicTableApiModel.getUrl(),
                        dynamicTableApiModel.getMethod(), dynamicTableApiModel.getJsonData(), false, getContext());
            } else {
                offline_response = offlineDbHelper.getOfflineEntry(dynamicTableApiModel.getUrl(),
                        dynamicTableApiModel.getMethod(), dynamicTableApiModel.getJsonData(), true, getContext());
            }
            offlineDbHelper.close();
            // A cached response is drawn at once with isFromCache true; the network call below
            // still runs to refresh it.
            if (offline_response != null) {
                Gson gson = new Gson();
                dynamicTableWidgetsModel = gson.fromJson(offline_response, DynamicTableWidgetsModel.class);
                if (dynamicTableWidgetsModel != null)
                    makeDynamicTable(dynamicTableWidgetsModel, true);
            }

        }
        // isCached is passed on to TwigmeAPI.fetch. The progress indicator is shown only when no
        // cached response exists.
        boolean isCached = (offline_response != null);
        if (offline_response == null) {
            parentActivity.showScanProgress(true);
        }

        TwigmeAPI.fetch(context, dynamicTableApiModel.getUrl(), dynamicTableApiModel.getMethod(),
                dynamicTableApiModel.getJsonData(), isCached, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult res) {
                        // Hidden on every success, including cached loads where it was never
                        // shown.
                        parentActivity.showScanProgress(false);
                        if (offline_response != null) {
                            // Rebuild only when the server data differs from the cached data
                            if (!offline_response.contentEquals(res.getResponseText())) {
                                Gson gson = new Gson();
                                // Identical text leaves the cached table as drawn. Any difference,
                                // even whitespace, clears every row and list entry and redraws
                                // from the server reply.
                                dynamicTableWidgetsModel = gson.fromJson(res.getResponseText(), DynamicTableWidgetsModel.class);
                                if (dynamicTableWidgetsModel != null) {
                                    Utils.showToast(context, context.getString(R.string.data_is_updated_from_server, getTableTitle()));
                                    resetTable();
                                    makeDynamicTable(dynamicTableWidgetsModel, false);
                                } else
                                    Utils.showToast(context, context.getString(R.string.invalid_data));
                            }
                        } else {
                            // No cache: the server reply is the first build and is drawn with
                            // isFromCache true.
                            Gson gson = new Gson();
                            dynamicTableWidgetsModel = gson.fromJson(res.getResponseText(), DynamicTableWidgetsModel.class);
                            if (dynamicTableWidgetsModel != null) {
                                makeDynamicTable(dynamicTableWidgetsModel, true);
                            } else {
                                Utils.showToast(context, context.getString(R.string.invalid_data));
                            }
                        }

                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult res) {
                        parentActivity.showScanProgress(false);
                        // Appending an empty string turns a null failure message into the text
                        // "null" rather than passing null.
                        Utils.showToast(context, res.getFailureMessage() + "");
                    }
                });
    }

    /**
     * Also removes the header row, so makeDynamicTable must redraw it. The cleared list makes new
     * entries start again at position 0.
     */
    private void resetTable() {
        dynamicTableInputLayout.removeAllViews();
        tableRowsWidgetsAndOperationArrLst.clear();
    }

    /**
     * Draws nothing, not even the header, unless both data and header widgets are present. Order
     * matters: the header first so it sits at child 0, then server rows, then auto-saved ADD rows,
     * then blank rows up to the minimum.
     */
    private void makeDynamicTable(DynamicTableWidgetsModel dynamicTableWidgetsModel, boolean isFromCache) {
        // First add header to the view
        if (dynamicTableWidgetsModel.getData() != null && dynamicTableWidgetsModel.getData().getHeaderWidgets() != null) {
            createHeaderRowOfTable(dynamicTableWidgetsModel.getData().getHeaderWidgets());
            if (dynamicTableWidgetsModel.getData().getDynamicTableRowsModel() != null && dynamicTableWidgetsModel.getData().getDynamicTableRowsModel().length > 0) {
                // Create and Add all data rows to the view
                createRowsOfTable(dynamicTableWidgetsModel.getData().getDynamicTableRowsModel(), isFromCache);
                // The first build passes isFromCache true whether it came from cache or server. A
                // rebuild after a changed server response passes false; resetTable removed every
                // row, so the auto-saved ADD rows are added again.
                if (getAutoSavedTableRowsModel() != null) {
                    createRowsFromAutoSavedData();
                }
            } else {
                // No data returned in response we need to check auto saved data
                if (getAutoSavedTableRowsModel() != null) {
                    createRowsFromAutoSavedData();
                }
            }
            // Now create empty rows if minrows is set
            if (dynamicTableApiModel.getMinRows() > 0 && tableRowsWidgetsAndOperationArrLst.size() < dynamicTableApiModel.getMinRows()) {
                // Example: a minimum of 3 with one loaded row adds 2 blank ADD rows. The count is
                // of list entries, which include rows held as DELETE.
                int minRows = dynamicTableApiModel.getMinRows() - tableRowsWidgetsAndOperationArrLst.size();
                for (int i = 0; i < minRows; i++) {
                    createRowFromHeaderWidgets(dynamicTableWidgetsModel.getData().getHeaderWidgets(), false);
                }
            }
            // Runs after all rows are added, so the Add More state reflects the final child count.
            setAddMoreButtonVisibility();
        }
    }


    /**
     * Header cells are CustomTextViews labelled from each widget's "label" property, in the same
     * header widget order that createRowFromHeaderWidgets uses for new rows.
     */
    private void createHeaderRowOfTable(InputWidgetDataModel[] headerWidgets) {
        // Create Header View
        TableRow row = new TableRow(context);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
        rowParams.setMargins((int) (pixelDensity * 2), (int) (pixelDensity * 2), (int) (pixelDensity * 2), (int) (pixelDensity * 2));
        row.setBackgroundColor(ContextCompat.getColor(context, R.color.appColorPrimary));

        // Set Values
        for (InputWidgetDataModel headerWidget : headerWidgets) {
            // The CustomTextView is requested by class name with the widget's properties; a null
            // result adds no cell for that widget.
            View dynamicView = parentActivity.getDynamicView("me.twig.twigme.helpers.CustomTextView", headerWidget.getProperties());
            if (dynamicView != null) {
                CustomTextView headerTextView = (CustomTextView) dynamicView;
                headerTextView.setText(parentActivity.getPropertyOfWidget(headerWidget.getProperties(), "label"));
                headerTextView.setTypeface(Typeface.DEFAULT_BOLD);
                headerTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // Put borders around text view to make it look nicer
                LinearLayout linearLayout = parentActivity.createAndAddLinearLayout(dynamicView, 0);
                linearLayout = createBorderToView(linearLayout);
                row.addView(linearLayout);
            }
        }
        // Add Actions if present as a column in header
        if (checkHasDeleteAction()) {
            // Built with null properties, and only when DELETE is allowed, to head the delete
            // buttons each row appends.
            View dynamicView = parentActivity.getDynamicView("me.twig.twigme.helpers.CustomTextView", null);
            if (dynamicView != null) {
                CustomTextView headerTextView = (CustomTextView) dynamicView;
                headerTextView.setText(context.getString(R.string.dynamicTableActionsColumn));
                headerTextView.setTypeface(Typeface.DEFAULT_BOLD);
                headerTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // Put borders around text view to make it look nicer
                LinearLayout linearLayout = parentActivity.createAndAddLinearLayout(dynamicView, 0);
                linearLayout = createBorderToView(linearLayout);
                row.addView(linearLayout);
            }
        }
        // Added before any data row, so it stays child 0.
        dynamicTableInputLayout.addView(row);

    }

    /**
     * Draws server rows in order, building each row's widgets from its nested submission model.
     * index counts only the rows actually shown, starting at 1. Rows with no nested model or no
     * row widgets are skipped and get no list entry.
     */
    private void createRowsOfTable(DynamicTableRowsModel[] dynamicTableRowsModels, boolean isFromCache) {
        int index = 1;
        for (DynamicTableRowsModel dynamicTableRowsModel : dynamicTableRowsModels) {
            if (dynamicTableRowsModel.getNestedSubmissionModel() != null && dynamicTableRowsModel.getNestedSubmissionModel().getRowWidgets() != null) {
                // Create row View and add all required widget values
                CustomTableRow row = new CustomTableRow(context);
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
                rowParams.setMargins((int) (pixelDensity * 2), (int) (pixelDensity * 2), (int) (pixelDensity * 2), (int) (pixelDensity * 2));

                // Add views to this list, later this list will be used
                // at save time to generate json rawdata for request body
                ArrayList<View> rowViews = new ArrayList<>();
                // Add widget properties of each view to this list, later this list
                // will be used at save time to generate json rawdata for request body
                ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> rowWidgetProperties = new ArrayList<>();


                // Set Values
                for (InputWidgetDataModel widgetDataModel : dynamicTableRowsModel.getNestedSubmissionModel().getRowWidgets()) {
                    // Dynamically create element based on its name and properties
                    View dynamicView = parentActivity.getDynamicView(widgetDataModel.getWidget(), widgetDataModel.getProperties());
                    if (dynamicView != null) {
                        // Pass to section activity to apply all specific properties and behaviors
                        parentActivity.applyProperties(row, dynamicView, widgetDataModel.getProperties(), this, tableRowsWidgetsAndOperationArrLst.size(), dynamicTableRowsModel.getFormSubmissionID(), isFromCache);
                        LinearLayout linearLayout = parentActivity.createAndAddLinearLayout(dynamicView, index);
                        linearLayout = createBorderToView(linearLayout);
                        row.addView(linearLayout);
                        // rowViews and rowWidgetProperties grow together only for created views,
                        // so index i in one matches index i in the other at save time;
                        // placeholders below add to neither.
                        rowViews.add(dynamicView);

                        // Add property to the list as well
                        Map<String, InputWidgetDataModel.WidgetProperties> propertyObj = new HashMap<>();
                        for (InputWidgetDataModel.WidgetProperties properties : widgetDataModel.getProperties()) {
                            // A repeated property name overwrites the earlier entry in the map.
                            propertyObj.put(properties.getName(), properties);
                        }
                        // RichTextEditor views are registered with the activity's RTManager after
                        // properties are applied. The editor is then filled with the DEFAULT
                        // property when that property exists.
                        if ("android.widget.RichTextEditor".equals(widgetDataModel.getWidget())) {
                            // RTE needs initialization after everything is set
                            RTManager mRTManager = parentActivity.getmRTManager();
                            RTEditText rtEditText = (RTEditText) dynamicView;
                            mRTManager.registerEditor(rtEditText, true);
                            String defaultText = parentActivity.getPropertyOfWidget(widgetDataModel.getProperties(), "DEFAULT");
                            if (defaultText != null) {
                                rtEditText.setRichTextEditing(true, defaultText);
                            }
                        } else if (dynamicView instanceof FormSearchWidget) {
                            // If Search View has dynamic filters it needs to know views index, properties and model data
                            FormSearchWidget formSearchWidget = (FormSearchWidget) dynamicView;
                            // Search widgets with dynamic filters are given the same row lists
                            // that this loop is still filling.
                            formSearchWidget.setInsideDynamicTableInputWidget(true);
                            if (formSearchWidget.getFormWidgetsModel() != null && formSearchWidget.getFormWidgetsModel().getFormSearchWidgetDynamicFilters() != null && formSearchWidget.getFormWidgetsModel().getFormSearchWidgetDynamicFilters().size() > 0) {
                                formSearchWidget.setRowViews(rowViews);
                                formSearchWidget.setRowWidgetProperties(rowWidgetProperties);
                            }
                        }
                        rowWidgetProperties.add(propertyObj);
                    } else {
                        // View is empty, we could add as a placeholder
                        LinearLayout linearLayout = parentActivity.createAndAddLinearLayout(new TextView(context), -1);
                        linearLayout = createBorderToView(linearLayout);
                        row.addView(linearLayout);
                    }
                }
                // Now pass all the View and all their properties to our custom TableRow
                row.setOperationType(dynamicTableRowsModel.getOperationType());
                // At this point, we need to check if this row is in locally saved table model
                // If it is then we need to remove it from the view
                boolean isLocallyDeleted = false;
                // Only UPDATE rows with a FormSubmissionID can be hidden by auto-saved data; rows
                // of any other operation type are shown.
                if (getAutoSavedTableRowsModel() != null && dynamicTableRowsModel.getOperationType().equals(OPERATION_TYPE_UPDATE) && dynamicTableRowsModel.getFormSubmissionID() != null)
                    isLocallyDeleted = hasDeletedAutoSavedRow(dynamicTableRowsModel);

                // CREATE NEW ROW OPERATION TO PUSH INTO ARRAYLIST
                TableRowsWidgetsAndOperation tableRowsWidgetsAndOperation = new TableRowsWidgetsAndOperation();
                // A locally deleted row still gets a list entry marked DELETE, so saving sends the
                // deletion. Its view is built but never added to the table.
                if (isLocallyDeleted)
                    tableRowsWidgetsAndOperation.setOperationType(OPERATION_TYPE_DELETE);
                else
                    tableRowsWidgetsAndOperation.setOperationType(dynamicTableRowsModel.getOperationType());
                tableRowsWidgetsAndOperation.setRowViews(rowViews);
                tableRowsWidgetsAndOperation.setRowWidgetProperties(rowWidgetProperties);
                tableRowsWidgetsAndOperation.setParentFormMetaID(dynamicTableRowsModel.getParentFormMetaID());
                tableRowsWidgetsAndOperation.setParentFormSubmissionID(dynamicTableRowsModel.getParentFormSubmissionID());
                tableRowsWidgetsAndOperation.setFormSubmissionID(dynamicTableRowsModel.getFormSubmissionID());
                tableRowsWidgetsAndOperationArrLst.add(tableRowsWidgetsAndOperation);
                // rowId is the entry's list position followed by the current time in milliseconds;
                // position 2 at 12345 ms gives "212345". It is set after the add, so size minus
                // one is this entry's position.
                tableRowsWidgetsAndOperation.setRowId(String.valueOf(tableRowsWidgetsAndOperationArrLst.size() - 1).concat(String.valueOf(System.currentTimeMillis())));
                // now create delete row button if required action is present only after pushing arraylist item.
                if (checkHasDeleteAction()) {
                    // The button carries the row view and its rowId. It looks the entry up by
                    // rowId because list positions shift when ADD entries are removed.
                    Button buttonViewDelete = createDeleteRowButtonAction(row, tableRowsWidgetsAndOperation.getRowId());
                    LinearLayout linearLayout = parentActivity.createAndAddLinearLayout(buttonViewDelete, -1);
                    linearLayout = createBorderToView(linearLayout);
                    row.addView(linearLayout);
                }
                if (!isLocallyDeleted) {
                    // Add row only of item is not locally deleted
                    dynamicTableInputLayout.addView(row);
                    index += 1;
                }
            }
        }
        setAddMoreButtonVisibility();
    }

    /**
     * True when any auto-saved DELETE entry has the same FormSubmissionID as the given row.
     */
    private boolean hasDeletedAutoSavedRow(DynamicTableRowsModel dynamicTableRowsModel) {
        for (DynamicTableRowsModel automodel : getAutoSavedTableRowsModel()) {
            if (automodel.getOperationType().equals(OPERATION_TYPE_DELETE) && automodel.getFormSubmissionID() != null && automodel.getFormSubmissionID().equals(dynamicTableRowsModel.getFormSubmissionID()))
                return true;
        }
        return false;
    }

    /**
     * Appends one blank ADD row built from the header widgets. It serves Add More, the minimum-row
     * fill and each auto-saved ADD entry. The entry gets the widget's parentFormMetaID but no
     * FormSubmissionID or ParentFormSubmissionID, so saving sends it as a new row.
     */
    private void createRowFromHeaderWidgets(InputWidgetDataModel[] headerWidgets, boolean isFromCache) {

        // Called both before and after the row is added; only the second call sees the new row in
        // the child count.
        setAddMoreButtonVisibility();
        // Create row View and add all required widget values
        CustomTableRow row = new CustomTableRow(context);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
        rowParams.setMargins((int) (pixelDensity * 2), (int) (pixelDensity * 2), (int) (pixelDensity * 2), (int) (pixelDensity * 2));

        ArrayList<View> rowViews = new ArrayList<>();
        ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> rowWidgetProperties = new ArrayList<>();

        // Set Values
        for (InputWidgetDataModel widgetDataModel : headerWidgets) {
            // Dynamically create element based on its name and properties
            View dynamicView = parentActivity.getDynamicView(widgetDataModel.getWidget(), widgetDataModel.getProperties());
            if (dynamicView != null) {
                rowViews.add(dynamicView);
                // Add property to the list as well
                Map<String, InputWidgetDataModel.WidgetProperties> propertyObj = new HashMap<>();
                for (InputWidgetDataModel.WidgetProperties properties : widgetDataModel.getProperties()) {
                    propertyObj.put(properties.getName(), properties);
                }
                rowWidgetProperties.add(propertyObj);

                // Pass to section activity to apply all specific properties and behaviors
                // Dynamic Table is responsible for adding views to this table view.
                parentActivity.applyProperties(row, dynamicView, widgetDataModel.getProperties(), this, tableRowsWidgetsAndOperationArrLst.size(), null, isFromCache);
                if ("android.widget.RichTextEditor".equals(widgetDataModel.getWidget())) {
                    // RTE needs initialization after creation
                    RTManager mRTManager = parentActivity.getmRTManager();
                    RTEditText rtEditText = (RTEditText) dynamicView;
                    mRTManager.registerEditor(rtEditText, true);
                    String defaultText = parentActivity.getPropertyOfWidget(widgetDataModel.getProperties(), "DEFAULT");
                    if (defaultText != null) {
                        rtEditText.setRichTextEditing(true, defaultText);
                    }
                } else if (dynamicView instanceof FormSearchWidget) {
                    // If Search View has dynamic filters it needs to know views index, properties and model data
                    FormSearchWidget formSearchWidget = (FormSearchWidget) dynamicView;
                    formSearchWidget.setInsideDynamicTableInputWidget(true);
                    if (formSearchWidget.getFormWidgetsModel() != null && formSearchWidget.getFormWidgetsModel().getFormSearchWidgetDynamicFilters() != null && formSearchWidget.getFormWidgetsModel().getFormSearchWidgetDynamicFilters().size() > 0) {
                        formSearchWidget.setRowViews(rowViews);
                        formSearchWidget.setRowWidgetProperties(rowWidgetProperties);
                    }
                }
                LinearLayout linearLayout = parentActivity.createAndAddLinearLayout(dynamicView, -1);
                linearLayout = createBorderToView(linearLayout);
                row.addView(linearLayout);
            } else {
                // View is empty, we could add as a placeholder
                LinearLayout linearLayout = parentActivity.createAndAddLinearLayout(new TextView(context), -1);
                linearLayout = createBorderToView(linearLayout);
                row.addView(linearLayout);
            }
        }

        // ADD on the row view makes its delete button remove the entry outright rather than
        // marking it DELETE.
        row.setOperationType(OPERATION_TYPE_ADD);
        TableRowsWidgetsAndOperation tableRowsWidgetsAndOperation = new TableRowsWidgetsAndOperation();
        tableRowsWidgetsAndOperation.setParentFormMetaID(getParentFormMetaID());
        tableRowsWidgetsAndOperation.setOperationType(OPERATION_TYPE_ADD);
        tableRowsWidgetsAndOperation.setRowViews(rowViews);
        tableRowsWidgetsAndOperation.setRowWidgetProperties(rowWidgetProperties);
        tableRowsWidgetsAndOperationArrLst.add(tableRowsWidgetsAndOperation);
        tableRowsWidgetsAndOperation.setRowId(String.valueOf(tableRowsWidgetsAndOperationArrLst.size() - 1).concat(String.valueOf(System.currentTimeMillis())));
        // now create delete row button if required after pushing arraylist item to the view
        if (checkHasDeleteAction()) {
            Button buttonViewDelete = createDeleteRowButtonAction(row, tableRowsWidgetsAndOperation.getRowId());
            LinearLayout linearLayout = parentActivity.createAndAddLinearLayout(buttonViewDelete, -1);
            linearLayout = createBorderToView(linearLayout);
            row.addView(linearLayout);
        }
        // Add row of table to the view
        dynamicTableInputLayout.addView(row);
        setAddMoreButtonVisibility();
    }


    /**
     * Adds one blank row per auto-saved ADD entry and reads nothing from the entry except its
     * operation type. DELETE entries are used by hasDeletedAutoSavedRow instead.
     */
    private void createRowsFromAutoSavedData() {
        if (getAutoSavedTableRowsModel() != null) {
            for (DynamicTableRowsModel model : getAutoSavedTableRowsModel()) {
                if (model.getOperationType().equals(OPERATION_TYPE_ADD))
                    createRowFromHeaderWidgets(dynamicTableWidgetsModel.getData().getHeaderWidgets(), true);
            }
        }
    }

    /**
     * Builds the delete button for one row, tying it to the row view and the rowId so the click
     * handler can find both.
     */
    private Button createDeleteRowButtonAction(CustomTableRow customRow, String rowId) {
        CustomButtonView buttonView = new CustomButtonView(parentActivity);
        buttonView.setCustomTableRow(customRow);
        buttonView.setRowID(rowId);

        TableRow.LayoutParams btnParams = new TableRow.LayoutParams(((int) (pixelDensity * 30)), ((int) (pixelDensity * 30)));
        buttonView.setLayoutParams(btnParams);
        // The icon is looked up by name among mipmap resources. If it is not found (id 0), the
        // button keeps its default background.
        int resourceId = parentActivity.getResources().getIdentifier("ic_action_delete", "mipmap", parentActivity.getPackageName());
        if (resourceId != 0) {
            Drawable drawable = ContextCompat.getDrawable(parentActivity.getApplicationContext(), resourceId);
            buttonView.setBackground(drawable);
        }
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check action allowed
                if (dynamicTableApiModel.getMinRows() > 0 && (dynamicTableApiModel.getMinRows() == (getVisibleRowsCount()))) {
                    Utils.showToast(context, context.getString(R.string.minimumTableRowsRequired, String.valueOf(dynamicTableApiModel.getMinRows())));
                    return;
                }
                CustomButtonView customBtnView = (CustomButtonView) view;
                int index = getRowIndexFromRowId(customBtnView.getRowID());
                if (index >= 0) {
                    // The row view leaves the table in both branches. The list change that follows
                    // depends on the operation type stored on the row view.
                    dynamicTableInputLayout.removeView(customBtnView.getCustomTableRow());
                    // Removing operation

                    if (customBtnView.getCustomTableRow().getOperationType().equalsIgnoreCase(OPERATION_TYPE_ADD)) {
                        // Mark this Delete this Row. and remove it from the able row data
                        tableRowsWidgetsAndOperationArrLst.remove(index);
                    } else {
                        // Mark this Row for Deletion on server. we still want it to save in our memory
                        // becuase we might need it to restore the deleted row, but on save that part of data will be deleted from the
                        // server.
                        TableRowsWidgetsAndOperation tableRowsWidgetsAndOperation = tableRowsWidgetsAndOperationArrLst.get(index);
                        // Server rows stay in the list as DELETE, so the save JSON carries the
                        // deletion with their FormSubmissionID.
                        tableRowsWidgetsAndOperation.setOperationType(OPERATION_TYPE_DELETE);
                    }
                    // Removing a row frees a slot under the maximum, so Add More may reappear.
                    setAddMoreButtonVisibility();
                } else {
                    Utils.showToast(context, null);
                }
            }
        });
        return buttonView;
    }

    /**
     * Walks the list with a running position and returns the position of the entry whose rowId
     * matches.
     */
    private int getRowIndexFromRowId(String rowID) {
        int rowIdx = -1;
        for (TableRowsWidgetsAndOperation rowInfo : tableRowsWidgetsAndOperationArrLst) {
            rowIdx += 1;
            if (rowInfo.getRowId().equals(rowID)) {
                return rowIdx;
            }
        }
        return rowIdx;
    }

    /**
     * Counts entries not marked DELETE, which are exactly the data rows currently shown in the
     * table.
     */
    private int getVisibleRowsCount() {
        int visibleRows = 0;
        for (TableRowsWidgetsAndOperation rowInfo : tableRowsWidgetsAndOperationArrLst) {
            if (!rowInfo.getOperationType().equals(OPERATION_TYPE_DELETE))
                visibleRows += 1;
        }
        return visibleRows;
    }

    /**
     * Example: a maximum of 5 with the header and five rows gives 6 children, and 6 - 1 = 5 >= 5,
     * so the button hides; a maximum of 0 or less never hides it. When ADD is allowed, btnAddMore
     * must already exist, as startCreatingDynamicTable creates it.
     */
    private void setAddMoreButtonVisibility() {
        if (checkHasAddAction()) {
            // Subtract header row
            if (dynamicTableApiModel.getMaxRows() > 0 && (dynamicTableInputLayout.getChildCount() - 1) >= dynamicTableApiModel.getMaxRows()) {
                btnAddMore.setVisibility(GONE);
            } else {
                btnAddMore.setVisibility(VISIBLE);
            }
        } else {
            if (btnAddMore != null)
                btnAddMore.setVisibility(GONE);
        }
    }

    /**
     * Builds one JSON object per list entry, DELETE entries included, holding ParentFormMetaID,
     * OperationType, FormSubmissionID, ParentFormSubmissionID when set, and a RequestBody. isDraft
     * is passed through to getInputValuesForView. Any exception is printed and null is returned
     * instead of a partial array.
     */
    public JSONArray getDynamicTableInputWidgetDataForSave(boolean isDraft) {
        try {
            JSONArray dynamicTableJsonArr = new JSONArray();
            for (TableRowsWidgetsAndOperation tblRowsWidgetAndOpsMdl : tableRowsWidgetsAndOperationArrLst) {
                JSONObject jsObj = new JSONObject();
                JSONObject requestBodyJsonObj = new JSONObject();

                // Get Rawdata of views using views and widgets properties and put into Request Body
                // We prepare single row at a time
                for (int i = 0; i < tblRowsWidgetAndOpsMdl.getRowViews().size(); i++) {
                    View view = tblRowsWidgetAndOpsMdl.getRowViews().get(i);
                    Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = tblRowsWidgetAndOpsMdl.getRowWidgetProperties().get(i);
                    // Each widget's values are merged into the same RequestBody object, one view
                    // at a time, using the properties map at the same index.
                    requestBodyJsonObj = parentActivity.getInputValuesForView(view, widgetProperties, requestBodyJsonObj, isDraft);
                }
                // org.json's put with a null value removes the key, so null IDs are left out of
                // the object rather than written as null.
                jsObj.put("ParentFormMetaID", tblRowsWidgetAndOpsMdl.getParentFormMetaID());
                if (tblRowsWidgetAndOpsMdl.getOperationType() != null)
                    jsObj.put("OperationType", tblRowsWidgetAndOpsMdl.getOperationType());
                if (tblRowsWidgetAndOpsMdl.getOperationType() != null)
                    jsObj.put("FormSubmissionID", tblRowsWidgetAndOpsMdl.getFormSubmissionID());
                if (tblRowsWidgetAndOpsMdl.getParentFormSubmissionID() != null)
                    jsObj.put("ParentFormSubmissionID", tblRowsWidgetAndOpsMdl.getParentFormSubmissionID());

                jsObj.put("RequestBody", requestBodyJsonObj);
                dynamicTableJsonArr.put(jsObj);
            }
            return dynamicTableJsonArr;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Gives the cell a 200 dp width from Utils' density, the full row height and weight 1 within
     * its TableRow.
     */
    private LinearLayout createBorderToView(LinearLayout linearLayout) {
        linearLayout.setLayoutParams(new TableRow.LayoutParams(((int) (200 * Utils.getPixelDensity(context))), TableRow.LayoutParams.MATCH_PARENT, 1.0F));
        return linearLayout;
    }

    // Inner class to save rows and their properties in one single object, to
    // use rawdata from properties later at json formation
    public class TableRowsWidgetsAndOperation {
        /**
         * ADD, UPDATE or DELETE; written as OperationType in the save JSON.
         */
        String operationType;
        /**
         * Key made of list position and time, assigned after the entry is appended; delete buttons
         * find entries by it.
         */
        String rowId;
        /**
         * The row's created views in column order, placeholders excluded.
         */
        ArrayList<View> rowViews = new ArrayList<>();
        String ParentFormSubmissionID;
        String ParentFormMetaID;
        String FormSubmissionID;
        JSONObject RequestBody;
        /**
         * Parallel to rowViews, one property map per view; getDynamicTableInputWidgetDataForSave
         * reads both lists by the same index.
         */
        ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> rowWidgetProperties;

        public String getRowId() {
            return rowId;
        }

        public void setRowId(String rowId) {
            this.rowId = rowId;
        }

        public ArrayList<View> getRowViews() {
            return rowViews;
        }

        public void setRowViews(ArrayList<View> rowViews) {
            this.rowViews = rowViews;
        }

        public String getOperationType() {
            return operationType;
        }

        public void setOperationType(String operationType) {
            this.operationType = operationType;
        }

        public String getParentFormSubmissionID() {
            return ParentFormSubmissionID;
        }

        public void setParentFormSubmissionID(String parentFormSubmissionID) {
            ParentFormSubmissionID = parentFormSubmissionID;
        }

        public String getParentFormMetaID() {
            return ParentFormMetaID;
        }

        public void setParentFormMetaID(String parentFormMetaID) {
            ParentFormMetaID = parentFormMetaID;
        }

        public String getFormSubmissionID() {
            return FormSubmissionID;
        }

        public void setFormSubmissionID(String formSubmissionID) {
            FormSubmissionID = formSubmissionID;
        }

        public JSONObject getRequestBody() {
            return RequestBody;
        }

        public void setRequestBody(JSONObject requestBody) {
            RequestBody = requestBody;
        }

        public ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> getRowWidgetProperties() {
            return rowWidgetProperties;
        }

        public void setRowWidgetProperties(ArrayList<Map<String, InputWidgetDataModel.WidgetProperties>> rowWidgetProperties) {
            this.rowWidgetProperties = rowWidgetProperties;
        }
    }
}
