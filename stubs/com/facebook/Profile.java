package com.facebook;

import android.net.Uri;

/** Stand-in for the sign-in service: the signed-in user's profile; changes reach the trackers. */
public class Profile {
    private static Profile current;

    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final Uri linkUri;

    public Profile(String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /**
     * Calls ProfileTracker directly when the reference changes, where the real SDK caches the
     * profile and broadcasts the change.
     */
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) {
            ProfileTracker.notifyChanged(old, profile);
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }
}
