/*
 * Holds the account user's uid; this class has no setter.
 */
package com.solrotra.sdk.oversea.na.user.entity;

/**
 * The SDK account's user, as the server gives it.
 */
public class UserDetail {
    private String uid;

    public String getUid() {
        return uid;
    }
}
