/*
 * Shows one tab of a table report and lets the user narrow its rows by typed text. The fragment
 * gets its TableModal either from createInstance or by fetching it from the tab's URL in
 * checkAndShowTableData. showData then draws it as a Table view, or a not-found panel when there
 * is nothing to draw. Typing in the search box is debounced with a Handler. After a quiet period,
 * filterTable builds a reduced TableModal holding only the matching rows and passes it back
 * through showData. Clearing the box redraws the full model.
 */
package me.twig.twigme.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import me.twig.libs.table.Table;
import me.twig.twigme.R;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.TableModal;
import me.twig.twigme.models.TableReportTabsModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

import org.json.JSONObject;

public class TableReportTabFragment extends Fragment {
    /**
     * The full, unfiltered model. Every search filters from it, and it is never replaced by a
     * filtered copy, so clearing the search can always restore all rows.
     */
    TableModal tableModal;
    /**
     * Gives the URL, method and body for checkAndShowTableData, and must be set before that call
     * whenever tableModal is still null.
     */
    TableReportTabsModel.TableReportTab tableReportTab;

    LinearLayout layTabMain, layTableDataNotFound;
    CustomEditText edtTableSearch;

    private TransparentProgressDialog transparentProgressDialog;
    boolean showDataInitially = false;
    /**
     * When set, it is sent to the tab URL as a users query parameter holding a JSON object with a
     * selected key.
     */
    String userContext;

    public String bgImgUrl = null;
    public String toolbarbgimgurl = null;
    public String businesstagid = null;
    public String orgZviceID = null;

