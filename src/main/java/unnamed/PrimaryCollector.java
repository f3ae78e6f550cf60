/*
 * Coroutine body that collects the PrimarySource into the controller.
 */
package unnamed;

public final class PrimaryCollector extends SourceCollector {
    public PrimaryCollector(Controller controller, PrimarySource source, Continuation continuation, int kind) {
        super(controller, source, continuation, kind);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PrimaryCollector(controller, (PrimarySource) source, continuation, kind);
    }
}
