/*
 * Whether a session is still open.
 */
package unnamed;

public final class SessionState {
    public boolean open = true;
}
