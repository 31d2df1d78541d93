/*
 * Holds one form element as Gson fills it from the JSON keys FieldLabel and Value. Either field is
 * null when its key is absent.
 */
package me.twig.form.models;

import com.google.gson.annotations.SerializedName;

public class ElementModel {
    @SerializedName("FieldLabel")
    private String fieldLabel;
    @SerializedName("Value")
    private String value;

    public String getFieldLabel() {
        return fieldLabel;
    }

    public String getValue() {
        return value;
    }
}
