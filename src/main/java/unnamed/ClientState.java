/*
 * The state shared by all spatializer clients.
 */
package unnamed;

public final class ClientState {
}
