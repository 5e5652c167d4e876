/*
 * An empty interface: a class may implement it without adding any methods.
 */
package connection;

public interface SessionListener {
}
