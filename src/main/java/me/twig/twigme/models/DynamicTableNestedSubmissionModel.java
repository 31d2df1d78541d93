/*
 * Wraps one array of widget data that Gson reads from the capitalised key RowWidgets; the array is
 * null when the key is absent.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DynamicTableNestedSubmissionModel implements Serializable {
    @SerializedName("RowWidgets")
    private InputWidgetDataModel[] rowWidgets;

    public InputWidgetDataModel[] getRowWidgets() {
        return rowWidgets;
    }
}
