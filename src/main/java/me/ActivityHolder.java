/*
 * A process-wide singleton that keeps open activities in the order they were added, with no
 * duplicates. The last one is current, and lookups and finishing match on the exact class.
 */
package me;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The stack of open activities; the last added is the current one. */
public class ActivityHolder {

    private static final ActivityHolder instance = new ActivityHolder();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityHolder getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Adding the same activity again leaves it in its first place in the order.
        if (!activities.contains(activity)) activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Context getContext() {
        return currentActivity();
    }

    public Activity getActivity(Class<?> cls) {
        for (Activity activity : activities) {
            // Matches the exact runtime class, not subclasses, and returns the earliest added
            // activity of that class.
            if (activity.getClass().equals(cls)) return activity;
        }
        return null;
    }

    public void finishActivity(Class<?> cls) {
        // The loop runs over a copy, so a removeActivity call made while finishing cannot break
        // the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) activity.finish();
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
