/*
 * Holds the outcome of a login or session check: callers fill identity, role and status through
 * setters, and read back name, e-mail, login state, error message and id.
 */
package com.sybelia.videopass.data;

/**
 * The user of a login or session check. Several fields are write-only.
 */
public class User {
    private String firstName;
    private String username;
    private boolean premium;
    private String email;

    private String role;
    private int userId;
    private boolean loggedIn;

    /**
     * Stays null until setErrorMessage is called, so getErrorMessage returns null on a success
     * path that never sets it.
     */
    private String errorMessage;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** Logged in with the app's permissions. */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Returns the first name, not the username.
     */
    public String getName() {
        return firstName;
    }

    /** The e-mail address (Facebook logins only). */
    public String getEmail() {
        return email;
    }

    public String getUserId() {
        // The id is stored as an int, so a user whose id was never set reports "0".
        return String.valueOf(userId);
    }
}
