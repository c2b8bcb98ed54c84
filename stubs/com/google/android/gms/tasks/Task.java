// Stand-in for Google Play services' Task: here always a finished, successful one, such as a
// remote-config fetch with no server to ask.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    public boolean isSuccessful() {
        return true;
    }

    /** The task is already complete, so the listener runs now. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
