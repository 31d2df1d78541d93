/*
 * Holds a pair of strings that Gson reads from the keys view and select; both are settable, and
 * each is null when its key is missing.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

public class FormSearchSuggestionModel {
    @SerializedName("view")
    private String view;
    @SerializedName("select")
    private String select;

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }
}
