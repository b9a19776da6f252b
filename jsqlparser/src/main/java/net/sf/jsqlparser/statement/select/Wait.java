/*
 * Holds the timeout number of a WAIT clause as an immutable node. Any long is accepted, including
 * zero and negative values, since the constructor performs no checks. toString prints "WAIT " and
 * the number. The Builder copies the timeout and parse-tree node from an existing node before
 * rebuilding.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * WAIT n after FOR UPDATE (seconds).
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Wait extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * Printed as is; this class performs no unit conversion.
     */
    protected final long timeout;

    @JsonCreator
    public Wait(@JsonProperty("timeout") long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    @Override
    public Wait acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // A timeout of 5 prints "WAIT 5".
        return "WAIT " + timeout;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the timeout, and calling canEqual on the other side keeps equality
        // symmetric with subclasses.
        return this == o || o instanceof Wait that && that.canEqual(this) && that.timeout == timeout;
    }

    @Override
    public int hashCode() {
        // Long.hashCode matches the long comparison in equals.
        return Long.hashCode(timeout);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Wait;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Wait source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        /**
         * Defaults to 0, so builder().build() gives "WAIT 0".
         */
        private long timeout;

        private Builder() {
        }

        private Builder(Wait source) {
            if (source == null) {
                return;
            }
            this.timeout = source.timeout;
            this.node = source.node;
        }

        public Builder withTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        @Override
        public Wait build() {
            // Never throws, since the constructor has no checks.
            Wait result = new Wait(timeout);
            result.setASTNode(node);
            return result;
        }
    }
}
