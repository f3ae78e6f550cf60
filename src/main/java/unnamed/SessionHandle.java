/*
 * A handle on a session's state, through which the session is checked and closed.
 */
package unnamed;

public final class SessionHandle {
    public final SessionState state;

    public SessionHandle(SessionState state) {
        this.state = state;
    }

    public boolean isOpen() {
        return state.open;
    }

    public void close() {
        state.open = false;
    }
}
