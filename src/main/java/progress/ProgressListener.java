/*
 * An empty interface that declares no methods for implementers.
 */
package progress;

public interface ProgressListener {
}
