/*
 * Holds configuration parsed from JSON for a QR scan search. It names the form and field to search
 * on, optional link-from and link-to fields, and whether a new entry may be added through another
 * form id when nothing matches. Two public string constants are declared alongside the fields.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScanQRSearchModel implements Serializable {
    /**
     * These are compile-time constants, so classes that use them get the literal value inlined;
     * changing one means recompiling those classes.
     */
    public static final String ON_SEARCH_FORM = "on_search_form";
    public static final String ON_LINK_FORM = "on_link_form";

    @SerializedName("SearchFormId")
    private String searchFormId;
    @SerializedName("SearchOnField")
    private String searchOnField;
    @SerializedName("ShowLinkFormSubmissionId")
    private String showLinkFormSubmissionId;
    @SerializedName("LinkFromField")
    private String linkFromField;
    @SerializedName("LinkToField")
    private String linkToField;
    /**
     * False when AllowAddNewIfNotPresent is absent. getAddNewFormId returns its field whatever
     * this flag holds.
     */
    @SerializedName("AllowAddNewIfNotPresent")
    private boolean allowAddNewIfNotPresent;
    /**
     * The field name begins with a capital letter. Gson maps it by the AddNewFormID annotation and
     * callers use getAddNewFormId and setAddNewFormId, so the field name itself is not seen
     * outside the class.
     */
    @SerializedName("AddNewFormID")
    private String AddNewFormId;

    public String getSearchFormId() {
        return searchFormId;
    }

    public void setSearchFormId(String searchFormId) {
        this.searchFormId = searchFormId;
    }

    public String getSearchOnField() {
        return searchOnField;
    }

    public void setSearchOnField(String searchOnField) {
        this.searchOnField = searchOnField;
    }

    public String getShowLinkFormSubmissionId() {
        return showLinkFormSubmissionId;
    }

    public void setShowLinkFormSubmissionId(String showLinkFormSubmissionId) {
        this.showLinkFormSubmissionId = showLinkFormSubmissionId;
    }

    public String getLinkFromField() {
        return linkFromField;
    }

    public void setLinkFromField(String linkFromField) {
        this.linkFromField = linkFromField;
    }

    public String getLinkToField() {
        return linkToField;
    }

    public void setLinkToField(String linkToField) {
        this.linkToField = linkToField;
    }

    public boolean isAllowAddNewIfNotPresent() {
        return allowAddNewIfNotPresent;
    }

    public void setAllowAddNewIfNotPresent(boolean allowAddNewIfNotPresent) {
        this.allowAddNewIfNotPresent = allowAddNewIfNotPresent;
    }

    public String getAddNewFormId() {
        return AddNewFormId;
    }

    public void setAddNewFormId(String addNewFormId) {
        AddNewFormId = addNewFormId;
    }
}
