/*
 * Holds a user's id, name, email, a second meemail address and an image url, all set through
 * setters; only name and email can be read back.
 */
package me.twig.twigme.models;

import java.io.Serializable;

public class UserModel implements Serializable {
    /**
     * A long, unlike the String id that MessageModel keeps.
     */
    private long id;
    private String name;
    private String email;
    private String meemail;
    private String userImageUrl;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMeemail(String meemail) {
        this.meemail = meemail;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }
}
