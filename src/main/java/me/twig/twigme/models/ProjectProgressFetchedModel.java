/*
 * Tracks fetch progress for one project: its id, an integer fetched flag, a task count, an API
 * context string, and total and fetched counts, all set and read through accessors.
 */
package me.twig.twigme.models;

public class ProjectProgressFetchedModel {
    private String projectId;
    /**
     * An int here, while SyncDataModel keeps a field of the same name as a String.
     */
    private int isResponseFetched;
    private int tasksCount;
    /**
     * Has a setter but no getter.
     */
    private String apiContext;
    private int total;
    private int fetched;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public int getIsResponseFetched() {
        return isResponseFetched;
    }

    public void setIsResponseFetched(int isResponseFetched) {
        this.isResponseFetched = isResponseFetched;
    }

    public int getTasksCount() {
        return tasksCount;
    }

    public void setTasksCount(int tasksCount) {
        this.tasksCount = tasksCount;
    }

    public void setApiContext(String apiContext) {
        this.apiContext = apiContext;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFetched() {
        return fetched;
    }

    public void setFetched(int fetched) {
        this.fetched = fetched;
    }
}
