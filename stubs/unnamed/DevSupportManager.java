/*
 * Stand-in for React Native's DevSupportManager, the type ReactHostImpl hands out; callers cast it
 * to DevSupportController.
 */
package unnamed;

public interface DevSupportManager {
}
