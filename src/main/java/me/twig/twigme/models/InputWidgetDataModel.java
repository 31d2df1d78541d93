/*
 * Describes one input widget read from JSON: a widget string plus an array of properties, each
 * holding a name, a single value, a list of values and metadata entries. Each metadata entry pairs
 * the text shown with the object returned on choice, and carries dep_id and on_dep_id strings
 * under the same names SearchSuggestionModel and SuperSpinnerModel use.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InputWidgetDataModel implements Serializable {
    @SerializedName("widget")
    private String widget;
    /**
     * Null when the JSON has no properties key, so callers check before iterating.
     */
    @SerializedName("properties")
    private WidgetProperties[] properties;

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public WidgetProperties[] getProperties() {
        return properties;
    }

    public void setProperties(WidgetProperties[] properties) {
        this.properties = properties;
    }

    /**
     * value and values are separate keys, so a property may carry either, both or neither; absent
     * ones stay null.
     */
    public class WidgetProperties implements Serializable {
        @SerializedName("name")
        private String name;
        @SerializedName("value")
        private String value;
        @SerializedName("values")
        private String[] values;
        @SerializedName("metadata")
        private WidgetMetadata[] metadata;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String[] getValues() {
            return values;
        }

        public WidgetMetadata[] getMetadata() {
            return metadata;
        }
    }

    /**
     * Has no setters, so its fields are filled only when Gson reads JSON.
     */
    public class WidgetMetadata implements Serializable {
        @SerializedName("displayText")
        private String displayText;
        @SerializedName("returnObject")
        private String returnObject;
        @SerializedName("dep_id")
        private String dep_id;
        @SerializedName("on_dep_id")
        private String on_dep_id;

        public String getDisplayText() {
            return displayText;
        }

        public String getReturnObject() {
            return returnObject;
        }

        public String getDep_id() {
            return dep_id;
        }

        public String getOn_dep_id() {
            return on_dep_id;
        }
    }
}
