/*
 * Both calls carry the file name; onProgress reports bytes sent against the total.
 */
package unnamed;

/** Progress of a file sent by writeFile, and its end. */
public interface FileTransferCallback {
    void onProgress(String fileName, int sent, int total);

    void onTransferEnd(String fileName, boolean success);
}
