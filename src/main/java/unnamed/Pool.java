/*
 * A pool of reusable objects, holding at most maxSize of them.
 */
package unnamed;

public final class Pool {
    public final int maxSize;

    public Pool(int maxSize) {
        this.maxSize = maxSize;
    }
}
