/*
 * Maps one row of a dynamic table submission to and from JSON through Gson's @SerializedName keys.
 * The row is tied to its parent form through ParentFormMetaID and ParentFormSubmissionID. It can
 * also carry an operation type, a nested submission and a request body. The class is marked
 * Serializable like the other models.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class DynamicTableRowsModel implements Serializable {
    @SerializedName("FormSubmissionID")
    private String formSubmissionID;
    @SerializedName("OperationType")
    private String operationType;
    @SerializedName("NestedSubmission")
    private DynamicTableNestedSubmissionModel nestedSubmissionModel;
    @SerializedName("ParentFormMetaID")
    private String parentFormMetaID;
    @SerializedName("ParentFormSubmissionID")
    private String parentFormSubmissionID;
    @SerializedName("RequestBody")
    private JSONObject requestBody;

    /**
     * No method in this class assigns requestBody, so it holds only what Gson put there from the
     * RequestBody key, and is otherwise null.
     */
    public JSONObject getRequestBody() {
        return requestBody;
    }

    // Does not store the given value.
    public void setRequestBody(JSONObject requestBody) {
    }

    public String getParentFormSubmissionID() {
        return parentFormSubmissionID;
    }

    public void setParentFormSubmissionID(String parentFormSubmissionID) {
        this.parentFormSubmissionID = parentFormSubmissionID;
    }

    public String getParentFormMetaID() {
        return parentFormMetaID;
    }

    public void setParentFormMetaID(String parentFormMetaID) {
        this.parentFormMetaID = parentFormMetaID;
    }

    public String getFormSubmissionID() {
        return formSubmissionID;
    }

    public void setFormSubmissionID(String formSubmissionID) {
        this.formSubmissionID = formSubmissionID;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public DynamicTableNestedSubmissionModel getNestedSubmissionModel() {
        return nestedSubmissionModel;
    }

    public void setNestedSubmissionModel(DynamicTableNestedSubmissionModel nestedSubmissionModel) {
        this.nestedSubmissionModel = nestedSubmissionModel;
    }
}
