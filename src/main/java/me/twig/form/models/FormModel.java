/*
 * Gson target whose Elements array becomes the form's elements. It is null when the key is absent.
 */
package me.twig.form.models;

import com.google.gson.annotations.SerializedName;

public class FormModel {
    @SerializedName("Elements")
    private ElementModel[] elements;

    public ElementModel[] getElements() {
        return elements;
    }
}
