/*
 * The source of fresh ids: the lambda that captures it makes a new random UUID string on each call.
 */
package unnamed;

public final class IdSource {
}
