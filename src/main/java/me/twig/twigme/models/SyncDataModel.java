/*
 * Holds one stored request and its sync state: the card it came from, its url, method and JSON
 * body, a status code, a retry count and the last error message, creation and update times, and
 * the project, page context, fetched flag and offline table row it belongs to. Every field is a
 * plain value set through a setter.
 */
package me.twig.twigme.models;

import java.io.Serializable;

public class SyncDataModel implements Serializable {
    private int id;
    private String cardId;
    private String url;
    private String method;
    private String jsonData;
    /**
     * An integer code; this class fixes no set of values for it.
     */
    private int syncStatus;
    /**
     * Nothing here increments it; callers store the new count through setSyncRetryCount.
     */
    private int syncRetryCount;
    private String syncErrorMessage;
    /**
     * Both times are longs with setters only, so they cannot be read back through this class.
     */
    private long created_at;
    private long updated_at;
    private String projectId;
    private String pageContext;
    /**
     * Kept as a String here, while ProjectProgressFetchedModel holds a field of the same name as
     * an int, so values passing between them need converting.
     */
    private String isResponseFetched;
    private String offlineTableRowId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getSyncRetryCount() {
        return syncRetryCount;
    }

    public void setSyncRetryCount(int syncRetryCount) {
        this.syncRetryCount = syncRetryCount;
    }

    public String getSyncErrorMessage() {
        return syncErrorMessage;
    }

    public void setSyncErrorMessage(String syncErrorMessage) {
        this.syncErrorMessage = syncErrorMessage;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getPageContext() {
        return pageContext;
    }

    public void setPageContext(String pageContext) {
        this.pageContext = pageContext;
    }

    public void setIsResponseFetched(String isResponseFetched) {
        this.isResponseFetched = isResponseFetched;
    }

    public void setOfflineTableRowId(String offlineTableRowId) {
        this.offlineTableRowId = offlineTableRowId;
    }
}
