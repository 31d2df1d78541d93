/*
 * Holds workflow-switch settings read from JSON: whether switching is allowed, a default workflow
 * type string, and an array listed under doNotAppendWorkflowType.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkflowTypeSwitchConfigModel implements Serializable {
    @SerializedName("allowWorkflowSwitch")
    private boolean allowWorkflowSwitch = false;
    /**
     * Starts as the string "1", which Gson keeps when defaultWorkFlowType is missing. An explicit
     * JSON null replaces it with null.
     */
    @SerializedName("defaultWorkFlowType")
    private String defaultWorkFlowType = "1";
    /**
     * Null when the key is absent, so any lookup in this array needs a null check first.
     */
    @SerializedName("doNotAppendWorkflowType")
    private String[] doNotAppendWorkflowType;

    public boolean isAllowWorkflowSwitch() {
        return allowWorkflowSwitch;
    }

    public void setAllowWorkflowSwitch(boolean allowWorkflowSwitch) {
        this.allowWorkflowSwitch = allowWorkflowSwitch;
    }

    public String getDefaultWorkFlowType() {
        return defaultWorkFlowType;
    }

    public void setDefaultWorkFlowType(String defaultWorkFlowType) {
        this.defaultWorkFlowType = defaultWorkFlowType;
    }

    public String[] getDoNotAppendWorkflowType() {
        return doNotAppendWorkflowType;
    }

    public void setDoNotAppendWorkflowType(String[] doNotAppendWorkflowType) {
        this.doNotAppendWorkflowType = doNotAppendWorkflowType;
    }
}
