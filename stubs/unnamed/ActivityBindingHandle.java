package unnamed;

import android.app.Activity;

/** Stand-in for Flutter's ActivityPluginBinding: the activity a plugin is attached to. */
public final class ActivityBindingHandle {
    /**
     * Holds only the activity, no listeners.
     */
    private final Activity activity;

    public ActivityBindingHandle(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
