/*
 * Declares no methods; implementing it adds nothing but the type.
 */
package data;

public interface DataListener {
}
