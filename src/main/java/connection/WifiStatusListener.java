/*
 * A marker interface with no methods, so implementing it requires nothing.
 */
package connection;

public interface WifiStatusListener {
}
