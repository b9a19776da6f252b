package net.sf.jsqlparser.util.visitor.chain;

import java.util.function.Supplier;

import net.sf.jsqlparser.util.visitor.FullMutableVisitor;

/**
 * A full mutable visitor that exposes a supplier for its state.
 */
public interface ChainedVisitor<X> extends FullMutableVisitor {

    /**
     * Gives access to this visitor's state of type X.
     */
    Supplier<X> getStateSupplier();

}
