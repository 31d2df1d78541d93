/*
 * Holds a showDefault list and a map from a chosen value to the widgets to hide and to show, read
 * from JSON.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class WidgetDependencyModel implements Serializable {
    @SerializedName("showDefault")
    public ArrayList<String> showDefault;
    /**
     * Keyed by "label:value" of the widget whose value was chosen, e.g. "Country:India".
     */
    @SerializedName("widgetMap")
    private HashMap<String, ElementShowHide> widgetMap;

    public HashMap<String, ElementShowHide> getWidgetMap() {
        return widgetMap;
    }

    public static class ElementShowHide implements Serializable {
        @SerializedName("hideWidgets")
        public ArrayList<String> hideWidgets;
        /**
         * Read from the showWidgets key although the field is named showWidets; code must use the
         * field name.
         */
        @SerializedName("showWidgets")
        public ArrayList<String> showWidets;
    }
}
