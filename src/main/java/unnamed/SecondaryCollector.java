/*
 * Coroutine body that collects the SecondarySource into the controller.
 */
package unnamed;

public final class SecondaryCollector extends SourceCollector {
    public SecondaryCollector(Controller controller, SecondarySource source, Continuation continuation, int kind) {
        super(controller, source, continuation, kind);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each invoke gets a fresh body with the same controller, source and kind, starting again
        // before its collection; the value argument is ignored.
        return new SecondaryCollector(controller, (SecondarySource) source, continuation, kind);
    }
}
