/*
 * Holds five strings that Gson reads under keys matching their names: label, value, url, method
 * and jsonData. Each is null when its key is missing.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

public class HorizontalTopFilterModel {
    @SerializedName("label")
    private String label;
    @SerializedName("value")
    private String value;
    @SerializedName("url")
    private String url;
    @SerializedName("method")
    private String method;
    /**
     * Unlike the other four fields, jsonData has no setter, so it keeps whatever Gson read, or
     * null.
     */
    @SerializedName("jsonData")
    private String jsonData;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getJsonData() {
        return jsonData;
    }
}
