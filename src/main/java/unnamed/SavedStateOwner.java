/*
 * Owns the writer that saves its state, if one is registered.
 */
package unnamed;

public final class SavedStateOwner {
    public SavedStateWriter registry;
}
