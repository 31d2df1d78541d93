/*
 * Maps one workflow type entry from JSON, its WorkflowTypeID and Title, to public string fields
 * that also have plain getters and setters. Either field is null when its key is absent.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkFlowTypeDetailsModal implements Serializable {
    @SerializedName("WorkflowTypeID")
    public String workflowTypeID;

    @SerializedName("Title")
    public String title;

    public String getWorkflowTypeID() {
        return workflowTypeID;
    }

    public void setWorkflowTypeID(String workflowTypeID) {
        this.workflowTypeID = workflowTypeID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
