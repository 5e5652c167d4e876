/*
 * An interface with no methods that types can implement as a marker.
 */
package errors;

public interface ErrorListener {
}
