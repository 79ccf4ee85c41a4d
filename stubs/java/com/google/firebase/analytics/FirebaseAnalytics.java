package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service (not served here): it sends nothing and keeps the events it
 * is given, in order, as name and parameters.
 */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public final List<String> names = new ArrayList<>();
    public final List<Bundle> params = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle bundle) {
        names.add(name);
        params.add(bundle);
    }
}
