package me.twig.twigme.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.twig.rte.rteditor.RTEditText;
import me.twig.rte.rteditor.RTManager;
import me.twig.twigme.R;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.DynamicTableInputWidget;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.helpers.TableInputWidget;
import me.twig.twigme.listeners.TableRowOnClickListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.DynamicTableApiModel;
import me.twig.twigme.models.DynamicTableRowsModel;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    /**
     * Keyed by widget type name, so each put replaces the previous entry for that type. Only the
     * last widget of each type stays here, while viewWidgetPropertiesMap keeps one entry per view.
     */
    final Map<String, Map<String, InputWidgetDataModel.WidgetProperties>> widgetToWidgetPropertiesMap = new HashMap<>();
    final Map<String, ArrayList<View>> tableViews = new HashMap<>();
    Activity thisActivity;
    private static TableLayout tl;
    private  String autoSavedData;
    private View firstView;
    private RTManager mRTManager;
    private boolean isFirstClick;
    private boolean showShowMoreInTableWidget;
    private int defaultVisibleRowsForTable;
    /**
     * Static, so it is shared by every instance of this activity. Each build resets it.
     */
    private static HashMap<Integer, JSONObject> multipleRTEImagesDownload = new HashMap<>();
    private boolean offlineMode;


    /*
    * This method builds the widgets of the screen from the input data and adds them to the table layout
    * */
    private void generateAndAddwidgetsOnScreen(InputWidgetDataSource source) {
        // The static map is replaced on every build, so the download keys restart at 0 and no
        // images from an earlier screen are carried over.
        multipleRTEImagesDownload = new HashMap<>();
        if (source != null && source.inputs != null && source.inputs.length > 0) {
            boolean hasRTEImages = false;
            for (int i = 0; i < source.inputs.length; i++) {
                TableRow row = new TableRow(this);
                row.setLayoutParams(new TableRow.LayoutParams());
                InputWidgetDataModel model = source.inputs[i];
                InputWidgetDataModel.WidgetProperties[] properties = model.getProperties();
                Map<String, InputWidgetDataModel.WidgetProperties> map = new HashMap<>();
                for (InputWidgetDataModel.WidgetProperties property : properties) {
                    // Duplicate property names keep only the last one in the map. The properties
                    // array itself still has all of them.
                    map.put(property.getName(), property);
                }

                if (model.getWidget().equals("NestedForm")) {
                    DynamicTableInputWidget widget = new DynamicTableInputWidget(this, thisActivity);
                    // 4 dp converted to pixels. At density 2.0 that is 8 px.
                    int margin = (int) (Utils.getPixelDensity(thisActivity) * 4.0F);
                    TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, margin, 0, margin);
                    widget.setLayoutParams(params);
                    boolean hidden = hasPropertyOfWidget(properties, "hidden", true);
                    if (hidden) {
                        widget.setVisibility(View.GONE);
                    }
                    // Auto-saved rows are restored only for visible nested forms. A hidden form
                    // starts empty even if saved data exists for its id.
                    if (autoSavedData != null && !hidden) {
                        String key = getPropertyOfWidget(properties, "id");
                        if (checkKeyExistInAutoSavedData(autoSavedData, key, -1)) {
                            String data = getExistInAutoSavedDataForWidget(autoSavedData, key);
                            if (data != null) {
                                widget.setAutoSavedTableRowsModel(new Gson().fromJson(data, DynamicTableRowsModel[].class));
                            }
                        }
                    }
                    widget.setWidgetId(getPropertyOfWidget(properties, "id"));
                    widget.setTableTitle(getPropertyOfWidget(properties, "label"));
                    widget.setParentFormMetaID(getPropertyOfWidget(properties, "formElementID"));
                    widget.setOfflineMode(offlineMode);
                    String apiDetails = getPropertyOfWidget(properties, "api_details");
                    if (apiDetails != null) {
                        widget.setDynamicTableApiModel(new Gson().fromJson(apiDetails, DynamicTableApiModel.class));
                    }
                    // The dynamic table is built only when api_details was present and parsed.
                    // Without it the widget is still added, just with no table.
                    if (widget.getDynamicTableApiModel() != null) {
                        widget.startCreatingDynamicTable();
                    }
                    viewWidgetPropertiesMap.put(widget, map);
                    widgetToWidgetPropertiesMap.put(model.getWidget(), map);
                    tl.addView(widget);
                } else if (model.getWidget().equals("TableInputWidget")) {
                    // Any failure here, such as malformed TableData JSON, drops only this widget.
                    // The loop then moves on to the next input.
                    try {
                        double density = getResources().getDisplayMetrics().density;
                        TableInputWidget widget = new TableInputWidget(thisActivity);
                        TableLayout layout = new TableLayout(thisActivity);
                        layout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        layout.setWeightSum(1.0F);
                        layout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                        layout.setFocusable(true);
                        layout.setFocusableInTouchMode(true);
                        boolean hidden = false;
                        if (hasPropertyOfWidget(properties, "hidden", true)) {
                            widget.setVisibility(View.GONE);
                            hidden = true;
                        }
                        // When the widget has no cardListDetails property, the table is built as
                        // rows and cells. When it has one, the table data is shown as a card list
                        // instead.
                        if (!hasPropertyOfWidget(properties, "cardListDetails", false)) {
                            int columnCount = 0;
                            boolean showTotal = false;
                            boolean showBalance = false;
                            for (InputWidgetDataModel.WidgetProperties property : properties) {
                                // Property names are matched without regard to case, but the flags
                                // are on only for the exact value "true".
                                String name = property.getName().toUpperCase();
                                String value = property.getValue();
                                if (name.equals("SHOWTOTAL")) {
                                    if (value.equals("true")) {
                                        showTotal = true;
                                    }
                                } else if (name.equals("SHOWBALANCE")) {
                                    if (value.equals("true")) {
                                        showBalance = true;
                                    }
                                } else if (name.equals("TABLEDATA")) {
                                    TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0F);
                                    // 2 dp converted to pixels. At density 3.0 that is 6 px.
                                    int cellMargin = (int) (density * 2.0);
                                    cellParams.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
                                    // This id ties every cell of this table to its entry in
                                    // tableViews. Cells store it so the watchers can find their
                                    // siblings later.
                                    String tableId = String.valueOf(Calendar.getInstance().getTimeInMillis());
                                    JSONArray rows = new JSONArray(value);
                                    ArrayList<View> tableCells = new ArrayList<>();
                                    // An empty TableData array gives -1 here. The data loop and
                                    // the balance loop then never run, and no "more" row is added.
                                    int lastRowIndex = rows.length() - 1;

                                    for (int rowIndex = 0; rowIndex < rows.length(); rowIndex++) {
                                        JSONArray columns = rows.getJSONArray(rowIndex);
                                        TableRow tableRow = new TableRow(thisActivity);
                                        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        tableRow.setGravity(Gravity.CENTER);
                                        tableRow.setWeightSum(1.0F);
                                        // the first row is the header row
                                        if (rowIndex == 0) {
                                            tableRow.setBackgroundColor(ContextCompat.getColor(this, R.color.appColorPrimary));
                                        }
                                        // The column count is taken from the first row only, the
                                        // header. Later rows with more or fewer cells do not
                                        // change it, and it fixes where the balance column and the
                                        // total cells go.
                                        if (columnCount == 0) {
                                            columnCount = columns.length();
                                        }
                                        for (int columnIndex = 0; columnIndex < columns.length(); columnIndex++) {
                                            InputWidgetDataModel cellModel = new Gson().fromJson(columns.getJSONObject(columnIndex).toString(), InputWidgetDataModel.class);
                                            InputWidgetDataModel.WidgetProperties[] cellProperties = cellModel.getProperties();
                                            Map<String, InputWidgetDataModel.WidgetProperties> cellMap = new HashMap<>();
                                            for (InputWidgetDataModel.WidgetProperties cellProperty : cellProperties) {
                                                cellMap.put(cellProperty.getName(), cellProperty);
                                            }
                                            View cellView = getDynamicView(cellModel.getWidget(), cellProperties);
                                            if (cellView != null) {
                                                if (cellView instanceof CustomEditText) {
                                                    CustomEditText cellEditText = (CustomEditText) cellView;
                                                    cellEditText.setRow(rowIndex);
                                                    cellEditText.setColumn(columnIndex);
                                                    cellEditText.setParentTableId(tableId);
                                                    tableCells.add(cellView);
                                                    // Watchers go only on editable cells, and only when
                                                    // a total or balance has to be kept current.
                                                    if (showBalance || showTotal) {
                                                        // On each edit, the edited cell's column total is
                                                        // recomputed. When balance is shown, the row's
                                                        // balance is recomputed first and then the total of
                                                        // the balance column, so the total uses the new
                                                        // balance.
                                                        cellEditText.addTextChangedListener(new MyTextWatcher(cellEditText, showBalance, showTotal, columnCount) {
                                                            @Override
                                                            public void afterTextChanged(Editable editable) {
                                                                if (editable != null) {
                                                                    if (isShowTotal()) {
                                                                        calculateTotalOfColumn(getmCustomEditText().getParentTableId(), getmCustomEditText().getColumn());
                                                                    }
                                                                    if (isShowBalance()) {
                                                                        calculateBalanceOfRow(getmCustomEditText().getParentTableId(), getmCustomEditText().getRow());
                                                                        calculateTotalOfColumn(getmCustomEditText().getParentTableId(), getBalanceColumnIndex());
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                                                            }

                                                            @Override
                                                            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                            }
                                                        });
                                                    }
                                                }
                                                applyProperties(tableRow, cellView, cellProperties, widget, -1, null, true);
                                                // Spinner cells are neither recorded in the maps nor
                                                // added to the row here.
                                                if (!(cellView instanceof SuperSpinner)) {
                                                    viewWidgetPropertiesMap.put(cellView, cellMap);
                                                    widgetToWidgetPropertiesMap.put(cellModel.getWidget(), cellMap);
                                                    tableRow.addView(createAndAddLinearLayout(cellView, rowIndex));
                                                }
                                            }
                                        }
                                        if (showBalance) {
                                            View balanceView = getDynamicView("me.twig.twigme.helpers.CustomTextView", properties);
                                            if (balanceView != null) {
                                                TextView balanceText = (TextView) balanceView;
                                                CustomTextView balanceCell = (CustomTextView) balanceView;
                                                // Only the header row gets the balance label. Data
                                                // rows get their value from calculateBalanceOfRow.
                                                if (rowIndex == 0) {
                                                    balanceText.setText(thisActivity.getResources().getString(R.string.tableInputBalanceText));
                                                }
                                                balanceText.setTypeface(Typeface.DEFAULT_BOLD);
                                                balanceText.setGravity(Gravity.CENTER);
                                                balanceCell.setRow(rowIndex);
                                                // The balance cell sits at index columnCount, one
                                                // past the last data column. The watchers and totals
                                                // find it through that index.
                                                balanceCell.setColumn(columnCount);
                                                balanceCell.setParentTableId(tableId);
                                                balanceCell.setBalanceType(true);
                                                tableRow.addView(balanceView);
                                                tableCells.add(balanceView);
                                            }
                                        }
                                        // Row 0, the header, always stays visible, along with
                                        // defaultVisibleRowsForTable data rows after it. Example:
                                        // with 3, rows 0..3 are shown and row 4 onward start as
                                        // GONE.
                                        if (showShowMoreInTableWidget && rowIndex >= defaultVisibleRowsForTable + 1) {
                                            tableRow.setVisibility(View.GONE);
                                        }
                                        layout.addView(tableRow);
                                    }

                                    if (showTotal) {
                                        TableRow totalRow = new TableRow(thisActivity);
                                        totalRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        totalRow.setGravity(Gravity.CENTER);
                                        totalRow.setWeightSum(1.0F);
                                        if (!showBalance) {
                                            // Sets the number of cells in the total row. Example
                                            // with 3 data columns: with balance on, the loop runs
                                            // 0..3, giving 4 cells and one of them under the
                                            // balance column (index 3). With balance off,
                                            // columnCount drops to 2, so the loop runs 0..2 and
                                            // gives 3 cells. In both cases cell 0 holds the
                                            // "Total" label.
                                            columnCount = columnCount > 0 ? columnCount - 1 : 0;
                                        }
                                        for (int columnIndex = 0; columnIndex <= columnCount; columnIndex++) {
                                            View totalView = getDynamicView("me.twig.twigme.helpers.CustomTextView", properties);
                                            if (totalView != null) {
                                                TextView totalText = (TextView) totalView;
                                                CustomTextView totalCell = (CustomTextView) totalView;
                                                if (columnIndex == 0) {
                                                    totalText.setText(thisActivity.getResources().getString(R.string.tableInputTotalText));
                                                }
                                                totalText.setTypeface(Typeface.DEFAULT_BOLD);
                                                totalText.setGravity(Gravity.CENTER);
                                                // Total cells take row index rows.length(), one past
                                                // the last data row, so they never collide with a
                                                // data cell's row and column.
                                                totalCell.setRow(rows.length());
                                                totalCell.setColumn(columnIndex);
                                                totalCell.setParentTableId(tableId);
                                                totalCell.setTotalType(true);
                                                totalRow.addView(totalView);
                                                tableCells.add(totalView);
                                            }
                                        }
                                        layout.addView(totalRow);
                                    }

                                    // The "more" row is added only if at least one data row was
                                    // hidden. Example: with 3 visible and 5 rows (lastRowIndex 4),
                                    // 4 > 3, so the row is added. With exactly 4 rows it is not.
                                    if (showShowMoreInTableWidget && lastRowIndex > defaultVisibleRowsForTable) {
                                        TableRow moreRow = new TableRow(thisActivity);
                                        moreRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        moreRow.setGravity(Gravity.LEFT);
                                        moreRow.setWeightSum(1.0F);
                                        View moreView = getDynamicView("me.twig.twigme.helpers.CustomTextView", properties);
                                        if (moreView != null) {
                                            // Overwrites the 2 dp margins on cellParams with 5 dp,
                                            // for example 15 px at density 3.0. Only the "more"
                                            // text uses these params afterwards.
                                            int moreMargin = (int) (5.0 * density);
                                            cellParams.setMargins(moreMargin, moreMargin, moreMargin, moreMargin);
                                            TextView moreText = (TextView) moreView;
                                            moreText.setLayoutParams(cellParams);
                                            moreText.setText(thisActivity.getResources().getString(R.string.more));
                                            moreText.setTypeface(Typeface.DEFAULT_BOLD);
                                            moreText.setGravity(Gravity.LEFT);
                                            moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
                                            moreText.setTextColor(ContextCompat.getColor(this, R.color.md_red_500));
                                            moreRow.addView(moreView);
                                            tableCells.add(moreView);
                                        }
                                        // each click shows the next hidden row, the "more" row hides itself once the last data row is shown
                                        TableRowOnClickListener.TableRowClicked rowClicked = new TableRowOnClickListener.TableRowClicked() {
                                            @Override
                                            public void onTableRowClicked(TableLayout tableLayout, View clickedView) {
                                                if (tableLayout != null) {
                                                    for (int childIndex = 0; childIndex < tableLayout.getChildCount(); childIndex++) {
                                                        if (tableLayout.getChildAt(childIndex) instanceof TableRow) {
                                                            TableRow childRow = (TableRow) tableLayout.getChildAt(childIndex);
                                                            if (childRow.getVisibility() == View.GONE) {
                                                                childRow.setVisibility(View.VISIBLE);
                                                                // A click reveals only the first GONE row it finds
                                                                // and then returns. The "more" row hides itself only
                                                                // when the revealed row is the child just before it,
                                                                // so the rows after the data rows decide when that
                                                                // happens.
                                                                if (childIndex == tableLayout.getChildCount() - 2) {
                                                                    clickedView.setVisibility(View.GONE);
                                                                }
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        };
                                        moreRow.setOnClickListener(new TableRowOnClickListener(this, thisActivity, layout, rowClicked));
                                        layout.addView(moreRow);
                                    }

                                    tableViews.put(tableId, tableCells);
                                    // Runs after tableViews.put because the calculations get only
                                    // the table id and an index. Row 0 is the header, so balances
                                    // start at row 1 and cover every data row up to lastRowIndex.
                                    if (showBalance) {
                                        for (int rowIndex = 1; rowIndex <= lastRowIndex; rowIndex++) {
                                            calculateBalanceOfRow(tableId, rowIndex);
                                        }
                                    }
                                    if (showTotal) {
                                        // Totals start at column 1 because column 0 of the total
                                        // row holds the label. Because of the adjustment above,
                                        // the upper bound includes the balance column only when
                                        // balance is shown.
                                        for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
                                            calculateTotalOfColumn(tableId, columnIndex);
                                        }
                                    }
                                }
                            }
                            widget.addView(layout);
                            // firstView points to this widget only when it is the first input on
                            // the screen.
                            if (i == 0) {
                                firstView = widget;
                            }
                            tl.addView(widget);
                        } else {
                            String cardListDetails = getPropertyOfWidget(properties, "cardListDetails");
                            TableRowAsCardDetailsModel cardDetailsModel = new Gson().fromJson(cardListDetails, TableRowAsCardDetailsModel.class);
                            // At least one of title columns, subtitle columns or description must
                            // be non-empty, or tags must be non-null. Otherwise no cards are
                            // built.
                            if (cardDetailsModel != null && (cardDetailsModel.getTitleCols() != null && cardDetailsModel.getTitleCols().length > 0
                                    || cardDetailsModel.getSubtitleCols() != null && cardDetailsModel.getSubtitleCols().length > 0
                                    || cardDetailsModel.getDesc() != null && cardDetailsModel.getDesc().length > 0
                                    || cardDetailsModel.getTags() != null)) {
                                String tableData = getPropertyOfWidget(properties, "TableData");
                                if (tableData != null) {
                                    startMakingCardListFromTable(model.getWidget(), properties, tableData, cardDetailsModel, hidden);
                                } else {
                                    Log.e("TwigMe", "tableData is null");
                                    Utils.showToast(this, null);
                                }
                            } else {
                                Log.e("TwigMe", "cardListDetails is null");
                                Utils.showToast(this, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (model.getWidget().equals("android.widget.ExpandablePanel")) {
                    try {
                        double density = getResources().getDisplayMetrics().density;
                        ExpandableLinearLayout expandPanel = new ExpandableLinearLayout(thisActivity);
                        // Expand and collapse take 200 ms.
                        expandPanel.setDuration(200);
                        expandPanel.setOrientation(LinearLayout.VERTICAL);
                        int panelBottomMargin = (int) (10.0 * density);
                        TableLayout.LayoutParams panelParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        panelParams.setMargins(0, 0, 0, panelBottomMargin);
                        expandPanel.setLayoutParams(panelParams);
                        int layoutMargin = (int) (4.0 * density);
                        int layoutPadding = (int) (density * 8.0);
                        TableLayout panelLayout = new TableLayout(this);
                        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(layoutMargin, 0, layoutMargin, layoutMargin);
                        panelLayout.setLayoutParams(layoutParams);
                        panelLayout.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
                        panelLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                        // Elevation exists only from API 21, so older devices show the panel flat.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            panelLayout.setElevation(8.0F);
                        }
                        Button button = new Button(thisActivity);
                        button.setBackgroundResource(R.drawable.button_borders_primary);
                        button.setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        button.setAllCaps(false);
                        for (InputWidgetDataModel.WidgetProperties property : properties) {
                            String name = property.getName().toUpperCase();
                            String value = property.getValue();
                            if (name.equals("PANELTITLE")) {
                                // The down arrow marks a closed panel. The listener below swaps it
                                // for an up arrow before opening and back before closing.
                                button.setText(Html.fromHtml(value) + "   \u25bc");
                                button.setGravity(Gravity.LEFT);
                                button.setGravity(Gravity.CENTER_VERTICAL);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View clickedView) {
                                        // isFirstClick is an activity field, so this extra
                                        // initLayout runs on the first click of any panel, not
                                        // once per panel.
                                        if (isFirstClick) {
                                            expandPanel.initLayout();
                                            isFirstClick = false;
                                        }
                                        // initLayout runs again after toggle, and the panel then
                                        // takes focus.
                                        expandPanel.toggle();
                                        expandPanel.initLayout();
                                        expandPanel.requestFocus();
                                    }
                                });
                                expandPanel.setListener(new ExpandableLayoutListenerAdapter() {
                                    @Override
                                    public void onPreOpen() {
                                        button.setText(Html.fromHtml(value) + "   \u25b2");
                                    }

                                    @Override
                                    public void onPreClose() {
                                        button.setText(Html.fromHtml(value) + "   \u25bc");
                                    }
                                });
                                tl.addView(button);
                            } else if (name.equals("ICON")) {
                                // getIdentifier returns 0 when no mipmap resource has this name,
                                // and the icon is then skipped.
                                int identifier = getResources().getIdentifier(value, "mipmap", getPackageName());
                                if (identifier != 0) {
                                    button.setCompoundDrawablesWithIntrinsicBounds(identifier, 0, 0, 0);
                                    button.setCompoundDrawablePadding(15);
                                    // Removing before adding keeps a single copy of the button in
                                    // tl and moves it to the end.
                                    tl.removeView(button);
                                    tl.addView(button);
                                }
                            } else if (name.equals("HIDDEN")) {
                                button.setVisibility(View.GONE);
                            } else if (name.equals("PANELWIDGETS")) {
                                JSONArray panelWidgets = new JSONArray(value);
                                for (int j = 0; j < panelWidgets.length(); j++) {
                                    InputWidgetDataModel childModel = new Gson().fromJson(panelWidgets.getJSONObject(j).toString(), InputWidgetDataModel.class);
                                    InputWidgetDataModel.WidgetProperties[] childProperties = childModel.getProperties();
                                    Map<String, InputWidgetDataModel.WidgetProperties> childMap = new HashMap<>();
                                    for (InputWidgetDataModel.WidgetProperties childProperty : childProperties) {
                                        childMap.put(childProperty.getName(), childProperty);
                                    }
                                    View childView = getDynamicView(childModel.getWidget(), properties);
                                    if (childView == null) {
                                        Log.e("INTERACTION", "Unable to get VIEW for widget:" + childModel.getWidget());
                                        continue;
                                    }
                                    // Every child gets its properties applied before any rich-text
                                    // handling, so the editor already has them when it is
                                    // registered.
                                    applyProperties(panelLayout, childView, childProperties, expandPanel, -1, null, true);
                                    if ("android.widget.RichTextEditor".equals(childModel.getWidget())) {
                                        // The editor is registered with mRTManager before its
                                        // default content is set or queued.
                                        mRTManager.registerEditor((RTEditText) childView, true);
                                        for (InputWidgetDataModel.WidgetProperties childProperty : childProperties) {
                                            String childName = childProperty.getName().toUpperCase();
                                            String defaultValue = childProperty.getValue();
                                            if ("DEFAULT".equals(childName) && childView instanceof RTEditText) {
                                                // images in the default html are downloaded before the editor gets its content
                                                boolean hasImages = false;
                                                try {
                                                    // The lookbehind captures the text after `<img
                                                    // src="` up to the next double quote. Example: `<img
                                                    // src="a.png">` yields `a.png`. A src in single
                                                    // quotes, or one with other attributes before it, is
                                                    // not matched.
                                                    Matcher matcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(defaultValue);
                                                    while (matcher.find()) {
                                                        String remotePath = matcher.group();
                                                        JSONObject object = new JSONObject();
                                                        object.put("rte_id", String.valueOf(childView.getId()));
                                                        object.put("media_remote_path", remotePath);
                                                        object.put("media_local_path", "");
                                                        object.put("media_value", defaultValue);
                                                        // The key is the current map size, which gives
                                                        // consecutive keys 0, 1, 2 in the order the images
                                                        // are found, across all editors on the screen.
                                                        multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), object);
                                                        hasImages = true;
                                                        hasRTEImages = true;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // The editor gets its default content here only when
                                                // no image was queued. Otherwise its content stays
                                                // unset at this point, and the queued entry keeps
                                                // the whole HTML in media_value.
                                                if (!hasImages) {
                                                    ((RTEditText) childView).setRichTextEditing(true, defaultValue);
                                                }
                                            }
                                        }
                                    }
                                    if (!(childView instanceof SuperSpinner)) {
                                        viewWidgetPropertiesMap.put(childView, childMap);
                                        widgetToWidgetPropertiesMap.put(childModel.getWidget(), childMap);
                                        panelLayout.addView(childView);
                                    }
                                }
                            }
                        }
                        // The panel content is added to tl after the button, so the button sits
                        // above it.
                        expandPanel.addView(panelLayout);
                        if (i == 0) {
                            firstView = expandPanel;
                        }
                        tl.addView(expandPanel);
                    } catch (Exception e) {
                        Log.e("INTERACTION", e.toString());
                    }
                } else if (model.getWidget().equals("android.widget.CardView")) {
                    try {
                        double density = getResources().getDisplayMetrics().density;
                        CardView cardView = new CardView(thisActivity);
                        int cardMargin = (int) (4.0 * density);
                        TableLayout.LayoutParams cardParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        int cardBottomMargin = (int) (density * 8.0);
                        cardParams.setMargins(cardMargin, cardMargin, cardMargin, cardBottomMargin);
                        cardView.setLayoutParams(cardParams);
                        TableLayout cardTableLayout = new TableLayout(this);
                        TableLayout.LayoutParams cardTableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        cardTableParams.setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
                        cardTableLayout.setLayoutParams(cardTableParams);
                        for (InputWidgetDataModel.WidgetProperties property : properties) {
                            String name = property.getName().toUpperCase();
                            String value = property.getValue();
                            if (name.equals("BACKGROUDCOLOR")) {
                                try {
                                    // A color string that cannot be parsed makes Color.parseColor
                                    // throw, and the catch then applies the fallback white.
                                    cardTableLayout.setBackgroundColor(Color.parseColor(value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    cardView.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
                                }
                            } else if (name.equals("HIDDEN")) {
                                cardView.setVisibility(View.GONE);
                            } else if (name.equals("CARDWIDGETS")) {
                                JSONArray cardWidgets = new JSONArray(value);
                                for (int j = 0; j < cardWidgets.length(); j++) {
                                    InputWidgetDataModel childModel = new Gson().fromJson(cardWidgets.getJSONObject(j).toString(), InputWidgetDataModel.class);
                                    InputWidgetDataModel.WidgetProperties[] childProperties = childModel.getProperties();
                                    Map<String, InputWidgetDataModel.WidgetProperties> childMap = new HashMap<>();
                                    for (InputWidgetDataModel.WidgetProperties childProperty : childProperties) {
                                        childMap.put(childProperty.getName(), childProperty);
                                    }
                                    View childView = getDynamicView(childModel.getWidget(), properties);
                                    if (childView == null) {
                                        Log.e("INTERACTION", "Unable to get VIEW for widget:" + childModel.getWidget());
                                        continue;
                                    }
                                    applyProperties(cardTableLayout, childView, childProperties, cardView, -1, null, true);
                                    if ("android.widget.RichTextEditor".equals(childModel.getWidget())) {
                                        mRTManager.registerEditor((RTEditText) childView, true);
                                        for (InputWidgetDataModel.WidgetProperties childProperty : childProperties) {
                                            String childName = childProperty.getName().toUpperCase();
                                            String defaultValue = childProperty.getValue();
                                            if ("DEFAULT".equals(childName) && childView instanceof RTEditText) {
                                                boolean hasImages = false;
                                                try {
                                                    Matcher matcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(defaultValue);
                                                    while (matcher.find()) {
                                                        String remotePath = matcher.group();
                                                        JSONObject object = new JSONObject();
                                                        object.put("rte_id", String.valueOf(childView.getId()));
                                                        object.put("media_remote_path", remotePath);
                                                        object.put("media_local_path", "");
                                                        object.put("media_value", defaultValue);
                                                        multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), object);
                                                        hasImages = true;
                                                        hasRTEImages = true;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                if (!hasImages) {
                                                    ((RTEditText) childView).setRichTextEditing(true, defaultValue);
                                                }
                                            }
                                        }
                                    }

                                    LinearLayout horizontalGroup = null;
                                    boolean isNewGroup = false;
                                    for (InputWidgetDataModel.WidgetProperties childProperty : childProperties) {
                                        String childName = childProperty.getName().toUpperCase();
                                        String childValue = childProperty.getValue();
                                        String[] tempValues = childProperty.getValues();
                                        switch (childName) {
                                            case "ID":
                                                childView.setTag(childValue);
                                                break;
                                            case "HORIZONTALGROUP":
                                                // The group is looked up by tag inside this card.
                                                // Later children with the same HORIZONTALGROUP value
                                                // join the existing group instead of starting a new
                                                // one.
                                                horizontalGroup = (LinearLayout) cardTableLayout.findViewWithTag(childValue);
                                                if (horizontalGroup == null) {
                                                    horizontalGroup = new LinearLayout(this);
                                                    horizontalGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                                    horizontalGroup.setOrientation(LinearLayout.HORIZONTAL);
                                                    horizontalGroup.setWeightSum(1.0F);
                                                    horizontalGroup.setTag(childValue);
                                                    isNewGroup = true;
                                                }
                                                break;
                                            case "SHOW_REMAINING_WIDGETS":
                                                // toggles the widgets whose tags are listed in the property values
                                                childView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View clickedView) {
                                                        Object tag = childView.getTag();
                                                        if (tag != null && childView.getTag().toString().equals("expanded")) {
                                                            for (int k = 0; k < tempValues.length; k++) {
                                                                if (cardTableLayout.findViewWithTag(tempValues[k]) != null) {
                                                                    cardTableLayout.findViewWithTag(tempValues[k]).setVisibility(View.GONE);
                                                                }
                                                            }
                                                            childView.setTag("collapsed");
                                                            return;
                                                        }
                                                        for (int k = 0; k < tempValues.length; k++) {
                                                            if (cardTableLayout.findViewWithTag(tempValues[k]) != null) {
                                                                cardTableLayout.findViewWithTag(tempValues[k]).setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                        childView.setTag("expanded");
                                                    }
                                                });
                                                break;
                                            case "SHOW_ON_CLICK":
                                                // Hidden at first. A view can come back only through
                                                // a SHOW_REMAINING_WIDGETS toggle that lists its
                                                // tag.
                                                childView.setVisibility(View.GONE);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // A new group is added to the card once, together with its
                                    // first child. Later members are added to the group only. Each
                                    // member gets weight 1 in a sum of 1.
                                    if (isNewGroup) {
                                        LinearLayout.LayoutParams groupItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        groupItemParams.weight = 1.0F;
                                        childView.setLayoutParams(groupItemParams);
                                        horizontalGroup.addView(childView);
                                        cardTableLayout.addView(horizontalGroup);
                                    } else if (horizontalGroup != null) {
                                        LinearLayout.LayoutParams groupItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        groupItemParams.weight = 1.0F;
                                        childView.setLayoutParams(groupItemParams);
                                        horizontalGroup.addView(childView);
                                    } else {
                                        cardTableLayout.addView(childView);
                                    }
                                    if (!(childView instanceof SuperSpinner)) {
                                        viewWidgetPropertiesMap.put(childView, childMap);
                                        widgetToWidgetPropertiesMap.put(childModel.getWidget(), childMap);
                                    }
                                }
                                // The card itself is recorded only when it has a CARDWIDGETS
                                // property.
                                viewWidgetPropertiesMap.put(cardView, map);
                                widgetToWidgetPropertiesMap.put(model.getWidget(), map);
                            }
                        }
                        // Children are added to the table layout before that layout goes into the
                        // card, so the tag lookups above search only this card.
                        cardView.addView(cardTableLayout);
                        if (i == 0) {
                            firstView = cardView;
                        }
                        tl.addView(cardView);
                    } catch (Exception e) {
                        Log.e("INTERACTION", e.toString());
                    }
                } else {
                    // Plain widgets go into a single TableRow, which is added to tl even when no
                    // view could be made for them.
                    View view = getDynamicView(model.getWidget(), properties);
                    if (view != null) {
                        applyProperties(tl, view, properties, row, -1, null, true);
                        if ("android.widget.RichTextEditor".equals(model.getWidget())) {
                            RTEditText editor = (RTEditText) view;
                            mRTManager.registerEditor(editor, true);
                            for (InputWidgetDataModel.WidgetProperties property : properties) {
                                String name = property.getName().toUpperCase();
                                String value = property.getValue();
                                if ("DEFAULT".equals(name) && view instanceof RTEditText) {
                                    boolean hasImages = false;
                                    try {
                                        Matcher matcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(value);
                                        while (matcher.find()) {
                                            String remotePath = matcher.group();
                                            JSONObject object = new JSONObject();
                                            object.put("rte_id", String.valueOf(view.getId()));
                                            object.put("media_remote_path", remotePath);
                                            object.put("media_local_path", "");
                                            object.put("media_value", value);
                                            multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), object);
                                            hasImages = true;
                                            hasRTEImages = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (!hasImages) {
                                        editor.setRichTextEditing(true, value);
                                    }
                                }
                            }
                        }
                        if (!(view instanceof SuperSpinner)) {
                            viewWidgetPropertiesMap.put(view, map);
                            widgetToWidgetPropertiesMap.put(model.getWidget(), map);
                            // A rating bar is placed in a full-width LinearLayout inside the row,
                            // not directly in the row.
                            if (view instanceof RatingBar) {
                                LinearLayout ratingLayout = new LinearLayout(this);
                                ratingLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                ratingLayout.addView(view);
                                row.addView(ratingLayout);
                            } else {
                                row.addView(view);
                            }
                        }
                    } else {
                        Log.e("INTERACTION", "Unable to get VIEW for widget:" + model.getWidget());
                    }
                    // firstView is set to the row even when its view could not be created.
                    if (i == 0) {
                        firstView = row;
                    }
                    tl.addView(row);
                }
            }
            // Runs only after every widget has been added, so dependencies can refer to any widget
            // on the screen.
            checkAndPerformInitialDepedency(source);
            // When permission is already granted, the images download right away and the return
            // skips the permission screen. Otherwise PermissionManagerActivity is started with
            // request code 206, and the type "RTEDownload" lets the result be matched to this
            // download.
            if (hasRTEImages) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    new DownloadRTEImageFileFromUrl(this).execute(new String[]{""});
                    return;
                }
                Intent intent = new Intent(thisActivity, PermissionManagerActivity.class);
                intent.putExtra("permissionNames", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                intent.putExtra("message", "Storage access is required on device.");
                intent.putExtra("type", "RTEDownload");
                startActivityForResult(intent, 206);
            }
        }
    }
}
