/*
 * Describes one form widget as parsed from JSON: its form id, labels, source and master form/field
 * references, display and edit flags, a result limit and two filter lists. The filter entries are
 * the inner classes FormSearchWidgetStaticFilters, a fixed label/value pair, and
 * FormSearchWidgetDynamicFilters, a master label paired with a dependency label. Every field is
 * public and also has a getter/setter pair, so code may use either route. No accessor validates or
 * copies its value.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FormWidgetsModel implements Serializable {
    /**
     * Gson fills these public fields by the exact annotation keys, such as FormID and ViewLabel,
     * so the strings must match the incoming JSON.
     */
    @SerializedName("FormID")
    public long formID;
    @SerializedName("ViewLabel")
    public String viewLabel;
    @SerializedName("IsEditable")
    public boolean isEditable;
    @SerializedName("SelectLabel")
    public String selectLabel;
    @SerializedName("SourceForm")
    public String sourceForm;
    @SerializedName("SourceField")
    public String sourceField;
    /**
     * Null, not empty, when the DynamicFilters key is missing, so code that iterates this list
     * needs a null check. The same holds for formSearchWidgetStaticFilters.
     */
    @SerializedName("DynamicFilters")
    public ArrayList<FormSearchWidgetDynamicFilters> formSearchWidgetDynamicFilters;
    @SerializedName("StaticFilters")
    public ArrayList<FormSearchWidgetStaticFilters> formSearchWidgetStaticFilters;
    @SerializedName("MasterForm")
    public String masterForm;
    @SerializedName("MasterField")
    public String masterField;
    @SerializedName("PythonFlag")
    public boolean pythonFlag;

    /**
     * The only field here with a non-default initializer. The 1 is kept when MaxResults is absent,
     * because Gson builds the object through the implicit no-argument constructor. An explicit 0
     * or negative value from JSON is stored as given.
     */
    @SerializedName("MaxResults")
    public int maxResults = 1;

    @SerializedName("IsHidden")
    public boolean isHidden;

    @SerializedName("EditIfUnique")
    public boolean editIfUnique;

    @SerializedName("LazyLoad")
    public boolean lazyLoad;

    @SerializedName("LoadsWidgets")
    public boolean loadsWidgets;

    @SerializedName("LinkedToOther")
    public boolean linkedToOther;

    @SerializedName("ShowLabel")
    public boolean showLabel;

    @SerializedName("IsUnique")
    public boolean isUnique;

    @SerializedName("HideElement")
    public boolean hideElement;

    @SerializedName("OnClickSearch")
    public boolean onClickSearch;

    /**
     * Kept apart from isEditable so both values can exist at once. setEditable changes only
     * isEditable and leaves this field as it was.
     */
    @SerializedName("OriginalIsEditable")
    public boolean originalIsEditable;

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this model.
     */
    public ArrayList<FormSearchWidgetStaticFilters> getFormSearchWidgetStaticFilters() {
        return formSearchWidgetStaticFilters;
    }

    /**
     * Stores the given list reference as is, null included, so later changes the caller makes to
     * that list are seen here.
     */
    public void setFormSearchWidgetStaticFilters(ArrayList<FormSearchWidgetStaticFilters> formSearchWidgetStaticFilters) {
        this.formSearchWidgetStaticFilters = formSearchWidgetStaticFilters;
    }

    public ArrayList<FormSearchWidgetDynamicFilters> getFormSearchWidgetDynamicFilters() {
        return formSearchWidgetDynamicFilters;
    }

    public void setFormSearchWidgetDynamicFilters(ArrayList<FormSearchWidgetDynamicFilters> formSearchWidgetDynamicFilters) {
        this.formSearchWidgetDynamicFilters = formSearchWidgetDynamicFilters;
    }

    public boolean isPythonFlag() {
        return pythonFlag;
    }

    public void setPythonFlag(boolean pythonFlag) {
        this.pythonFlag = pythonFlag;
    }

    /**
     * A non-static inner class, so Java code must create it through an existing FormWidgetsModel,
     * as in outer.new FormSearchWidgetStaticFilters(). Each instance pairs one FieldLabel with one
     * FieldValue.
     */
    public class FormSearchWidgetStaticFilters implements Serializable {
        @SerializedName("FieldLabel")
        public String fieldLabel;
        @SerializedName("FieldValue")
        public String fieldValue;

        public String getFieldLabel() {
            return fieldLabel;
        }

        public void setFieldLabel(String fieldLabel) {
            this.fieldLabel = fieldLabel;
        }

        public String getFieldValue() {
            return fieldValue;
        }

        public void setFieldValue(String fieldValue) {
            this.fieldValue = fieldValue;
        }
    }

    /**
     * isEditable, isHidden and isUnique read fields that carry the is prefix themselves, while
     * their setters (setEditable, setHidden, setUnique) drop it.
     */
    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    /**
     * Also a non-static inner class. Each entry pairs a MasterFieldLabel with a
     * DependencyFieldLabel, both plain strings with no check that they name real fields.
     */
    public class FormSearchWidgetDynamicFilters implements Serializable {
        @SerializedName("MasterFieldLabel")
        public String masterFieldLabel;
        @SerializedName("DependencyFieldLabel")
        public String dependencyFieldLabel;

        public String getMasterFieldLabel() {
            return masterFieldLabel;
        }

        public void setMasterFieldLabel(String masterFieldLabel) {
            this.masterFieldLabel = masterFieldLabel;
        }

        public String getDependencyFieldLabel() {
            return dependencyFieldLabel;
        }

        public void setDependencyFieldLabel(String dependencyFieldLabel) {
            this.dependencyFieldLabel = dependencyFieldLabel;
        }
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public boolean isLinkedToOther() {
        return linkedToOther;
    }

    public void setLinkedToOther(boolean linkedToOther) {
        this.linkedToOther = linkedToOther;
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public void setUnique(boolean unique) {
        isUnique = unique;
    }

    public boolean isHideElement() {
        return hideElement;
    }

    public void setHideElement(boolean hideElement) {
        this.hideElement = hideElement;
    }

    public boolean isEditIfUnique() {
        return editIfUnique;
    }

    public void setEditIfUnique(boolean editIfUnique) {
        this.editIfUnique = editIfUnique;
    }

    public boolean isLazyLoad() {
        return lazyLoad;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public boolean isLoadsWidgets() {
        return loadsWidgets;
    }

    public void setLoadsWidgets(boolean loadsWidgets) {
        this.loadsWidgets = loadsWidgets;
    }

    public boolean isOnClickSearch() {
        return onClickSearch;
    }

    public void setOnClickSearch(boolean onClickSearch) {
        this.onClickSearch = onClickSearch;
    }

    public boolean isOriginalIsEditable() {
        return originalIsEditable;
    }

    public void setOriginalIsEditable(boolean originalIsEditable) {
        this.originalIsEditable = originalIsEditable;
    }

    /**
     * Returns 1 unless the JSON or setMaxResults supplied another value.
     */
    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * formID is a long, so numeric FormID values beyond int range still fit.
     */
    public long getFormID() {
        return formID;
    }

    public void setFormID(long formID) {
        this.formID = formID;
    }

    public String getViewLabel() {
        return viewLabel;
    }

    public void setViewLabel(String viewLabel) {
        this.viewLabel = viewLabel;
    }

    public String getSelectLabel() {
        return selectLabel;
    }

    public void setSelectLabel(String selectLabel) {
        this.selectLabel = selectLabel;
    }

    public String getSourceForm() {
        return sourceForm;
    }

    public void setSourceForm(String sourceForm) {
        this.sourceForm = sourceForm;
    }

    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    public String getMasterForm() {
        return masterForm;
    }

    public void setMasterForm(String masterForm) {
        this.masterForm = masterForm;
    }

    public String getMasterField() {
        return masterField;
    }

    public void setMasterField(String masterField) {
        this.masterField = masterField;
    }
}
