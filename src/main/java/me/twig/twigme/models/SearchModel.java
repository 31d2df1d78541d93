/*
 * Describes a search box read from JSON: a url, method and JSON data string, a default text and a
 * hint, an isInAppSearch flag and an optional nested FormSearchSubmissionModel. All members are
 * private and reached through plain getters and setters.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchModel implements Serializable {
    @SerializedName("url")
    private String url;
    @SerializedName("method")
    private String method;
    /**
     * The JSON key is the lower-case jsondata, unlike the camelCase keys around it, so incoming
     * payloads must use that exact spelling.
     */
    @SerializedName("jsondata")
    private String jsondata;
    @SerializedName("defaultText")
    private String defaultText;
    @SerializedName("hint")
    private String hint;
    /**
     * Explicitly false, the same as the Java default. The getter is isInAppSearch and the setter
     * is setInAppSearch.
     */
    @SerializedName("isInAppSearch")
    private boolean isInAppSearch = false;
    /**
     * Read from the searchFormSubmissions key and null when that key is absent. The exactMatch and
     * showCards defaults therefore apply only once this object exists.
     */
    @SerializedName("searchFormSubmissions")
    private FormSearchSubmissionModel formSearchSubmissionModel;

    public FormSearchSubmissionModel getFormSearchSubmissionModel() {
        return formSearchSubmissionModel;
    }

    public void setFormSearchSubmissionModel(FormSearchSubmissionModel formSearchSubmissionModel) {
        this.formSearchSubmissionModel = formSearchSubmissionModel;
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

    public String getJsondata() {
        return jsondata;
    }

    public void setJsondata(String jsondata) {
        this.jsondata = jsondata;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isInAppSearch() {
        return isInAppSearch;
    }

    public void setInAppSearch(boolean inAppSearch) {
        isInAppSearch = inAppSearch;
    }
}
