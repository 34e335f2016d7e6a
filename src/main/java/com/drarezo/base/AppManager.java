package com.drarezo.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activities in creation order; the last one is the current activity.
 * {@link BaseApplication} adds and removes them as they are created and destroyed.
 */
public final class AppManager {

    private static final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    static synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    static synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * A snapshot of the stack, bottom first.
     */
    public static synchronized List<Activity> getActivityStack() {
        return new ArrayList<>(activityStack);
    }

    /**
     * The activity on top of the stack, or null when there is none.
     */
    public static synchronized Activity getCurrentActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    /**
     * Finishes every activity of the given class.
     */
    public static void finishActivity(Class<?> cls) {
        for (Activity activity : getActivityStack()) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes the activities above the topmost one of the given class; nothing when it is absent.
     */
    public static void goBackToActivity(Class<?> cls) {
        List<Activity> stack = getActivityStack();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).getClass().equals(cls)) {
                for (Activity above : stack.subList(i + 1, stack.size())) {
                    above.finish();
                }
                return;
            }
        }
    }
}
