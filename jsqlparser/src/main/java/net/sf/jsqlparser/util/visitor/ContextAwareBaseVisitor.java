/*
 * Walks an expression or statement tree from a fixed root and keeps a stack of the ancestors of
 * the node being visited, so subclasses can ask about the enclosing context. Construction stores
 * the root as the current node, plus a runnable that starts the traversal from it. visit() checks
 * the root against the optional class whitelist and then runs that traversal. Each non-null child
 * reached through visitIfNotNull is checked, made current while its children are visited, and then
 * the previous node is restored.
 */
package net.sf.jsqlparser.util.visitor;

import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.statement.Statement;

public class ContextAwareBaseVisitor extends BaseVisitor {

    private Object current = null;
    private final Runnable initializer;
    private final Stack<Object> context = new Stack<>();
    private final Set<Class<?>> whitelist;

    protected ContextAwareBaseVisitor(Set<Class<?>> whitelist, Expression initial) {
        // An empty whitelist is stored as null, which turns off the class check entirely rather
        // than rejecting every node.
        this.whitelist = whitelist != null && whitelist.isEmpty() ? null : whitelist;
        this.current = initial;
        this.initializer = () -> initial.acceptJsqlVisitor(this);
    }

    protected ContextAwareBaseVisitor(Set<Class<?>> whitelist, Statement initial) {
        this.whitelist = whitelist != null && whitelist.isEmpty() ? null : whitelist;
        this.current = initial;
        this.initializer = () -> initial.acceptJsqlVisitor(this);
    }

    protected void visit() {
        assertWhitelist(current);
        initializer.run();
    }

    @Override
    protected <C> void visitIfNotNull(C object, Consumer<C> accept) {
        wrap(object, obj -> super.visitIfNotNull(obj, accept));
    }

    private <T> void wrap(T e, Consumer<T> visitor) {
        if (e != null) {
            assertWhitelist(e);
            // The old current node is pushed only when non-null; with the stack this decides
            // whether the node is restored or cleared after the visit.
            if (this.current != null) {
                context.push(this.current);
            }

            this.current = e;
            visitor.accept(e);

            if (context.isEmpty()) {
                this.current = null;
            } else {
                this.current = context.pop();
            }
        }
    }

    /**
     * The check uses the exact runtime class, so a subclass of a whitelisted class is still
     * rejected.
     */
    private <T> void assertWhitelist(T e) {
        if (whitelist != null && !whitelist.contains(e.getClass()))
            throw new IllegalArgumentException(e.getClass().getSimpleName() + " expression not allowed");
    }

    protected Class<?> getParentContextClass() {
        return this.context.isEmpty() ? null : this.context.peek().getClass();
    }

    /**
     * Only the ancestors on the stack are checked, not the current node, and an empty stack yields
     * true.
     */
    protected boolean isContextIn(Set<Class<?>> allowed) {
        return context.stream().allMatch(o -> allowed.contains(o.getClass()));
    }
}
