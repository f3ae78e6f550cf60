/*
 * A function with the argument it is to be applied to, kept together until the call is made.
 */
package unnamed;

import java.util.function.Function;

public final class BoundCall {
    public final Function<Object, Object> target;
    public final Object argument;

    public BoundCall(Function<Object, Object> target, Object argument) {
        this.target = target;
        this.argument = argument;
    }
}
