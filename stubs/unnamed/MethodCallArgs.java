package unnamed;

import java.util.Map;

/** Stand-in for Flutter's MethodCall: a method name and its arguments (a Map, or null). */
public final class MethodCallArgs {
    public final String method;
    public final Object arguments;

    public MethodCallArgs(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** Like Flutter's: null without arguments, the map's value otherwise (a non-map throws). */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        // A JSONObject argument throws here; Flutter's also reads from one.
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
