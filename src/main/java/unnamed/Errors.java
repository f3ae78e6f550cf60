/*
 * ModuleLambda's name for the illegal-state helper; it is Failures.
 */
package unnamed;

public final class Errors extends Failures {
    private Errors() {
    }
}
