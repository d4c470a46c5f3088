/*
 * Abstract base extended by every network info class here, and it declares no members.
 */
package app.network.info;

public abstract class NetworkInfoBase implements NetworkInfo {

}
