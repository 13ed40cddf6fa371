/*
 * Connects on a daemon thread, then reports CONNECTED to the ManagedListener with an event whose
 * proceed() reads packets on the calling thread. Reading happens inside the try-with-resources, so
 * the socket closes as soon as onStateEvent returns. DISCONNECTED follows once the try ends,
 * whether reading ended or the connect failed. close() sets a flag and shuts the socket, so a
 * blocked connect or read ends with an IOException that is not reported.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP link to the pen's Wi-Fi. The system property {@link #ADDRESS_PROPERTY} ("host:port")
 * replaces the address given to connect. Packets arrive in the Packet framing and are handed on
 * whole to the DataListener.
 */
public class WifiClient {
    /**
     * Read on every connect, so when set the property overrides whatever address the caller
     * passes.
     */
    public static final String ADDRESS_PROPERTY = "pnote.wifi.address";
    public static final int CONNECT_TIMEOUT = 5000;
    private final DataSource.DataListener dataListener;
    private final RequestCallback requestCallback;
    private final ManagedListener managedListener;
    /**
     * volatile because close runs on a different thread than run and read. close uses socket to
     * interrupt a pending connect or read, and closed to silence the resulting errors.
     */
    private volatile Socket socket;
    private volatile boolean closed;

    private WifiClient(DataSource.DataListener dataListener, RequestCallback requestCallback, ManagedListener managedListener) {
        this.dataListener = dataListener;
        this.requestCallback = requestCallback;
        this.managedListener = managedListener;
    }

    /**
     * One object has to implement all three interfaces; it receives the packets, the error text
     * and the state events.
     */
    public static <L extends DataSource.DataListener & RequestCallback & ManagedListener> WifiClient create(L listener) {
        return new WifiClient(listener, listener, listener);
    }

    public void connect(String address) {
        String target = System.getProperty(ADDRESS_PROPERTY, address);
        // Each connect starts its own thread, so calling it twice opens two links that share this
        // client's socket field.
        Thread thread = new Thread(() -> run(target), "WifiClient");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        // Set before the socket is closed, so the IOException this causes in run or read is not
        // reported.
        closed = true;
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void run(String target) {
        // lastIndexOf splits the host from the port; for example, "h:8080" gives host "h" and port
        // 8080. A target without a colon makes substring throw StringIndexOutOfBoundsException,
        // and a non-numeric port throws NumberFormatException. Neither is an IOException, so
        // either one escapes the thread with no DISCONNECTED event.
        int colon = target.lastIndexOf(':');
        try (Socket connected = new Socket()) {
            socket = connected;
            connected.connect(new InetSocketAddress(target.substring(0, colon),
                    Integer.parseInt(target.substring(colon + 1))), CONNECT_TIMEOUT);
            // A close() that arrives after the connect succeeds ends the thread here, and this
            // path sends no DISCONNECTED.
            if (closed) {
                return;
            }
            InputStream input = connected.getInputStream();
            // proceed has to run inside this call. Once onStateEvent returns, try-with-resources
            // closes the socket, so a later proceed would read from a closed stream.
            managedListener.onStateEvent(ConnectionState.CONNECTED, new ListenerEvent(() -> read(input)));
        } catch (IOException e) {
            // After close(), errors come from the socket being shut and are not reported.
            if (!closed) {
                requestCallback.onMessage("wifi: " + e.getMessage());
            }
        }
        // Sent after the socket has closed, whether reading ended, the connect failed or the
        // listener never proceeded; this event's proceed does nothing.
        managedListener.onStateEvent(ConnectionState.DISCONNECTED, new ListenerEvent(() -> { }));
    }

    private void read(InputStream input) {
        DataInputStream stream = new DataInputStream(input);
        try {
            // closed is checked only between packets; a blocked read ends when close() shuts the
            // socket.
            while (!closed) {
                // readFully reads exactly the header, then exactly the payload it gives, so each
                // packet is handed on whole however TCP splits it. For example, header 02 05 00
                // leads to a 5-byte read and an 8-byte packet.
                byte[] header = new byte[Packet.HEADER_SIZE];
                stream.readFully(header);
                int length = Packet.payloadLength(header);
                byte[] packet = new byte[Packet.HEADER_SIZE + length];
                System.arraycopy(header, 0, packet, 0, Packet.HEADER_SIZE);
                stream.readFully(packet, Packet.HEADER_SIZE, length);
                dataListener.onDataReceived(packet);
            }
        } catch (IOException e) {
            // End of stream arrives as an EOFException from readFully and is reported here like
            // any other error.
            if (!closed) {
                requestCallback.onMessage("wifi: " + e.getMessage());
            }
        }
    }
}
