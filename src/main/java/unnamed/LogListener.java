package unnamed;

/**
 * Receives each SDK log message that LogUtil publishes while debug mode is on.
 */
public interface LogListener {
    void onLog(String log);
}
