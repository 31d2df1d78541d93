/*
 * Holds search settings read from JSON: an exact-match flag, a show-cards flag and an array of
 * field labels.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormSearchSubmissionModel implements Serializable {
    /**
     * Both flags start true. Because the class has an implicit no-argument constructor, Gson keeps
     * that true when the key is missing from the JSON.
     */
    @SerializedName("exactMatch")
    private boolean exactMatch=true;
    @SerializedName("showCards")
    private boolean showCards=true;
    @SerializedName("fieldLabels")
    private String[] fieldLabels;

    public boolean isExactMatch() {
        return exactMatch;
    }

    public void setExactMatch(boolean exactMatch) {
        this.exactMatch = exactMatch;
    }

    public boolean isShowCards() {
        return showCards;
    }

    public void setShowCards(boolean showCards) {
        this.showCards = showCards;
    }

    public String[] getFieldLabels() {
        return fieldLabels;
    }

    public void setFieldLabels(String[] fieldLabels) {
        this.fieldLabels = fieldLabels;
    }
}
