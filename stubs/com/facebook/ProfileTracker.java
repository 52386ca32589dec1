package com.facebook;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the sign-in service: told of profile changes from creation until stopped. */
public abstract class ProfileTracker {
    private static final List<ProfileTracker> trackers = new ArrayList<>();

    public ProfileTracker() {
        trackers.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public boolean isTracking() {
        return trackers.contains(this);
    }

    /**
     * There is no startTracking here, unlike the library, so a stopped tracker cannot resume and a
     * new one must be made.
     */
    public void stopTracking() {
        trackers.remove(this);
    }

    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
