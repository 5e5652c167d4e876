/*
 * An empty class: it declares no fields, constructors or methods.
 */
package config;

public class WifiP2pConfig {
}
