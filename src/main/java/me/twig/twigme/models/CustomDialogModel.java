/*
 * Holds the data for one custom dialog entry: an id, an int image value, a title, flags, optional
 * request fields (url, method, jsonData), business and workflow identifiers, and an
 * InputWidgetDataSource. Every method is a plain getter or setter with no checks. Fields therefore
 * keep Java defaults (0, null, false) until something sets them.
 */
package me.twig.twigme.models;

import me.twig.twigme.providers.InputWidgetDataSource;

public class CustomDialogModel {
    /**
     * Both ints default to 0 when never set, and the getters return the raw stored value
     * unchanged.
     */
    private int id,image;
    private String title,myBusinessId,myBusinessLegacyTagId,workflowTypeId;
    /**
     * The explicit =false on workflowType and bottomBarShowMoreType matches the Java default that
     * isDefault and myBusinessType already get, so all four flags start false.
     */
    private boolean isDefault,myBusinessType,workflowType=false,bottomBarShowMoreType=false;
    private InputWidgetDataSource inputWidgetDataSource;
    /**
     * These three fields are public as well as having accessors. Code can assign them directly and
     * bypass setUrl, setMethod and setJsonData; the getters return whatever is there.
     */
    public String url,method,jsonData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    /**
     * Returns the isDefault flag, which is false unless setIsDefault(true) was called.
     */
    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public InputWidgetDataSource getInputWidgetDataSource() {
        return inputWidgetDataSource;
    }

    public void setInputWidgetDataSource(InputWidgetDataSource inputWidgetDataSource) {
        this.inputWidgetDataSource = inputWidgetDataSource;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public boolean isMyBusinessType() {
        return myBusinessType;
    }

    public void setMyBusinessType(boolean myBusinessType) {
        this.myBusinessType = myBusinessType;
    }

    public String getMyBusinessId() {
        return myBusinessId;
    }

    public void setMyBusinessId(String myBusinessId) {
        this.myBusinessId = myBusinessId;
    }

    public String getMyBusinessLegacyTagId() {
        return myBusinessLegacyTagId;
    }

    public void setMyBusinessLegacyTagId(String myBusinessLegacyTagId) {
        this.myBusinessLegacyTagId = myBusinessLegacyTagId;
    }

    public String getWorkflowTypeId() {
        return workflowTypeId;
    }

    public void setWorkflowTypeId(String workflowTypeId) {
        this.workflowTypeId = workflowTypeId;
    }

    public boolean isWorkflowType() {
        return workflowType;
    }

    public void setWorkflowType(boolean workflowType) {
        this.workflowType = workflowType;
    }

    public boolean isBottomBarShowMoreType() {
        return bottomBarShowMoreType;
    }

    public void setBottomBarShowMoreType(boolean bottomBarShowMoreType) {
        this.bottomBarShowMoreType = bottomBarShowMoreType;
    }
}
