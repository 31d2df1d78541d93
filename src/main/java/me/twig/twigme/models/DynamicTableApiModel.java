/*
 * Holds settings that Gson reads for a dynamic table: a URL, a method, JSON text, a list of
 * allowed actions and row limits, all read-only after parsing.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

public class DynamicTableApiModel {
    @SerializedName("url")
    private String url;
    @SerializedName("method")
    private String method;
    @SerializedName("jsonData")
    private String jsonData;
    @SerializedName("allowedActions")
    private String[] allowedActions;
    /**
     * Both limits are plain ints, 0 when absent, and nothing here checks that minRows is at most
     * maxRows.
     */
    @SerializedName("minRows")
    private int minRows;
    @SerializedName("maxRows")
    private int maxRows;

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String[] getAllowedActions() {
        return allowedActions;
    }

    public int getMinRows() {
        return minRows;
    }

    public int getMaxRows() {
        return maxRows;
    }
}
