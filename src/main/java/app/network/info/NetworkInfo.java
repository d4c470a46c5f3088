/*
 * Common type returned by NetworkInfoFactory, and it declares no methods.
 */
package app.network.info;

public interface NetworkInfo {

}
