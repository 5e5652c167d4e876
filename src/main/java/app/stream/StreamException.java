/*
 * Checked exception with a message; the int code is not stored.
 */
package app.stream;

public class StreamException extends Exception {
    public StreamException(String inMsg) {
        super(inMsg);
    }

    public StreamException(String inMsg, int code) {
        super(inMsg);
    }
}
