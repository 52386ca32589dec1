package com.facebook;

import android.content.Intent;

/** Stand-in for the sign-in service: takes the activity results meant for it. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