    /**
     * Quiet period in milliseconds after the last keystroke before a search runs.
     */
    private final int TYPING_TIMEOUT = 750; // ms
    /**
     * A Handler made with no arguments posts to the looper of the thread that constructs the
     * fragment, so the delayed search runs on that thread too.
     */
    private final Handler timeoutHandler = new Handler();
    /**
     * A single shared runnable, so each keystroke can cancel the pending search by identity before
     * it schedules a new one.
     */
    private Runnable typingTimeout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A search still waiting for its quiet period would run on the detached fragment.
        timeoutHandler.removeCallbacks(typingTimeout);
    }

    public static TableReportTabFragment createInstance(TableModal tableModal) {
        // The model is kept in a field and, as JSON, in the fragment arguments, from which a
        // fragment that the system recreates reads it back in onCreate.
        TableReportTabFragment tableReportTabFragment = new TableReportTabFragment();
        tableReportTabFragment.tableModal=tableModal;
        Bundle args = new Bundle();
        args.putString("tableModal", new Gson().toJson(tableModal));
        tableReportTabFragment.setArguments(args);

        return tableReportTabFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A model already set by createInstance on this same instance is kept; only a
        // system-recreated fragment, whose field is null, rebuilds it from the arguments.
        if (tableModal == null && getArguments() != null) {
            tableModal = new Gson().fromJson(getArguments().getString("tableModal"), TableModal.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_table_report_tab, container, false);

        // A fresh dialog is made for each created view. Setting it non-cancelable means only
        // showScanProgress(false) in the fetch callbacks can close it.
        transparentProgressDialog = new TransparentProgressDialog(getContext(), R.drawable.progress_dialog);
        transparentProgressDialog.setCancelable(false);

        layTabMain = view.findViewById(R.id.layTabMain);
        edtTableSearch = view.findViewById(R.id.edtTableSearch);
        layTableDataNotFound = view.findViewById(R.id.layTableDataNotFound);

        setOnSearchHandler();

        // Without a model yet, the table is shown once checkAndShowTableData has fetched it.
        if (tableModal != null) {
            showData(tableModal);
        }

        return view;
    }

    /**
     * Reads the lengths of all four header and cell arrays, so each of them must be non-null here.
     */
    private void showData(TableModal tableModal) {

        // Old content is cleared first, so switching between the full and the filtered table never
        // stacks two Table views.
        layTabMain.removeAllViews();

        // The table is drawn only when at least one side has headers and at least one side has
        // cells. Otherwise the search box is hidden, because there is nothing to filter.
        if ((tableModal.getRightHeaders().length > 0 || tableModal.getLeftHeaders().length > 0)
                && (tableModal.getRightCellsData().length > 0 || tableModal.getLeftCellsData().length > 0)) {
            edtTableSearch.setVisibility(View.VISIBLE);
            layTableDataNotFound.setVisibility(View.GONE);
            Table table = new Table(getContext(), tableModal);
            layTabMain.addView(table);
        }else {
            edtTableSearch.setVisibility(View.GONE);
            layTableDataNotFound.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Synchronized on the fragment, so a show and a dismiss cannot interleave when called from
     * different threads.
     */
    public synchronized  void showScanProgressDialog(boolean flag) {
        if (flag) {
            transparentProgressDialog.show();
        }
        else {
            transparentProgressDialog.dismiss();
        }
    }

    public synchronized  void showScanProgress(boolean flag) {
        showScanProgressDialog(flag);
    }

    /**
     * If need to show data than this method auto automatically fetch data from API and show it.
     */
    public void checkAndShowTableData() {
        // The fetch runs only once per model. After a successful parse tableModal is set, so later
        // calls do nothing.
        if (tableModal == null) {
            showScanProgress(true);
            String url = tableReportTab.getUrl();

            // Example: a URL ending /report gets ?users=…, while /report?id=4 gets &users=…. The
            // JSON is URL-encoded in both cases.
            if(userContext!=null) {
                Uri uri = Uri.parse(url);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("selected", userContext);
                    // The URL-encoded users parameter is added with '?' when the URL has no query
                    // yet, and with '&' otherwise.
                    if(uri.getQueryParameterNames().size()==0)
                        url = url.concat("?users=").concat(Utils.URLEncodeString(obj.toString()));
                    else
                        url = url.concat("&users=").concat(Utils.URLEncodeString(obj.toString()));
                }catch (Exception e){
                    // If building the parameter fails, the request still goes out with the URL as
                    // it was before.
                    e.printStackTrace();
                }
            }

            TwigmeAPI.fetch(getContext(), url, tableReportTab.getMethod(), tableReportTab.getJsondata() , false, new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult result) {
                    // The dialog is closed before parsing, so it also closes when parsing throws.
                    showScanProgress(false);
                    try {
                        JSONObject jsonObject = new JSONObject(result.getResponseText());

                        // Two response shapes are accepted. One is an object with
                        // data.ondemand_action, an array whose first element's data is the
                        // TableModal JSON. The other is the TableModal itself at the top level.
                        if (jsonObject.has("data")) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");

                            if (jsonData.has("ondemand_action")) {
                                Gson gson = new Gson();
                                InputWidgetDataSource[] inputWidgetDataSourceArray =
                                        gson.fromJson(jsonData.getString("ondemand_action"), InputWidgetDataSource[].class);
                                if (inputWidgetDataSourceArray != null) {
                                    // Only the first element of the array is used, and any further
                                    // elements are ignored.
                                    tableModal = gson.fromJson(inputWidgetDataSourceArray[0].getData(), TableModal.class);
                                    if (tableModal != null) {
                                        showData(tableModal);
                                        return;
                                    } else {
                                        Utils.showToast(getContext(), getContext().getString(R.string.no_data_found));
                                        return;
                                    }
                                }
                            }
                        } else {
                            // A top-level model is accepted only when its right headers and right
                            // cells are present. Otherwise control falls through to the no-data
                            // toast.
                            Gson gson = new Gson();
                            tableModal = gson.fromJson(result.getResponseText(), TableModal.class);
                            if (tableModal != null && tableModal.getRightHeaders() != null && tableModal.getRightCellsData() != null) {
                                showData(tableModal);
                                return;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Reached when data has no ondemand_action, when the top-level model lacks its
                    // right side, or when parsing throws.
                    Utils.showToast(getContext(), getContext().getString(R.string.no_data_found));
                }

                @Override
                public void failure(TwigmeAPI.CallResult result) {
                    showScanProgress(false);
                    // The empty-string prefix turns a null failure message into the text "null"
                    // rather than passing null to the toast.
                    Utils.showToast(getContext(), "" + result.getFailureMessage());
                }
            });
        }
    }


    private void setOnSearchHandler() {
        edtTableSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The close icon and its click listener are set again on every change, including
                // the change that empties the box.
                edtTableSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);

                edtTableSearch.setDrawableClickListener(new CustomEditText.DrawableClickListener() {

                    @Override
                    public void onClick(DrawablePosition target) {
                        switch (target) {

                            case RIGHT:
                                // Emptying the text triggers onTextChanged again with blank input,
                                // and that path restores the full table.
                                edtTableSearch.setText("");
                                break;

                            default:
                                break;
                        }
                    }

                });

                String enteredText = s.toString();
                // Any pending search is cancelled first, so only the last keystroke inside the
                // quiet period leads to a search.
                timeoutHandler.removeCallbacks(typingTimeout);
                // Blank or whitespace-only text skips the delay and shows the full model at once.
                if (enteredText.trim().length() == 0) {
                    Utils.hideKeyboard(getActivity());
                    showData(tableModal);
                } else {
                    timeoutHandler.postDelayed(typingTimeout, TYPING_TIMEOUT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Set the behavior to listen for changes in the app. Only if there
        // are no changes within TYPING_TIMEOUT period then the runnable will
        // trigger the post text change behavior.
        typingTimeout = new Runnable() {
            // Runs on the Handler's thread after TYPING_TIMEOUT with no further typing, and reads
            // the box's text as it is at that moment.
            @Override
            public void run() {
                // Do our search stuff here...
                filterTable(edtTableSearch.getText().toString().toUpperCase());
            }
        };
    }

    /**
     * Matching is a case-insensitive substring test. The query is upper-cased by the caller, and
     * each cell title is stripped of HTML markup and upper-cased here.
     */
    private void filterTable(String searchText) {
        if (tableModal != null && searchText != null && searchText.trim().length() > 0) {
            // Cells on each side are stored row-major, so cell i of a side with n headers lies in
            // row i / n. For example, with 3 headers cell 7 is in row 2.
            int rowIndex=-1;
            ArrayList<Integer> rowIndexes=new ArrayList<>();
            if (tableModal.getLeftCellsData() != null && tableModal.getLeftCellsData().length > 0) {
                for(int i=0 ;i<tableModal.getLeftCellsData().length; i++) {
                    TableModal.TableCell tableCell = tableModal.getLeftCellsData()[i];
                    if (tableCell.getTitle() != null && Html.fromHtml(tableCell.getTitle()).toString().toUpperCase().contains(searchText)) {
                        rowIndex=Math.round(i / tableModal.getLeftHeaders().length);
                        rowIndexes.add(rowIndex);
                    }
                }
            }

            if (tableModal.getRightCellsData() != null && tableModal.getRightCellsData().length > 0) {
                for(int i=0 ;i<tableModal.getRightCellsData().length; i++) {
                    TableModal.TableCell tableCell = tableModal.getRightCellsData()[i];
                    if (tableCell.getTitle() != null && Html.fromHtml(tableCell.getTitle()).toString().toUpperCase().contains(searchText)) {
                        rowIndex=Math.round(i / tableModal.getRightHeaders().length);
                        rowIndexes.add(rowIndex);
                    }
                }
            }

            //Remove duplicate entries from rowIndexes. It will help when data will be found in both side left and right
            LinkedHashSet<Integer> hashSet = new LinkedHashSet<>();
            // A LinkedHashSet keeps the first-seen order, and left matches are gathered before
            // right ones. Left match in row 4 plus right matches in rows 1 and 4 gives [4, 1], so
            // rows can appear out of their original order.
            hashSet.addAll(rowIndexes);
            rowIndexes.clear();
            rowIndexes.addAll(hashSet);

            TableModal filteredTableModal=new TableModal();

            // The same row indexes are taken from both sides, so a row matched on one side still
            // shows its cells from the other side.
            if (tableModal.getLeftCellsData() != null && tableModal.getLeftCellsData().length > 0) {
                filteredTableModal.setLeftHeaders(tableModal.getLeftHeaders());

                // Iterate row and find and extract those cells which needs to show for searched data
                for (int selectedRowIndex : rowIndexes) {
                    TableModal.TableCell[]  selectedCells=getCellsFromRowIndex(tableModal.getLeftHeaders().length, tableModal.getLeftCellsData(), selectedRowIndex);
                    if (filteredTableModal.getLeftCellsData()==null) {
                        filteredTableModal.setLeftCellsData(selectedCells);
                    } else {
                        TableModal.TableCell[] existingCells = filteredTableModal.getLeftCellsData();
                        // The growing cell array is rebuilt by concatenation for each matched row.
                        filteredTableModal.setLeftCellsData(ArrayUtils.concat(existingCells, selectedCells));
                    }
                }
            }

            if (tableModal.getRightCellsData() != null && tableModal.getRightCellsData().length > 0) {
                filteredTableModal.setRightHeaders(tableModal.getRightHeaders());

                // Iterate row and find and extract those cells which needs to show for searched data
                for (int selectedRowIndex : rowIndexes) {
                    TableModal.TableCell[]  selectedCells=getCellsFromRowIndex(tableModal.getRightHeaders().length, tableModal.getRightCellsData(), selectedRowIndex);
                    if (filteredTableModal.getRightCellsData()==null) {
                        filteredTableModal.setRightCellsData(selectedCells);
                    } else {
                        TableModal.TableCell[] existingCells = filteredTableModal.getRightCellsData();
                        filteredTableModal.setRightCellsData(ArrayUtils.concat(existingCells, selectedCells));
                    }
                }
            }

            // A side that has headers but no matched rows gets a headers-length array of null
            // cells, so its cell array is not null when it reaches showData.
            if (filteredTableModal.getLeftHeaders() != null && filteredTableModal.getLeftCellsData() == null) {
                filteredTableModal.setLeftCellsData(new TableModal.TableCell[filteredTableModal.getLeftHeaders().length]);
            }
            if (filteredTableModal.getRightHeaders() != null && filteredTableModal.getRightCellsData() == null) {
                filteredTableModal.setRightCellsData(new TableModal.TableCell[filteredTableModal.getRightHeaders().length]);
            }

            Log.e("TwigMe","Found " + rowIndexes+ " row(s)");

            // The toast reports the count of distinct rows and picks the singular or plural word.
            // For example, one match shows the found text followed by row, and three matches show
            // it followed by rows.
            if (rowIndexes.size() <=0) {
                Utils.showToast(getContext(),getContext().getString(R.string.no_data_found));
            }else {
                if (rowIndexes.size()==1) {
                    Utils.showToast(getContext(),getContext().getString(R.string.found_, String.valueOf(rowIndexes.size())).concat(" ")
                            .concat(getContext().getString(R.string.row)));
                } else {
                    Utils.showToast(getContext(),getContext().getString(R.string.found_, String.valueOf(rowIndexes.size())).concat(" ")
                            .concat(getContext().getString(R.string.rows)));
                }
            }
            // The filtered copy is drawn even when no rows matched; tableModal itself stays
            // untouched.
            showData(filteredTableModal);

            Utils.hideKeyboard(getActivity());
        }
    }

    private TableModal.TableCell[] getCellsFromRowIndex(int headersLength, TableModal.TableCell[] cellsData, int selectedRowIndex) {
        ArrayList<TableModal.TableCell> selectedCells=new ArrayList<>();
        // The row starts at row times headersLength. For example, with 3 headers row 2 starts at
        // cell 6.
        int selectedCellIndex=selectedRowIndex*headersLength;
        for (int c=0; c<headersLength; c++) {
            // The bound check stops at the end of the array, so a short last row yields fewer
            // cells. For example, with 3 headers and 8 cells, row 2 returns only cells 6 and 7.
            if (selectedCellIndex<cellsData.length) {
                selectedCells.add(cellsData[selectedCellIndex]);
                selectedCellIndex++;
            }
        }
        return selectedCells.toArray(new TableModal.TableCell[selectedCells.size()]);
    }
}
