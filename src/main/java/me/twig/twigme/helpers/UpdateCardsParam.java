/*
 * Bundles the options for one card update in a mutable holder: an APIContext, four view flags and
 * a tab page number. Each of the six fields has a plain getter and setter with no checks. Callers
 * set only what they need, and the rest keep the defaults given here.
 */
package me.twig.twigme.helpers;

public class UpdateCardsParam {
    /**
     * Package-private like the other fields, so classes in me.twig.twigme.helpers can read or
     * write it without the accessors. It stays null until set.
     */
    APIContext apiContext;
    boolean isWorkflowTaskView = false;
    boolean isWorkflowTaskSubmissionView = false;
    /**
     * Unlike the other flags this one starts true, so a caller that never calls its setter gets
     * true.
     */
    boolean isWorkflowTaskSubmissionViewAndShowEditAction = true;
    /**
     * Starts at -1 and keeps that value until setTabPageNumber is called; no range check is
     * applied to what is stored.
     */
    int tabPageNumber = -1;
    boolean onRefreshRemoveTillTopAndThenRefresh = false;

    public APIContext getApiContext() {
        return apiContext;
    }

    public void setApiContext(APIContext apiContext) {
        this.apiContext = apiContext;
    }

    public int getTabPageNumber() {
        return tabPageNumber;
    }

    public void setTabPageNumber(int tabPageNumber) {
        this.tabPageNumber = tabPageNumber;
    }

    public boolean isWorkflowTaskView() {
        return isWorkflowTaskView;
    }

    public void setWorkflowTaskView(boolean workflowTaskView) {
        isWorkflowTaskView = workflowTaskView;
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
