/*
 * Loads one report tab the first time it is shown and fills it with charts above a table.
 * checkAndShowTableData builds the URL, adding the user context as a users query parameter, and
 * fetches once; each chart of the answer is inflated into layCharts in order, and its tableData
 * goes to a child TableReportTabFragment. A non-null layCharts also signals that the view exists,
 * so a call made before onCreateView only sets isSelected for the view to act on.
 */
package me.twig.twigme.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.Gson;

import org.json.JSONObject;

import me.twig.libs.charts.controllers.BarChartController;
import me.twig.twigme.R;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.VerticalTextView;
import me.twig.twigme.models.ChartModel;
import me.twig.twigme.models.TableModal;
import me.twig.twigme.models.TableReportTabsModel;
import me.twig.twigme.util.Utils;

/**
 * One table tab of a report: its bar charts (pie charts shown as bars) above its table. The tab's URL answers
 * {"data":{"charts":[ChartModel...],"tableData":TableModal}}; it is fetched once, when the tab is
 * first shown (the selected tab when its view is created, the others when they are selected).
 */
public class TableReportTabsWithChartsFragment extends Fragment {
    /**
     * Supplies the url, method and jsondata for the fetch.
     */
    private TableReportTabsModel.TableReportTab tableReportTab;
    /**
     * When non-null, sent as users={"selected":...}; when null the URL goes unchanged.
     */
    private String userContext;
    private boolean isSelected;
    /**
     * Set before the fetch so a repeated selection while it runs starts nothing; only a failure
     * clears it.
     */
    private boolean isDataLoaded = false;
    private LinearLayout layCharts;

    /**
     * isTableOnlyLayout tells that the report has no cards above its tables; the tab looks the
     * same either way.
     */
    public static TableReportTabsWithChartsFragment createInstance(TableReportTabsModel.TableReportTab tableReportTab, String userContext, boolean isSelected, boolean isTableOnlyLayout) {
        TableReportTabsWithChartsFragment fragment = new TableReportTabsWithChartsFragment();
        fragment.tableReportTab = tableReportTab;
        fragment.userContext = userContext;
        fragment.isSelected = isSelected;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_table_report_tabs_with_charts, container, false);
        layCharts = (LinearLayout) view.findViewById(R.id.layCharts);
        if (isSelected) {
            checkAndShowTableData();
        }
        return view;
    }

    /**
     * Fetches and shows the tab's charts and table, unless they are loaded. Before the view is
     * created it only marks the tab to be loaded then.
     */
    public void checkAndShowTableData() {
        // No view yet: the flag makes onCreateView run this once the layout exists.
        if (layCharts == null) {
            isSelected = true;
            return;
        }
        if (isDataLoaded) {
            return;
        }
        isDataLoaded = true;
        String url = tableReportTab.getUrl();
        if (userContext != null) {
            // Picks ? or & by whether the URL already has a query; e.g. a URL ending in /report
            // with user context u gets ?users= and the encoded {"selected":"u"}. JSONObject.quote
            // escapes any quote or backslash in the value.
            url = url.concat(Uri.parse(url).getQueryParameterNames().size() == 0 ? "?users=" : "&users=")
                    .concat(Utils.URLEncodeString("{\"selected\":" + JSONObject.quote(userContext) + "}"));
        }
        TwigmeAPI.fetch(getContext(), url, tableReportTab.getMethod(), tableReportTab.getJsondata(), false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                // Dropped if the fragment was detached during the call.
                if (getContext() == null) {
                    return;
                }
                try {
                    JSONObject data = new JSONObject(result.getResponseText()).getJSONObject("data");
                    Gson gson = new Gson();
                    if (data.has("charts")) {
                        // Appended in the answer's order; nothing clears layCharts, and a
                        // successful answer is handled at most once.
                        for (ChartModel chartModel : gson.fromJson(data.getString("charts"), ChartModel[].class)) {
                            showChart(chartModel);
                        }
                    }
                    if (data.has("tableData")) {
                        // commitNow puts the table in place before this callback returns, and
                        // replace drops any earlier table in the container.
                        getChildFragmentManager().beginTransaction().replace(R.id.layTableContainer,
                                TableReportTabFragment.createInstance(gson.fromJson(data.getString("tableData"), TableModal.class))).commitNow();
                    }
                } catch (Exception e) {
                    // Bad JSON or a missing data key ends here; charts already added stay shown.
                    e.printStackTrace();
                    Utils.showToast(getContext(), getString(R.string.no_data_found));
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                // Selecting the tab again tries again.
                isDataLoaded = false;
                Utils.showToast(getContext(), "" + result.getFailureMessage());
            }
        });
    }

    private void showChart(ChartModel chartModel) {
        // attachToRoot is false so the next line adds it, keeping the chart order of the answer.
        View chartView = LayoutInflater.from(getContext()).inflate(R.layout.bar_chart_item, layCharts, false);
        layCharts.addView(chartView);
        BarChartController barChartController = new BarChartController(getContext(), getActivity(), (BarChart) chartView.findViewById(R.id.barChart),
                (TextView) chartView.findViewById(R.id.txtXAxisLabel), (VerticalTextView) chartView.findViewById(R.id.txtYAxisLabel), chartModel);
        // A pie chart is converted before drawing, so it appears as bars.
        if ("pie".equals(chartModel.getChartType())) {
            barChartController.convertPieChartToBarChart();
        }
        barChartController.processAndShowBarChart();
    }
}
