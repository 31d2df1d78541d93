/*
 * A plain settings object that a caller fills in before an API request, to say how the request and
 * its result should be handled. It covers click URLs and ids, a unique id, a card index, refresh
 * behaviour, toast display, workflow view modes, notification and business fetching, and a nested
 * APIContext. It holds no logic; every method only reads or writes one field. Unlike APIContext,
 * it does not implement Serializable.
 */
package me.twig.twigme.helpers;

public class APILocalHelper {
    /**
     * Defaults matter because callers often set only a few flags: showToastMessage and
     * isWorkflowTaskSubmissionViewAndShowEditAction start true, and every other boolean starts
     * false, including setOfflineConnectionTimeOut through Java's default.
     */
    boolean isWorkflowTaskSubmissionView = false;
    /**
     * Left at 0 until setUniqueId is called, and cardInTableIndex is likewise 0 by default, so 0
     * cannot be told apart from "never set".
     */
    long uniqueId;
    /**
     * Both click fields and horizontalFilterClickUrl stay null until set.
     */
    String onClickUrl;
    String onClickId;
    boolean isWorkflowTaskView = false;
    boolean fetchForMyBusiness = false;
    /**
     * The one workflow flag that starts true, so edit actions are on unless a caller clears them.
     */
    boolean isWorkflowTaskSubmissionViewAndShowEditAction = true;
    int cardInTableIndex;
    boolean onRefreshRemoveTillTopAndThenRefresh = false;
    String horizontalFilterClickUrl;
    boolean autoRefresh = false;
    boolean showToastMessage = true;
    boolean setOfflineConnectionTimeOut;
    boolean fetchNotificationData = false;
    /**
     * Stored by reference with no copy, so later changes to the passed APIContext show through
     * getApiContext.
     */
    APIContext apiContext;
    public boolean isFetchNotificationData() {
        return fetchNotificationData;
    }

    public void setFetchNotificationData(boolean fetchNotificationData) {
        this.fetchNotificationData = fetchNotificationData;
    }

    public boolean isFetchForMyBusiness() {
        return fetchForMyBusiness;
    }

    public void setFetchForMyBusiness(boolean fetchForMyBusiness) {
        this.fetchForMyBusiness = fetchForMyBusiness;
    }

    public APIContext getApiContext() {
        return apiContext;
    }

    public void setApiContext(APIContext apiContext) {
        this.apiContext = apiContext;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public String getHorizontalFilterClickUrl() {
        return horizontalFilterClickUrl;
    }

    public void setHorizontalFilterClickUrl(String horizontalFilterClickUrl) {
        this.horizontalFilterClickUrl = horizontalFilterClickUrl;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public boolean isShowToastMessage() {
        return showToastMessage;
    }

    public void setShowToastMessage(boolean showToastMessage) {
        this.showToastMessage = showToastMessage;
    }

    public boolean isSetOfflineConnectionTimeOut() {
        return setOfflineConnectionTimeOut;
    }

    /**
     * Accessor names are built from the field name setOfflineConnectionTimeOut, which gives the
     * doubled "setSet" prefix.
     */
    public void setSetOfflineConnectionTimeOut(boolean setOfflineConnectionTimeOut) {
        this.setOfflineConnectionTimeOut = setOfflineConnectionTimeOut;
    }

    public String getOnClickUrl() {
        return onClickUrl;
    }

    public void setOnClickUrl(String onClickUrl) {
        this.onClickUrl = onClickUrl;
    }

    public String getOnClickId() {
        return onClickId;
    }

    public void setOnClickId(String onClickId) {
        this.onClickId = onClickId;
    }

    public boolean isWorkflowTaskView() {
        return isWorkflowTaskView;
    }

    /**
     * The boolean fields named with an "is" prefix have setters without it, such as
     * setWorkflowTaskView for isWorkflowTaskView.
     */
    public void setWorkflowTaskView(boolean workflowTaskView) {
        isWorkflowTaskView = workflowTaskView;
    }

    public int getCardInTableIndex() {
        return cardInTableIndex;
    }

    public void setCardInTableIndex(int cardInTableIndex) {
        this.cardInTableIndex = cardInTableIndex;
    }

    public boolean isOnRefreshRemoveTillTopAndThenRefresh() {
        return onRefreshRemoveTillTopAndThenRefresh;
    }

    public void setOnRefreshRemoveTillTopAndThenRefresh(boolean onRefreshRemoveTillTopAndThenRefresh) {
        this.onRefreshRemoveTillTopAndThenRefresh = onRefreshRemoveTillTopAndThenRefresh;
    }

    public boolean isWorkflowTaskSubmissionView() {
        return isWorkflowTaskSubmissionView;
    }

    public void setWorkflowTaskSubmissionView(boolean workflowTaskSubmissionView) {
        isWorkflowTaskSubmissionView = workflowTaskSubmissionView;
    }

    public boolean isWorkflowTaskSubmissionViewAndShowEditAction() {
        return isWorkflowTaskSubmissionViewAndShowEditAction;
    }

    public void setWorkflowTaskSubmissionViewAndShowEditAction(boolean workflowTaskSubmissionViewAndShowEditAction) {
        isWorkflowTaskSubmissionViewAndShowEditAction = workflowTaskSubmissionViewAndShowEditAction;
    }

}
