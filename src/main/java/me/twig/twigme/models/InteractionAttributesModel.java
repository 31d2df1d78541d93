/*
 * Wraps the widgetDependency object of an interaction's attributes JSON, whose shape
 * WidgetDependencyModel gives.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InteractionAttributesModel implements Serializable {
    @SerializedName("widgetDependency")
    public WidgetDependencyModel widgetDependency;

    public WidgetDependencyModel getWidgetDependency() {
        return widgetDependency;
    }
}
