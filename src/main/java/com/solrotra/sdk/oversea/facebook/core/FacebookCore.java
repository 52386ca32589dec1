/*
 * All Facebook subclasses share the one static callback manager, so every sign-in result goes
 * through it; each instance asks for the same two read permissions.
 */
package com.solrotra.sdk.oversea.facebook.core;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;

/**
 * The Facebook modules' base: one callback manager for the sign-in results.
 */
public abstract class FacebookCore {
    protected static final CallbackManager callbackManager = new CallbackManagerImpl();
    protected final String[] readPermissions = {"public_profile", "email"};

    public abstract void release();

    public abstract void logOut();
}
