/*
 * Holds search, filter and sort settings read from JSON and turns them into request values. A
 * filter counts as applied only when its selected list is non-empty, the same test in
 * getKeyValueTypeFilter and getAppliedFilterCount.
 */
package me.twig.twigme.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class SearchFilterSortModel {
    @SerializedName("search")
    private SearchModel searchModel;
    @SerializedName("filter")
    private FilterModel[] filterModel;
    @SerializedName("sort")
    private SortModel[] sortModel;

    public SearchModel getSearchModel() {
        return searchModel;
    }

    public void setSearchModel(SearchModel searchModel) {
        this.searchModel = searchModel;
    }

    public FilterModel[] getFilterModel() {
        return filterModel;
    }

    public SortModel[] getSortModel() {
        return sortModel;
    }

    /**
     * The applied filters as {"key":["value",...]}, or null when none is applied.
     */
    public String getKeyValueTypeFilter() {
        // Any exception while building the JSON gives null, the same result as having no applied
        // filter.
        try {
            JSONObject jsonObject = new JSONObject();
            if (filterModel != null) {
                for (FilterModel filter : filterModel) {
                    if (filter.selected != null && filter.selected.size() > 0) {
                        // For example, filters status:["open","closed"] and owner:[] give
                        // {"status":["open","closed"]}; a null or empty selection adds nothing,
                        // and a later filter with the same key replaces the earlier entry.
                        jsonObject.put(filter.key, new JSONArray(filter.selected));
                    }
                }
            }
            return jsonObject.length() > 0 ? jsonObject.toString() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With the example above the count is 1; a null filter array gives 0.
     */
    public int getAppliedFilterCount() {
        int count = 0;
        if (filterModel != null) {
            for (FilterModel filter : filterModel) {
                if (filter.selected != null && filter.selected.size() > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the key of the first sort flagged selected, or null when none is or there are no
     * sorts.
     */
    public String getSelectedSort() {
        if (sortModel != null) {
            for (SortModel sort : sortModel) {
                if (sort.selected) {
                    return sort.key;
                }
            }
        }
        return null;
    }

    /**
     * Writes this object to JSON with Gson and reads it back, so the copy shares no arrays or
     * lists with the original and changing its selections leaves this one as it was.
     */
    public SearchFilterSortModel deepClone() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), SearchFilterSortModel.class);
    }

    public static class FilterModel {
        @SerializedName("key")
        private String key;
        @SerializedName("selected")
        private ArrayList<String> selected;

        public String getKey() {
            return key;
        }

        public ArrayList<String> getSelected() {
            return selected;
        }

        public void setSelected(ArrayList<String> selected) {
            this.selected = selected;
        }
    }

    public static class SortModel {
        @SerializedName("key")
        private String key;
        @SerializedName("selected")
        private boolean selected;

        public String getKey() {
            return key;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
