/*
 * One entry of a suggestion list, built either from display text and a return object, optionally
 * with dependency ids, a click url, a parent id and a local flag, or from a title, subtitle, image
 * url and select value. url, method and jsondata have no constructor or setter and are filled only
 * when Gson reads JSON; fields without @SerializedName are read under their own names.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchSuggestionModel implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("imgurl")
    private String imgurl;
    @SerializedName("select")
    private String select;
    @SerializedName("url")
    private String url;
    @SerializedName("method")
    private String method;
    @SerializedName("jsondata")
    private String jsondata;
    private String displayText;
    private String returnObject;
    private String dep_id;
    private String on_dep_id;
    private String on_click_url;
    private String parent_id;
    /**
     * True only when the seven-argument constructor is given true; every other constructor leaves
     * it false.
     */
    private boolean local;
    /**
     * The only field that can change after construction.
     */
    private boolean showMore;

    /**
     * Leaves every other field null and local false.
     */
    public SearchSuggestionModel(String displayText, String returnObject) {
        this.displayText = displayText;
        this.returnObject = returnObject;
    }

    public SearchSuggestionModel(String displayText, String returnObject, String dep_id, String on_dep_id, String on_click_url, String parent_id, boolean local) {
        this.displayText = displayText;
        this.returnObject = returnObject;
        this.dep_id = dep_id;
        this.on_dep_id = on_dep_id;
        this.on_click_url = on_click_url;
        this.parent_id = parent_id;
        this.local = local;
    }

    /**
     * Leaves the display, return and dependency fields null.
     */
    public SearchSuggestionModel(String title, String subtitle, String imgurl, String select) {
        this.title = title;
        this.subtitle = subtitle;
        this.imgurl = imgurl;
        this.select = select;
    }

    /**
     * Stores onClickUrl in on_click_url and onClickId in parent_id, so getOnClickId and
     * getParent_id return the same value, as do getOnClickUrl and getOn_click_url.
     */
    public SearchSuggestionModel(String title, String subtitle, String imgurl, String select, String onClickUrl, String onClickId) {
        this(title, subtitle, imgurl, select);
        this.on_click_url = onClickUrl;
        this.parent_id = onClickId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSelect() {
        return select;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getJsondata() {
        return jsondata;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getReturnObject() {
        return returnObject;
    }

    public String getDep_id() {
        return dep_id;
    }

    public String getOn_click_url() {
        return on_click_url;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getOnClickUrl() {
        return on_click_url;
    }

    public String getOnClickId() {
        return parent_id;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }
}
