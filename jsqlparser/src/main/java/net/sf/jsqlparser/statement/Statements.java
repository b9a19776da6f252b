/*
 * Holds a parsed script as an immutable, ordered list of statements and prints it back as SQL
 * text, with a semicolon and newline after each statement. An instance is not changed after
 * construction. To derive a modified copy, call newBuilder for a Builder seeded from this
 * instance; its build call re-runs the constructor and re-attaches the same parse-tree node.
 * Visitors enter through accept or the two acceptJsqlVisitor overloads. Equality and hashing
 * depend only on the statement list, not on the parse-tree node.
 */
package net.sf.jsqlparser.statement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * A script: each statement followed by ";" and a line break.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Statements extends ASTNodeAccessImpl implements Statement {

    /**
     * Kept in the order given, and toString and equals both follow that order, so the same
     * statements in another order are unequal.
     */
    protected final ImmutableList<Statement> statements;

    @JsonCreator
    public Statements(@JsonProperty("statements") List<Statement> statements) {
        this.statements = ImmutableUtil.toImmutable(statements);
    }

    public ImmutableList<Statement> getStatements() {
        return statements;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Statements acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Each statement is suffixed rather than joined, so the last one also gets ";\n".
        // Statements printing as S1 and S2 give "S1;\nS2;\n", and an empty list gives an empty
        // string.
        return statements.stream().map(s -> s + ";\n").collect(Collectors.joining());
    }

    @Override
    public boolean equals(Object o) {
        // The other object's canEqual is asked as well, so a subclass that narrows canEqual is not
        // reported equal to a plain Statements in either direction.
        return this == o || o instanceof Statements that && that.canEqual(this)
                && Objects.equals(statements, that.statements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(statements);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Statements;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Statements source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<Statement> statements;

        private Builder() {
        }

        /**
         * A null source leaves every field unset, which gives the same state as builder().
         */
        private Builder(Statements source) {
            if (source == null) {
                return;
            }
            // Shares the source's immutable list and its parse-tree node, so a copy built from
            // this Builder carries the same node as the original.
            this.statements = source.statements;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withStatements(List<Statement> statements) {
            this.statements = statements;
            return this;
        }

        @Override
        public Statements build() {
            Statements result = new Statements(statements);
            result.setASTNode(node);
            return result;
        }
    }
}
