/*
 * The start and transaction modes that the files name: UNDISPATCHED starts a launched body at
 * once in the caller's thread; IMMEDIATE opens a transaction that takes the write lock at once.
 */
package unnamed;

public enum DispatchMode {
    UNDISPATCHED,
    IMMEDIATE
}
