/*
 * Holds a notification's title, set and read through its accessors.
 */
package me.twig.twigme.models;

public class NotificationModel {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
