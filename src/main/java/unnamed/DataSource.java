/*
 * Declares only the nested DataListener, which receives each whole packet from the link.
 */
package unnamed;

/**
 * A source of the pen's packets (the Wi-Fi link).
 */
public interface DataSource {
    interface DataListener {
        /**
         * One whole packet as the pen sent it.
         */
        void onDataReceived(byte[] data);
    }
}
