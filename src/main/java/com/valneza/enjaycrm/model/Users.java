package com.valneza.enjaycrm.model;

/**
 * One CRM user as offered in user pickers: id, first and last name, and the title (the user's
 * designation) shown in brackets after the name.
 */
public class Users {

    private final String firstName;
    private final String lastName;
    private final String id;
    private final String title;

    public Users(String firstName, String lastName, String id, String title) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.id = id;
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
