/*
 * Fetches a report's task list and redraws it as a fixed-header Table: showTasks first finds the
 * span of days from the earliest start to the latest end, then builds one header cell per day and
 * one mark cell per task and day. Dates are compared as strings throughout, which gives date order
 * because yyyy-MM-dd pads every part to a fixed width. The fetch runs when the view is created for
 * a selected tab, or when another class calls fetchAndLoadDataFromAPI; isDataLoadedInsideGantt
 * tells it whether that has happened.
 */
package me.twig.twigme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import me.twig.libs.table.Table;
import me.twig.twigme.R;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.models.TableModal;
import me.twig.twigme.util.Utils;

/**
 * A gantt tab of a report: its URL answers {"data":{"tasks":[{"title","startdate","enddate"}]}}
 * (dates as yyyy-MM-dd), shown as a table with a row a task and a column a day, from the first
 * start to the last end, the days of each task marked.
 */
public class GanntViewFragment extends Fragment {
    /**
     * The text of a marked cell; days outside a task get an empty string.
     */
    private static final String TASK_DAY_MARK = "\u2588";
    private String url, method, jsondata;
    private boolean isSelected;
    private boolean isDataLoaded = false;
    /**
     * Holds the gantt table; null until the view is created.
     */
    public LinearLayout tableFixHeaders;
    /**
     * Set when the tab is selected before its view exists: the view then fetches at once.
     */
    public boolean loadDataInitially = false;

    /**
     * isOfTypeWrapHeight, doNotChangeMenu and the image urls and org id are not used by the tab
     * in a report pager.
     */
    public static GanntViewFragment createInstance(String url, String method, String jsondata, boolean isSelected, boolean isOfTypeWrapHeight,
                                                   boolean doNotChangeMenu, String bgImgUrl, String toolbarbgimgurl, String orgZviceID) {
        GanntViewFragment fragment = new GanntViewFragment();
        fragment.url = url;
        fragment.method = method;
        fragment.jsondata = jsondata;
        fragment.isSelected = isSelected;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh container on every view creation; the table is added only once the answer
        // arrives.
        tableFixHeaders = new LinearLayout(getContext());
        if (isSelected || loadDataInitially) {
            fetchAndLoadDataFromAPI();
        }
        return tableFixHeaders;
    }

    public boolean isDataLoadedInsideGantt() {
        return isDataLoaded;
    }

    public void fetchAndLoadDataFromAPI() {
        // Set before the answer comes so a check made during the call does not start another;
        // failure clears it so the tab can try again.
        isDataLoaded = true;
        TwigmeAPI.fetch(getContext(), url, method, jsondata, false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                // The fragment may have been detached while waiting; the answer is then dropped.
                if (getContext() == null) {
                    return;
                }
                try {
                    // A missing data or tasks key, a missing field or a bad date throws and ends
                    // in the no-data toast.
                    showTasks(new JSONObject(result.getResponseText()).getJSONObject("data").getJSONArray("tasks"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(getContext(), getString(R.string.no_data_found));
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                isDataLoaded = false;
                Utils.showToast(getContext(), "" + result.getFailureMessage());
            }
        });
    }

    private void showTasks(JSONArray tasks) throws Exception {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM", Locale.US);
        String first = null, last = null;
        for (int i = 0; i < tasks.length(); i++) {
            String start = tasks.getJSONObject(i).getString("startdate"), end = tasks.getJSONObject(i).getString("enddate");
            // Keeps the smallest start and largest end in string order, e.g. tasks over days 3 to
            // 5 and 1 to 2 give first day 1 and last day 5.
            first = first == null || start.compareTo(first) < 0 ? start : first;
            last = last == null || end.compareTo(last) > 0 ? end : last;
        }
        ArrayList<String> days = new ArrayList<>();
        ArrayList<TableModal.TableCell> dayHeaders = new ArrayList<>();
        // With no tasks, first stays null, there are no day columns, and the table shows only the
        // task header.
        if (first != null) {
            Calendar day = Calendar.getInstance();
            day.setTime(dateFormat.parse(first));
            // Each step formats the day and stops once it passes last, so both ends are included:
            // a span from day 1 to day 5 gives five columns. A malformed first date makes parse
            // throw.
            while (dateFormat.format(day.getTime()).compareTo(last) <= 0) {
                days.add(dateFormat.format(day.getTime()));
                dayHeaders.add(new TableModal.TableCell(dayFormat.format(day.getTime())));
                day.add(Calendar.DATE, 1);
            }
        }
        TableModal.TableCell[] titles = new TableModal.TableCell[tasks.length()];
        // Row-major: the cell of task i on day d sits at i × days + d, e.g. with 5 days task 1 on
        // day 2 is at 7.
        TableModal.TableCell[] marks = new TableModal.TableCell[tasks.length() * days.size()];
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            titles[i] = new TableModal.TableCell(task.getString("title"));
            for (int d = 0; d < days.size(); d++) {
                // A day is marked when it lies between start and end, both inclusive.
                boolean onTask = days.get(d).compareTo(task.getString("startdate")) >= 0 && days.get(d).compareTo(task.getString("enddate")) <= 0;
                marks[i * days.size() + d] = new TableModal.TableCell(onTask ? TASK_DAY_MARK : "");
            }
        }
        TableModal tableModal = new TableModal();
        tableModal.setLeftHeaders(new TableModal.TableCell[]{new TableModal.TableCell(getString(R.string.task))});
        tableModal.setLeftCellsData(titles);
        tableModal.setRightHeaders(dayHeaders.toArray(new TableModal.TableCell[dayHeaders.size()]));
        tableModal.setRightCellsData(marks);
        // Cleared so a repeated fetch replaces the table instead of stacking a second one.
        tableFixHeaders.removeAllViews();
        tableFixHeaders.addView(new Table(getContext(), tableModal));
    }
}
