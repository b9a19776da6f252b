/*
 * Represents the EXCEPT set operator as a stateless node in the select tree. It holds no data of
 * its own beyond the parse node it inherits, so any two instances are equal and print the same
 * text. It dispatches to a SetOperationVisitor and to both Jsql visitors, and its Builder carries
 * only the parse node across when copying.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExceptOp extends ASTNodeAccessImpl implements SetOperation {

    @JsonCreator
    public ExceptOp() {
    }

    @Override
    public SetOperation accept(SetOperationVisitor visitor) {
        return visitor.visitSetOp(this);
    }

    @Override
    public ExceptOp acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "EXCEPT";
    }

    @Override
    public boolean equals(Object o) {
        // Any two ExceptOp objects compare equal, whatever parse node they hold; canEqual on the
        // other object lets a subclass refuse the match from its side.
        return this == o || o instanceof ExceptOp that && that.canEqual(this);
    }

    @Override
    public int hashCode() {
        // Every instance hashes to the hash of the string EXCEPT, which keeps hashCode consistent
        // with equals treating all instances alike.
        return toString().hashCode();
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ExceptOp;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(ExceptOp source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;

        private Builder() {
        }

        private Builder(ExceptOp source) {
            if (source != null) {
                this.node = source.node;
            }
        }

        @Override
        public ExceptOp build() {
            ExceptOp result = new ExceptOp();
            result.setASTNode(node);
            return result;
        }
    }
}
