package com.cyvolor.mod.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction for {@link ResourceHandler} mutations, used in try-with-resources. Closing it
 * without {@link #commit()} runs the registered undos, newest first. A committed nested
 * transaction hands its undos to its parent; a committed root keeps the changes.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    /** Null for a root. */
    private final TransactionContext parent;
    private final List<Runnable> undos = new ArrayList<>();
    private boolean committed;

    private Transaction(TransactionContext parent) {
        this.parent = parent;
    }

    /** Opens an outermost transaction. */
    public static Transaction openRoot() {
        return new Transaction(null);
    }

    /** Opens a transaction nested in {@code parent}. */
    public static Transaction open(TransactionContext parent) {
        return new Transaction(parent);
    }

    @Override
    public void onAbort(Runnable undo) {
        undos.add(undo);
    }

    /** Keeps the changes once this transaction closes. */
    public void commit() {
        committed = true;
    }

    @Override
    public void close() {
        if (committed) {
            // Handed over in order, so the parent still undoes them newest first.
            if (parent != null) undos.forEach(parent::onAbort);
        } else {
            for (int i = undos.size() - 1; i >= 0; i--) undos.get(i).run();
        }
        undos.clear();
    }
}
