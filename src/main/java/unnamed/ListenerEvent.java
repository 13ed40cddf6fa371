/*
 * Wraps the continuation WifiClient hands to a ManagedListener. proceed runs it on whichever
 * thread calls it, and nothing runs until proceed is called.
 */
package unnamed;

/**
 * A state event the listener lets through with proceed(); the client waits for it.
 */
public class ListenerEvent {
    private final Runnable next;

    public ListenerEvent(Runnable next) {
        this.next = next;
    }

    public void proceed() {
        next.run();
    }
}
