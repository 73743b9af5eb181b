/*
 * Holds a user's id, name and email. All three are final and set once in the constructor, so an
 * instance never changes after it is built.
 */
package com.fennerel.diary.model.facebook.entities;

public class FbUser {
    private final String id;
    private final String name;
    private final String email;

    public FbUser(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Empty when the user did not grant the email permission.
     */
    public String getEmail() {
        return email;
    }
}
