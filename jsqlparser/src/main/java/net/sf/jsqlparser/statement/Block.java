/*
 * Models a "BEGIN … END" block that wraps one Statements value as an immutable AST node. The node
 * dispatches itself to the statement visitor and to both JsqlVisitor kinds by passing `this`, so
 * each visitor picks the Block overload. Equality and hashing use only the wrapped statements and
 * ignore the parser node. The nested Builder copies the field and parser node from an existing
 * Block, lets callers replace the statements, and creates a new Block in build().
 */
package net.sf.jsqlparser.statement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * "BEGIN statements END".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Block extends ASTNodeAccessImpl implements Statement {

    /**
     * The constructor does not check this field, so it may be null. Both toString and equals
     * handle null.
     */
    protected final Statements statements;

    @JsonCreator
    public Block(@JsonProperty("statements") Statements statements) {
        this.statements = statements;
    }

    public Statements getStatements() {
        return statements;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Block acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The text goes straight from the statements text to "END", so any newline before END must
        // come from Statements.toString(). With null statements the result is "BEGIN\nEND".
        return "BEGIN\n" + (statements == null ? "" : statements.toString()) + "END";
    }

    @Override
    public boolean equals(Object o) {
        // The argument's canEqual is called with `this`, so a subclass that overrides canEqual can
        // refuse equality in both directions. The inherited parser node is not compared.
        return this == o || o instanceof Block that && that.canEqual(this)
                && Objects.equals(statements, that.statements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(statements);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Block;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Block source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Statements statements;

        private Builder() {
        }

        private Builder(Block source) {
            // A null source leaves both fields null, the same as the no-arg builder.
            if (source == null) {
                return;
            }
            this.statements = source.statements;
            // The parser node is carried over so a rebuilt block keeps the source position of the
            // one it was copied from.
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withStatements(Statements statements) {
            this.statements = statements;
            return this;
        }

        @Override
        public Block build() {
            // The statements pass through unchecked, so an unset value becomes a Block with null
            // statements.
            Block result = new Block(statements);
            result.setASTNode(node);
            return result;
        }
    }
}
