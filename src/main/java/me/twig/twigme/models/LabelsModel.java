/*
 * A label read from JSON: its title and its colour, the colour coming from the label_color key.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LabelsModel implements Serializable {
    @SerializedName("title")
    private String title;
    /**
     * Kept as the text sent in JSON; it is not parsed into a colour here.
     */
    @SerializedName("label_color")
    private String labelColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }
}
