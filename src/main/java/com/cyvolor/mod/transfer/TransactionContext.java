package com.cyvolor.mod.transfer;

/**
 * The rollback handle for a {@link ResourceHandler} mutation: it registers how to undo the
 * mutating call's modification on abort.
 */
public interface TransactionContext {
    /** Registers {@code undo}: the inverse of a mutating {@link ResourceHandler} call, run
     * if the transaction aborts. */
    void onAbort(Runnable undo);
}
