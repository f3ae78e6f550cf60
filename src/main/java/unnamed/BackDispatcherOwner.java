/*
 * An activity that dispatches back presses through a BackDispatcher.
 */
package unnamed;

public interface BackDispatcherOwner {
    BackDispatcher getOnBackPressedDispatcher();
}
