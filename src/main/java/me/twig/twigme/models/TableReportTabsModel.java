/*
 * Reads a tabs array of report tabs from JSON; each tab has a type, a title and the url, method
 * and jsondata of its request.
 */
package me.twig.twigme.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TableReportTabsModel {
    @SerializedName("tabs")
    private TableReportTab[] tableReportTabs;

    public TableReportTab[] getTableReportTabs() {
        return tableReportTabs;
    }

    /**
     * Round-trips through Gson JSON, so the copy's tabs are new objects and setUrl on one of them
     * leaves this model's tab unchanged.
     */
    public TableReportTabsModel deepClone() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), TableReportTabsModel.class);
    }

    public static class TableReportTab {
        /**
         * "table" (also when absent) or "gantt".
         */
        @SerializedName("type")
        private String type;
        @SerializedName("title")
        private String title;
        @SerializedName("url")
        private String url;
        @SerializedName("method")
        private String method;
        @SerializedName("jsondata")
        private String jsondata;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        /**
         * The only setter, letting a tab's request url be replaced after it is read.
         */
        public void setUrl(String url) {
            this.url = url;
        }

        public String getMethod() {
            return method;
        }

        public String getJsondata() {
            return jsondata;
        }
    }
}
