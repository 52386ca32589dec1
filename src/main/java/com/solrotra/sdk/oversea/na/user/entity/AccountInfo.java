/*
 * Holds the signed-in account's access token and user detail; this class only reads them and has
 * no setters.
 */
package com.solrotra.sdk.oversea.na.user.entity;

/**
 * The signed-in SDK account, as the server's login gives it.
 */
public class AccountInfo {
    private String access_token;
    private UserDetail userDetail;

    public String getAccess_token() {
        return access_token;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }
}
