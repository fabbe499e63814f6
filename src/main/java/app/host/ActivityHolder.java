package app.host;

import android.app.Activity;

/** The running activity, handed on by MainActivity, for code that has no context of its own. */
public final class ActivityHolder {
    public static Activity activity;
}
