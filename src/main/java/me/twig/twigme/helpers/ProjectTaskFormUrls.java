/*
 * Wraps the page list so it can be handed to OfflineStoreProjectTaskForm as a single execute
 * argument.
 */
package me.twig.twigme.helpers;

import java.util.ArrayList;

/**
 * The pages of the cached projects (each project and its task tabs) that are to be stored offline.
 */
public class ProjectTaskFormUrls {
    /**
     * Kept and returned as given, not copied, so the caller's later changes show through.
     */
    private ArrayList<ProjectTaskFormUrlDetails> projectTaskFormUrlDetailsList;

    public ProjectTaskFormUrls(ArrayList<ProjectTaskFormUrlDetails> projectTaskFormUrlDetailsList) {
        this.projectTaskFormUrlDetailsList = projectTaskFormUrlDetailsList;
    }

    public ArrayList<ProjectTaskFormUrlDetails> getProjectTaskFormUrlDetailsList() {
        return projectTaskFormUrlDetailsList;
    }
}
