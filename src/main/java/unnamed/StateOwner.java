/*
 * Owns one state whose current value the lambdas read.
 */
package unnamed;

public final class StateOwner {
    private final State state;

    public StateOwner(Object initial) {
        this.state = new State(initial);
    }

    public State state() {
        return state;
    }

    public static final class State {
        public Object current;

        State(Object current) {
            this.current = current;
        }
    }
}
